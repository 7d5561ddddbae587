package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Static registry for pending stream transfers.
 *
 * Maintains a thread-safe list of pending entries, each mapping a source
 * ConfigFile to a destination ConfigFile and SiteEntry.
 */
public final class PendingRegistry {

    private static List pending = Collections.synchronizedList(new Vector());

    /**
     * If this file is registered, mark as changed and return its callback SiteEntry.
     */
    public static SiteEntry claimCallback(ConfigFile stream) {
        if (stream == null) {
            return null;
        }
        for (int i = 0; i < pending.size(); i++) {
            PendingEntry e = (PendingEntry) pending.get(i);
            if (stream.equals(e.file)) {
                e.file.markChanged();
                e.claimed = true;
                return e.callback;
            }
        }
        return null;
    }

    /**
     * Registers a pending entry for the given owner, destination file and callback.
     */
    public static void register(ConfigFile owner, ConfigFile dest, SiteEntry callback) {
        PendingEntry pe = new PendingEntry();
        pe.owner = owner;
        pe.file = dest;
        pe.callback = callback;
        pending.add(pe);
    }

    /**
     * Flush all pending entries whose destination file is ready,
     * triggering their callbacks.
     */
    public static void flushPending() {
        if (pending == null) {
            return;
        }
        boolean flushed = false;
        for (int i = 0; i < pending.size(); i++) {
            PendingEntry e = (PendingEntry) pending.get(i);
            if (e.claimed && e.file.isReady()) {
                TransferMessage msg = new TransferMessage();
                msg.setFile(e.file);
                msg.setOwner(e.owner);
                msg.setType((short) 4);
                msg.setStatus((short) 5);
                AppContext.getInstance().getTransfers().enqueue(new TransferMessage[] { msg });
                e.file.markChanged();
                pending.remove(i--);
                flushed = true;
            }
        }
        if (flushed) {
            AppContext.getInstance().getController().getQueue().getCurrent().save();
        }
    }
}
