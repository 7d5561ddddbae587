package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts of the items a queue run finished and failed, with their bytes; a summary that lists
 * items also keeps one line per item.
 */
public final class TransferSummary {
    private final boolean listItems;
    private int done = 0;
    private int failed = 0;
    private long bytes = 0L;
    private final List<String> lines = new ArrayList<String>();

    public TransferSummary(boolean listItems) {
        this.listItems = listItems;
    }

    synchronized void add(QueueItem item, String line, boolean ok) {
        if (ok) {
            done++;
            bytes += item.getTransferredBytes();
        } else {
            failed++;
        }
        if (listItems)
            lines.add(line);
    }

    public synchronized String toText() {
        StringBuilder text = new StringBuilder(done + " item(s) done, " + failed + " failed, " + bytes + " byte(s) transferred\n");
        for (String line : lines)
            text.append(line).append('\n');
        return text.toString();
    }
}
