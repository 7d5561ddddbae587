package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.xml.sax.XMLReader;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

/**
 * Application-wide state read by the command line: the loaded sites, the licence fields and the
 * queue being run. The licence fields change only through a verified registration.
 */
public final class AppContext2 {
    public static XMLReader xmlReader = null;
    /** The help pages. */
    public static String baseUrl = AppContext.websiteUrl + "help/index.html";
    /** Icons of the site lists (SiteCellRenderer); the images are blank placeholders. */
    public static Icon categoryIcon = ImageLoader.installIcon("category.png");
    public static Icon siteIcon = ImageLoader.installIcon("site.png");
    public static Icon folderIcon = ImageLoader.installIcon("folder.png");
    public static Icon cloudIcon = ImageLoader.installIcon("cloud.png");
    public static Icon storageIcon = ImageLoader.installIcon("storage.png");
    public static Icon bucketIcon = ImageLoader.installIcon("bucket.png");
    public static Icon iDiskIcon = ImageLoader.installIcon("idisk.png");
    public static Icon walrusIcon = ImageLoader.installIcon("walrus.png");
    public static Icon dreamObjectsIcon = ImageLoader.installIcon("dreamobjects.png");
    /** The columns of a queue's table and their widths. */
    public static String[] columnNames = { StringUtil.tran("Source"), StringUtil.tran("Target"),
        StringUtil.tran("Status"), StringUtil.tran("Progress") };
    public static int[] columnWidths = { 250, 250, 100, 70 };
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

    private javax.swing.JFileChooser fileChooser = null;

    /** The pane the window's commands act on, or null before the window is built. */
    public BaseDirectoryPanel getCurrentSession() {
        return MainFrame.getInstance() == null ? null : MainFrame.getInstance().activePane();
    }

    /** The local pane (null in the mini layout). */
    public BaseDirectoryPanel getLocalSession() {
        return MainFrame.getInstance().localPanel;
    }

    /** The stored site of the ID, or null. */
    public FtpSite getSite(String id) {
        return sites.get(id);
    }

    /** The remote pane, or null when none was opened. */
    public RemoteDirectoryPanel getBrowserPanel() {
        return MainFrame.getInstance().remotePanel;
    }

    /** What opens remote panes: the main window. */
    public MainFrame getConnector() {
        return MainFrame.getInstance();
    }

    /** What keeps the main window's actions and status in step with its panes. */
    public MainController getNavigator() {
        return MainFrame.getInstance().controller;
    }

    /** The queue a pane's transfers go to: the live queue. */
    public TaskQueue getQueueFor(FileOperationTarget pane) {
        return taskQueue;
    }

    public FileOperationTarget getLocalView() {
        return MainFrame.getInstance().localPanel;
    }

    /** The window has one local pane. */
    public FileOperationTarget getSecondaryLocalView() {
        return null;
    }

    public MainFrame getTransferPanel() {
        return MainFrame.getInstance();
    }

    /** The chooser whose file system view and orientation the panes follow. */
    public synchronized javax.swing.JFileChooser getFileChooser() {
        if (fileChooser == null)
            fileChooser = new javax.swing.JFileChooser();
        return fileChooser;
    }

    /** The main window's panel, or null before it is built. */
    public MainFrame getMainPanel() {
        return MainFrame.getInstance();
    }

    /** What shows an error to the user: the given one, else a message box over the main window. */
    public MessagePane getMessagePane(MessagePane pane) {
        return pane != null ? pane : message -> JOptionPane.showMessageDialog(getMainFrame(), message,
            StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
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
