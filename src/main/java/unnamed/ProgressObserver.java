package unnamed;

/**
 * Follows a long read, such as a checksum, so that a canceled sync stops it.
 */
public final class ProgressObserver {
    private final SyncJob job;

    public ProgressObserver(SyncJob job) {
        this.job = job;
    }

    /** Throws SyncAbortedException when the sync was canceled. */
    public void progress(long bytes) {
        job.reportFileRead(null);
    }
}
