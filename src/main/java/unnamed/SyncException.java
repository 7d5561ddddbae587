package unnamed;

/**
 * A sync could not scan or compare its directories.
 */
public class SyncException extends Exception {
    public SyncException(String message) {
        super(message);
    }
}
