package unnamed;

/**
 * Queue item (kind 11) for a transfer whose direction follows from its source and target.
 */
public class GenericTransferItem extends TransferMessage {
}
