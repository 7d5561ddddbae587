package unnamed;

/**
 * Queue item (kind 17) that always downloads.
 */
public class DownloadItem extends TransferMessage {
}
