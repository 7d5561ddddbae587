package unnamed;

/**
 * Queue item (kind 12) for one part of a multipart upload; its size comes from the header item
 * of its task.
 */
public class MultipartPart extends TransferMessage {
    public int index = 0;
}
