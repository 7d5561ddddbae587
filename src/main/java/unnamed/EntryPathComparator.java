package unnamed;

import java.util.Comparator;

/**
 * Compares a left and a right entry by their paths below each side's root, in the sync's case
 * mode.
 */
public final class EntryPathComparator implements Comparator<FileEntry> {
    private final SyncJob job;
    private final int leftRootLength;
    private final int rightRootLength;

    public EntryPathComparator(SyncJob job, int leftRootLength, int rightRootLength) {
        this.job = job;
        this.leftRootLength = leftRootLength;
        this.rightRootLength = rightRootLength;
    }

    @Override
    public int compare(FileEntry left, FileEntry right) {
        String l = relative(left, leftRootLength);
        String r = relative(right, rightRootLength);
        int c = l.compareToIgnoreCase(r);
        return c != 0 || job.isCaseInsensitive() ? c : l.compareTo(r);
    }

    /** The path below a root of the given length, without a leading "/". */
    static String relative(FileEntry entry, int rootLength) {
        String path = entry.getPath().substring(rootLength);
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
