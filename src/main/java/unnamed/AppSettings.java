package unnamed;

/**
 * User settings the transfers read: the temp folder and the bandwidth limits in KiB per second.
 * No setting is made yet, so the system temp folder is used and nothing is limited.
 */
public final class AppSettings {
    private static final AppSettings instance = new AppSettings();
    private String tempDir = null;
    private int downloadLimit = 0;
    private int uploadLimit = 0;

    public static AppSettings getInstance() {
        return instance;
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
