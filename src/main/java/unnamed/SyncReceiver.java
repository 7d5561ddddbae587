package unnamed;

/**
 * A queue item that takes part in a sync: the sync item itself, and the items made from its
 * actions, which the queue runs after it.
 */
public interface SyncReceiver {
}
