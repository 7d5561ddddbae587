package unnamed;

/**
 * Queue item (kind 9) that changes the metadata of its source.
 */
public class MetadataItem extends TransferMessage {
}
