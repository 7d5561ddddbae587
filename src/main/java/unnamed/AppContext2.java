package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * Application-wide state read by the command line: the loaded sites, the licence fields and the
 * queue being run. The licence fields change only through a verified registration.
 */
public final class AppContext2 {
    public static XMLReader xmlReader = null;
    private static final AppContext2 instance = new AppContext2();

    public String licenseUser = null;
    public String version = "DalriNex";
    public boolean registered = false;
    /** 4 enterprise, 3 evaluation enterprise. */
    public int licenseType = 0;
    public String licenseName = null;
    public String licenseEmail = null;
    /** Number of licences for type 4; expiry time in milliseconds for type 3. */
    public long licenseCount = 0L;

    private boolean initialized = false;
    private final Map<String, FtpSite> sites = new HashMap<String, FtpSite>();
    private TaskQueue taskQueue = null;

    private AppContext2() {
    }

    public static AppContext2 context() {
        return instance;
    }

    public static AppContext2 getInstance() {
        return instance;
    }

    public void setInitialized(boolean b) {
        initialized = b;
    }

    /** Sites by ID, filled by BookmarkManager.loadSites. */
    public Map<String, FtpSite> getSiteMap() {
        return sites;
    }

    public Map<String, FtpSite> getSites() {
        return sites;
    }

    /** The main window, or null before it is built. */
    public javax.swing.JFrame getMainFrame() {
        return MainFrame.getInstance() == null ? null : MainFrame.getInstance().frame;
    }

    public void setTaskQueue(TaskQueue queue) {
        taskQueue = queue;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }
}
