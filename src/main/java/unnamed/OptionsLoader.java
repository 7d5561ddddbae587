package unnamed;

import java.util.Date;

/**
 * Which day's transfer log the report carries, and when a report last went out.
 */
public final class OptionsLoader {
    private static final OptionsLoader instance = new OptionsLoader();
    private Date lastReported = null;

    public static OptionsLoader getInstance() {
        return instance;
    }

    /** The report carries today's log. */
    public Date getReportDate() {
        return new Date();
    }

    public synchronized void markReported() {
        lastReported = new Date();
    }
}
