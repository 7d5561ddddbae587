package unnamed;

/**
 * Queue item (kind 13) that starts a multipart upload of totalSize bytes in parts of partSize.
 */
public class MultipartHeader extends TransferMessage {
    public long totalSize = 0L;
    public long partSize = 0L;
}
