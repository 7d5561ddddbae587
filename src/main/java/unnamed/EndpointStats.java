package unnamed;

/**
 * What the queue did with one endpoint since the last report.
 */
public final class EndpointStats {
    private TransferSummary details = new TransferSummary(true);

    /** The endpoint's items, one line each. */
    public TransferSummary getDetails() {
        return details;
    }

    void reset() {
        details = new TransferSummary(true);
    }
}
