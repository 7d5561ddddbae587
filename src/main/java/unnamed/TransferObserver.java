package unnamed;

/**
 * Told when a queue item changes: it starts, ends or fails.
 */
public interface TransferObserver {
    void itemChanged(QueueItem item);
}
