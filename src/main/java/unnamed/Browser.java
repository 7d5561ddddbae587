package unnamed;

import java.awt.Desktop;
import java.net.URI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens web pages in the desktop's browser.
 */
public final class Browser {
    private static Log log = LogFactory.getLog(Browser.class);

    private Browser() {
    }

    /** Opens the address; where no browser can be started, the failure is logged. */
    public static void open(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            log.error("Cannot open " + url + ": " + e, e);
        }
    }
}
