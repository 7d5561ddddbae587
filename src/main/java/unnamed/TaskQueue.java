package unnamed;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * The items waiting to run, in order, and the messages (sync summaries) the run produced. Items
 * are taken by the runner's threads; a finished item leaves the queue, a failed one stays with
 * status 4. A queue given a file (the window's) saves its items to it on every change of the list.
 * The window's queue restores the queue files of other instances (QueueRestorer).
 */
public class TaskQueue implements QueueRestorer {
    /** This program's start time in milliseconds, the name of its queue file. */
    private static final long instanceId = ManagementFactory.getRuntimeMXBean().getStartTime();

    private final List<QueueItem> items = new ArrayList<QueueItem>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private int running = 0;
    private QueueFile current = null;
    private TransferObserver observer = null;

    public static long getInstanceId() {
        return instanceId;
    }

    public synchronized void add(Object[] newItems) {
        for (Object item : newItems)
            items.add((QueueItem) item);
        changed();
    }

    /** Adds the items of a queue file. */
    public void load(QueueFile file) {
        add(file.getItems().toArray());
    }

    /** Adds the items of a queue file, and runs them when asked to. */
    public void load(FileEntry file, boolean start) throws IOException {
        load(QueueFile.load(file.getPath()));
        if (start)
            start();
    }

    public void restore(FileEntry file) throws IOException {
        load(file, true);
    }

    /**
     * Looks for the queue files of other instances and opens the Restore Queue dialog when it
     * finds any newer than the last look found; forced, it opens the dialog in any case.
     */
    public void scanQueueFiles(boolean forced) {
        new QueueFileScanner(getInstanceId(), new EntryListener() {
            public void setEntries(List<FileEntry> entries) {
            }

            public void run() {
                new RestoreQueueDialog(TaskQueue.this).setVisible(true);
            }
        }, forced).start();
    }

    /** The file the queue saves its items to from now on. */
    public void setCurrent(QueueFile file) {
        current = file;
    }

    public QueueFile getCurrent() {
        return current;
    }

    /** Told by the runner of every change of an item. */
    public void setObserver(TransferObserver observer) {
        this.observer = observer;
    }

    /** The items now in the queue, for the table. */
    public synchronized List<QueueItem> getItems() {
        return new ArrayList<QueueItem>(items);
    }

    private void changed() {
        if (current != null)
            current.save(getItems());
        notifyAll();
    }

    /** Puts the items of a sync right after the sync's own item. */
    public synchronized void addReceivers(SyncReceiver sync, SyncReceiver[] receivers) {
        int at = items.indexOf(sync) + 1;
        for (SyncReceiver r : receivers)
            items.add(at == 0 ? items.size() : at++, (QueueItem) r);
        changed();
    }

    /** Starts a runner thread that takes the queued items until none is left. */
    public void start() {
        new QueueRunner(this).start(1, observer);
    }

    public void addMessage(String message) {
        messages.add(message);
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
        changed();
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
        changed();
    }
}
