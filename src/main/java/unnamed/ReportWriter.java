package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Appends the log line of each finished item to the day's log, yyyy-MM-dd.log in the reports
 * folder of the config home; a new day's log starts with the column names.
 */
public final class ReportWriter {
    private static Log log = LogFactory.getLog(ReportWriter.class);

    public synchronized void write(QueueItem item) {
        String line = item.toLogLine(this);
        if (line == null)
            return;
        File dir = new File(AppDirs.getConfigHome(), "reports");
        dir.mkdirs();
        File file = new File(dir, DateFormatter.format(new Date()) + ".log");
        boolean first = !file.exists();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            if (first)
                out.write(QueueItem.getHeaderNames() + "\n");
            out.write(line + "\n");
        } catch (IOException e) {
            log.error("Cannot write the transfer log " + file, e);
        }
    }
}
