package unnamed;

/**
 * User settings the transfers read: the temp folder and the bandwidth limits in KiB per second.
 * Nothing sets them, so the system temp folder is used and nothing is limited. The window
 * adds the keystore password, the trusted certificates and whether the saved queue is restored
 * at start.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private String tempDir = null;
    private int downloadLimit = 0;
    private int uploadLimit = 0;
    private String password = "";
    private CertificateHolder certificates = null;
    private boolean restoreQueue = true;

    public static AppSettings getInstance() {
        return instance;
    }

    /** The settings start with their defaults; the stored ones are read with the config home. */
    public static void init() {
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCertificates(CertificateHolder certificates) {
        this.certificates = certificates;
    }

    public java.awt.Font getTableFont() {
        return javax.swing.UIManager.getFont("Table.font");
    }

    /** What a double click on a file does: 0 opens it (getOpenMode), 1 runs it. */
    public int getDoubleClickAction() {
        return 0;
    }

    /** How a file is opened: 0 by sending it to the other pane's folder. */
    public int getOpenMode() {
        return 0;
    }

    public boolean isRestoreQueue() {
        return restoreQueue;
    }

    public void setRestoreQueue(boolean restoreQueue) {
        this.restoreQueue = restoreQueue;
    }

    /** The temp folder chosen by the user, or null. */
    public String getTempDir() {
        return tempDir;
    }

    public String getDefaultTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public boolean isDownloadLimited() {
        return downloadLimit > 0;
    }

    public int getDownloadLimit() {
        return downloadLimit;
    }

    public boolean isUploadLimited() {
        return uploadLimit > 0;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }
}
