package unnamed;

/**
 * The sync was canceled while it was scanning or comparing.
 */
public class SyncAbortedException extends SyncException {
    public SyncAbortedException(String message) {
        super(message);
    }
}
