package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items waiting to run, in order, and the messages (sync summaries) the run produced. Items
 * are taken by the runner's threads; a finished item leaves the queue, a failed one stays with
 * status 4.
 */
public class TaskQueue {
    private final List<QueueItem> items = new ArrayList<QueueItem>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private int running = 0;

    public synchronized void add(Object[] newItems) {
        for (Object item : newItems)
            items.add((QueueItem) item);
        notifyAll();
    }

    /** Puts the items of a sync right after the sync's own item. */
    public synchronized void addReceivers(SyncReceiver sync, SyncReceiver[] receivers) {
        int at = items.indexOf(sync) + 1;
        for (SyncReceiver r : receivers)
            items.add(at == 0 ? items.size() : at++, (QueueItem) r);
        notifyAll();
    }

    /** Starts a runner thread that takes the queued items until none is left. */
    public void start() {
        new QueueRunner(this).start(1, null);
    }

    /** Messages of the run, such as the summary of each sync. */
    public List<String> getMessages() {
        return messages;
    }

    public List getHistory() {
        return messages;
    }

    /** Removes every item; the messages stay until a report has carried them. */
    public synchronized void clear() {
        items.clear();
    }

    /**
     * Locks and returns the next queued item, waiting while other threads may still add some;
     * null when nothing is left to run.
     */
    synchronized QueueItem take() throws InterruptedException {
        while (true) {
            for (QueueItem item : items) {
                if (item.getStatus() == 2 && !item.isSkipped() && item.tryLock(true)) {
                    running++;
                    return item;
                }
            }
            if (running == 0)
                return null;
            wait();
        }
    }

    /** Ends the run of an item; a finished item leaves the queue. */
    synchronized void release(QueueItem item, boolean finished) {
        item.unlock();
        if (finished)
            items.remove(item);
        running--;
        notifyAll();
    }
}
