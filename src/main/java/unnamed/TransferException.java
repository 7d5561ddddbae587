package unnamed;

/**
 * A file operation on a local or remote entry failed.
 */
public class TransferException extends Exception {
    public TransferException(String message, Throwable cause) {
        super(message, cause);
    }
}
