package unnamed;

/**
 * A place files come from or go to: the local computer or a stored site.
 */
public abstract class Endpoint {
    private final EndpointStats stats = new EndpointStats();

    /** Name shown to the user, such as the site ID. */
    public abstract String getName();

    /** Address written to the transfer log, such as "FTP://host:21". */
    public abstract String getAddress();

    /** What the queue did with this endpoint since the last report. */
    public EndpointStats getStats() {
        return stats;
    }
}
