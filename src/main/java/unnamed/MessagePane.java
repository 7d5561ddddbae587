package unnamed;

/**
 * Shows a sync's errors to the user.
 */
public interface MessagePane extends ErrorListener {
}
