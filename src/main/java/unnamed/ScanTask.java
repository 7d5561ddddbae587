package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists one side of a sync: every entry below the root that the job's rules keep, in "files".
 * Exclude patterns drop files and directories by name; include patterns, when given, keep only
 * the files whose name matches one of them. Patterns use * and ?.
 */
public final class ScanTask {
    private final SyncJob job;
    /** True while scanning the job's left side. */
    private boolean leftSide = false;
    private Pattern[] includes = new Pattern[0];
    private Pattern[] excludes = new Pattern[0];
    /** The entries found, each a FileEntry whose path starts with the root's path. */
    public final List files = new ArrayList();
    /** Where the sync summary goes; the application's logger when null. */
    public LogTarget logger = null;

    public ScanTask(SyncJob job, BrowserPane browser, String basePath, MessagePane messages) {
        this.job = job;
    }

    public void setIncludePatterns(String[] patterns) {
        includes = compile(patterns);
    }

    public void setExcludePatterns(String[] patterns) {
        excludes = compile(patterns);
    }

    private Pattern[] compile(String[] patterns) {
        if (patterns == null)
            return new Pattern[0];
        Pattern[] compiled = new Pattern[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            String regex = Pattern.quote(patterns[i]).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            compiled[i] = Pattern.compile(regex, job.isCaseInsensitive() ? Pattern.CASE_INSENSITIVE : 0);
        }
        return compiled;
    }

    private static boolean matches(Pattern[] patterns, String name) {
        for (Pattern p : patterns) {
            if (p.matcher(name).matches())
                return true;
        }
        return false;
    }

    /**
     * Lists the directory, and its subdirectories when the job includes them.
     */
    public void scan(FileEntry dir, String basePath, boolean nested) throws SyncException {
        List<FileEntry> children;
        try {
            children = dir.listFiles();
        } catch (IOException e) {
            throw new SyncException("Cannot list " + dir.getPath() + ": " + e.getMessage());
        }
        if (!nested)
            leftSide = dir == job.getLeftFile();
        for (FileEntry child : children) {
            job.reportFileRead(child);
            String name = child.getName();
            if (matches(excludes, name) || (child.isLink() && !job.isFollowSymLink()))
                continue;
            if (child.isDirectory()) {
                files.add(child);
                if (job.isIncludeSubdirectories())
                    scan(child, basePath, true);
            } else if ((includes.length == 0 || matches(includes, name)) && job.isFileEligible(child, leftSide)) {
                files.add(child);
            }
        }
    }
}
