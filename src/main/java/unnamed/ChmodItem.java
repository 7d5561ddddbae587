package unnamed;

/**
 * Queue item (kind 7) that changes the permissions of its source.
 */
public class ChmodItem extends TransferMessage {
}
