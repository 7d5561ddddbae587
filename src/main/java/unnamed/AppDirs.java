package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * The config home (settings, sites, logging configuration) and the folders under it.
 */
public final class AppDirs {
    private static File configHome = new File(System.getProperty("user.home"), ".dalrinex");

    private AppDirs() {
    }

    public static void setConfigHome(String path) {
        configHome = new File(path);
    }

    public static File getConfigHome() {
        return configHome;
    }

    /**
     * logging.properties in the config home; a default one is written there the first time.
     */
    public static File getLoggingConfigFile() {
        File file = new File(configHome, "logging.properties");
        if (!file.exists()) {
            configHome.mkdirs();
            try (InputStream in = AppDirs.class.getResourceAsStream("/resources/logging.properties")) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                // the caller reports the missing file
            }
        }
        return file;
    }

    /**
     * The user's trusted certificates (trusted.keystore in the config home, made empty the first
     * time) or, for false, the root certificates of the Java runtime; null when absent.
     */
    public static File getCertFile(boolean user) throws IOException, GeneralSecurityException {
        if (!user) {
            File roots = new File(System.getProperty("java.home"), "lib/security/cacerts");
            return roots.isFile() ? roots : null;
        }
        File file = new File(configHome, "trusted.keystore");
        if (!file.exists()) {
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(null, null);
            configHome.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, CertificateHolder.STORE_PASSWORD);
            }
        }
        return file;
    }

    /** Folder of the daily transfer logs, or null while none was written. */
    public static File getReportsDir() {
        File dir = new File(configHome, "reports");
        return dir.isDirectory() ? dir : null;
    }

    /** Creates the config home and loads the stored settings. */
    public static void initApplication() throws IOException {
        configHome.mkdirs();
        AppContext.getInstance().loadSettings();
    }
}
