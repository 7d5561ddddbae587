package unnamed;

/**
 * The user canceled the work in progress.
 */
public class CancelException extends Exception {
    public CancelException() {
        super("Canceled");
    }
}
