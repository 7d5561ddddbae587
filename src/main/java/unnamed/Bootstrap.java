package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The last step of the window's start.
 */
public final class Bootstrap {
    private static Log log = LogFactory.getLog(Bootstrap.class);

    private Bootstrap() {
    }

    /** Notes in the log that the window is up. */
    public static void launch() {
        log.info("Started " + AppContext2.context().version + " in " + AppDirs.getConfigHome());
    }
}
