package unnamed;

/**
 * A queue thread that took over a remote pane's connection (RemoteDirectoryPanel.bundle).
 */
public interface QueueExecutor {
    /** Gives the pane its connection back. */
    void releaseBundle();

    /** Zero-based number of the thread. */
    int getIndex();
}
