package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

/**
 * Application-wide services: the master key for stored secrets, the stored settings
 * (settings.properties in the config home: the mail settings, the notification switch, whether
 * the Restore Queue dialog opens at start and shows crashed queues), the licence actions, the task
 * registry and the queue that sync actions are added to.
 */
public final class AppContext {
    private static AppContext instance = null;

    /** Address of the product's website, opened from the expiry notice. */
    public static String websiteUrl = "https://dalrinex.example.org/";

    public String appName = "DalriNex";
    public String appSalt = "";
    /** The Web Start addresses and the licence key given on the window's command line. */
    public String jnlpClientUrl = null;
    public String jnlpServerUrl = null;
    public String licenseKey = null;

    private String masterKey = "MASTER_KEY_PLACEHOLDER";
    private final MailSettings mailSettings = new MailSettings();
    private boolean emailNotification = false;
    private boolean showCrashed = true;
    private final TaskRegistry taskRegistry = new TaskRegistry();
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance();

    private AppContext() {
    }

    public static synchronized void init() {
        if (instance == null)
            instance = new AppContext();
    }

    public static AppContext getInstance() {
        init();
        return instance;
    }

    public static AppContext get() {
        return getInstance();
    }

    /** Key under which site and mail passwords are stored. */
    public void setMasterKey(String key) {
        masterKey = key;
    }

    String encryptSecret(String plain) {
        try {
            return plain == null || plain.isEmpty() ? "" : masterCipher().encryptString(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot encrypt a stored password", e);
        }
    }

    String decryptSecret(String stored) {
        try {
            return stored == null || stored.isEmpty() ? "" : masterCipher().decryptString(stored);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot decrypt a stored password", e);
        }
    }

    private AesCipher masterCipher() throws GeneralSecurityException {
        return new AesCipher(masterKey, FtpSite.getEncryptionSalt(), FtpSite.getEncryptionIterations(), 256);
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    public MailSettings getMailSettings() {
        return mailSettings;
    }

    public void setEmailNotification(boolean b) {
        emailNotification = b;
    }

    public boolean isReportingEnabled() {
        return emailNotification;
    }

    public boolean isShowCrashed() {
        return showCrashed;
    }

    public void setShowCrashed(boolean b) {
        showCrashed = b;
    }

    public java.awt.Color getBackgroundColor() {
        return javax.swing.UIManager.getColor("Table.background");
    }

    private File getSettingsFile() {
        return new File(AppDirs.getConfigHome(), "settings.properties");
    }

    /** Reads the stored settings; called once the config home is known. */
    void loadSettings() throws IOException {
        File file = getSettingsFile();
        if (!file.isFile())
            return;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        emailNotification = NumberParser.parseBoolean(p.getProperty("emailNotification"), false);
        AppSettings.getInstance().setRestoreQueue(NumberParser.parseBoolean(p.getProperty("restoreQueue"), true));
        showCrashed = NumberParser.parseBoolean(p.getProperty("showCrashed"), true);
        mailSettings.load(p);
    }

    public void saveMailSettings() throws IOException {
        Properties p = new Properties();
        p.setProperty("emailNotification", Boolean.toString(emailNotification));
        p.setProperty("restoreQueue", Boolean.toString(AppSettings.getInstance().isRestoreQueue()));
        p.setProperty("showCrashed", Boolean.toString(showCrashed));
        mailSettings.store(p);
        getSettingsFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(getSettingsFile())) {
            p.store(out, "DalriNex settings");
        }
    }

    /** Stores the settings; a failure is logged. */
    public void save() {
        try {
            saveMailSettings();
        } catch (IOException e) {
            LogFactory.getLog(AppContext.class).error("Cannot save the settings: " + e, e);
        }
    }

    /**
     * A licence code can only be accepted after the licence server verifies it, and no licence
     * server is reachable from this program, so every code is refused and nothing is stored.
     */
    public void registerLicense(String code) {
        throw new IllegalArgumentException("The license code cannot be verified: no license server is available");
    }

    /** Clears the licence state of this installation. */
    public void releaseLicense() {
        AppContext2 ctx = AppContext2.context();
        ctx.registered = false;
        ctx.licenseType = 0;
        ctx.licenseName = null;
        ctx.licenseEmail = null;
        ctx.licenseCount = 0L;
        System.out.println("License released");
    }

    public TaskRegistry getTaskRegistry() {
        return taskRegistry;
    }

    /** The queue being run, which sync actions join. */
    public TaskQueue getSyncQueue() {
        return AppContext2.context().getTaskQueue();
    }

    /** Reads what the window shows at start: the stored sites. */
    public static void loadResources() {
        BookmarkManager.getInstance().loadSites(false);
    }

    public static void finishLoading() {
        AppContext2.context().setInitialized(true);
    }

    /** The main window's panel, or null before the window is built. */
    public MainFrame getMainFrame() {
        return MainFrame.getInstance();
    }

    /** The owner of dialogs: the main window, or null before it exists. */
    public java.awt.Component getParentFrame() {
        return AppContext2.context().getMainFrame();
    }

    /** The target itself, or one that prints to the console when none is given. */
    public LogTarget getLogger(LogTarget target) {
        return target != null ? target : System.out::println;
    }
}
