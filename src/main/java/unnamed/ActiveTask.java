package unnamed;

/**
 * An item being worked on, registered in the TaskTable under its task ID; queueItem is the item
 * that started it.
 */
public class ActiveTask extends TransferMessage {
    public QueueItem queueItem = null;
}
