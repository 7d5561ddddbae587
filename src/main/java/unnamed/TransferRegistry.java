package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the queue did since the last report: the totals, and the endpoints it worked with.
 */
public final class TransferRegistry {
    private static TransferSummary summary = new TransferSummary(false);
    private static final Set<Endpoint> endpoints = new LinkedHashSet<Endpoint>();

    private TransferRegistry() {
    }

    /** Counts a finished or failed item for the totals and for each endpoint it touched. */
    static synchronized void record(QueueItem item, String line, boolean ok) {
        summary.add(item, line, ok);
        Set<Endpoint> touched = new LinkedHashSet<Endpoint>();
        for (FileEntry f : new FileEntry[] { item.getSource(), item.getTarget() }) {
            if (f != null)
                touched.add(f.getSite());
        }
        for (Endpoint e : touched) {
            endpoints.add(e);
            e.getStats().getDetails().add(item, line, ok);
        }
    }

    public static synchronized TransferSummary getSummary() {
        return summary;
    }

    public static synchronized Set<Endpoint> getEndpoints() {
        return new LinkedHashSet<Endpoint>(endpoints);
    }

    /** Starts counting anew. */
    public static synchronized void reset() {
        summary = new TransferSummary(false);
        for (Endpoint e : endpoints)
            e.getStats().reset();
        endpoints.clear();
    }

    /** Drops the messages of the queue that the report carried. */
    public static void removeSent(TaskQueue queue) {
        queue.getMessages().clear();
    }
}
