package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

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

    /** Creates the config home and loads the stored settings. */
    public static void initApplication() throws IOException {
        configHome.mkdirs();
        AppContext.getInstance().loadSettings();
    }
}
