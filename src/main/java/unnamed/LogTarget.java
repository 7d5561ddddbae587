package unnamed;

/**
 * Receives progress text, such as the summary of a sync.
 */
public interface LogTarget {
    void logInfo(String text);
}
