/*
 * Detects the Java version and operating system once, in a static block, and from them picks a
 * file manager name and three command templates (launch, open, run) whose %p placeholder is later
 * filled by CommandExecutor. Every public method reads this static state, so its results depend
 * only on the first class load. On Unix-like systems the desktop is found from GNOME or KDE
 * session variables, falling back to probing the gnome-open and kfmclient commands. Open requests
 * are routed by platform: Mac OS X uses /usr/bin/open, Windows calls the program directly, and
 * everything else wraps it in the run template.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Platform specific commands to open files, the file manager and web browsers.
 * A command template can contain following placeholders:
 * <ul>
 * <li> %p - the program with its options, or the file placeholder
 * <li> %file - the selected files, filled in by the command executor
 * </ul>
 */
public final class DesktopLauncher {
    private static Log log = LogFactory.getLog(DesktopLauncher.class);

    // OS Types
    private static final int UNKNOWN = 0;

    // Windows
    private static final int WINDOWS_95 = 10; // or 98/ME
    /**
     * The XP value also covers any Windows name not matched as 95/98/Me or Vista/7/8, such as NT,
     * 2000 or 10.
     */
    private static final int WINDOWS_XP = 11;
    private static final int WINDOWS_VISTA = 12;

    // Mac OS
    private static final int MAC_OS_7_8_9 = 20;
    /**
     * LOW is every Mac OS X version outside 10.5 to 10.10, including older 10.x and anything
     * newer; only HIGH counts as known.
     */
    private static final int MAC_OS_X_LOW = 21;
    private static final int MAC_OS_X_HIGH = 22;

    // UNIX/Linux/BSD
    private static final int UNIX_LINUX = 30;
    private static final int UNIX_POSIX = 40;
    private static final int UNIX_POSIX_AIX = 41;

    /**
     * OS/2 only gets a bare "%p" run template, so programs run as typed with no open or launch
     * command.
     */
    private static final int OS2 = 50;

    public static final String lineSeparator = System.getProperty("line.separator");

    private static int osType = UNKNOWN;
    /**
     * Stays 7 only if the static block is not run; otherwise it is always replaced by the detected
     * value.
     */
    private static int javaVersion = 7; // 7 - default latest Java 7; 5 - Java 5; 6 - Java 6; 8 - Java 8 and later

    /**
     * Stays null where no desktop file manager was found (classic Mac OS, OS/2, or Unix with
     * neither GNOME nor KDE).
     */
    public static String fileManagerName = null;
    /**
     * Template used by openItemNative to show a folder; null means that platform has no launcher.
     */
    private static String launchCommand = null;

    /**
     * Template used by openItem to open one file with its default application.
     */
    private static String openCommand = null;

    /**
     * Template wrapped around "program option" by openWithRunCommand; when null the pair is run
     * unchanged.
     */
    private static String runCommand = null;

    static {
        String clientInfo = AppContext.getInstance().appName + " " + "1.97.1" + " (" + "Java " + System.getProperty("java.vm.version") + "; " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch") + ")";

        // Get and parse the version. It is as standard as <version>1.4.1_01</version>,
        String javaVersionString = System.getProperty("java.version");
        // A missing or blank java.version is treated as the oldest supported level, 4.
        if (javaVersionString == null || javaVersionString.trim().equals("")) {
            javaVersion = 4;
        }
        else {
            javaVersionString = javaVersionString.trim();
            // Only "1.0" to "1.7" prefixes are matched; any other string, such as "1.8.0_201" or
            // "11.0.2", falls to 8 and counts as Java 8 or later.
            if (javaVersionString.startsWith("1.7"))
                javaVersion = 7;
            else if (javaVersionString.startsWith("1.6"))
                javaVersion = 6;
            else if (javaVersionString.startsWith("1.5"))
                javaVersion = 5;
            else if (javaVersionString.startsWith("1.4"))
                javaVersion = 4;
            else if (javaVersionString.startsWith("1.3"))
                javaVersion = 3;
            else if (javaVersionString.startsWith("1.2"))
                javaVersion = 2;
            else if (javaVersionString.startsWith("1.1"))
                javaVersion = 1;
            else if (javaVersionString.startsWith("1.0"))
                javaVersion = 0;
            else
                javaVersion = 8; // 1.8 and above
        }
        if (log.isDebugEnabled())
            log.debug("detected Java version value = " + javaVersion);

        String osname = System.getProperty("os.name");
        String osversion = System.getProperty("os.version");

        // Windows 7 and 8 share the Vista branch; all Windows branches use Explorer and differ
        // only in whether "cmd /c" is needed.
        if (osname.startsWith("Windows")) {
            fileManagerName = "Explorer";
            // Determinate which of Windows 95/NT this is
            if (osname.startsWith("Windows 95") || osname.startsWith("Windows 98") || osname.startsWith("Windows Me")) {
                osType = WINDOWS_95;

                // Windows 95/98/Me use plain "start" with no run template, so openWithRunCommand
                // executes "program option" directly there.
                launchCommand = "start \"%p\"";
                openCommand = "start \"%p\"";
                runCommand = null;
            }
            else if (osname.startsWith("Windows Vista") || osname.startsWith("Windows 7") || osname.startsWith("Windows 8")) {
                osType = WINDOWS_VISTA;

                // The empty "" after start is taken by start as the window title, so the quoted %p
                // path is read as the target.
                launchCommand = "cmd /c start \"\" \"%p\"";
                openCommand = "cmd /c start \"\" \"%p\"";
                runCommand = "cmd /c %p";
            }
            else {
                osType = WINDOWS_XP;

                launchCommand = "cmd /c start \"\" \"%p\"";
                openCommand = "cmd /c start \"\" \"%p\"";
                runCommand = "cmd /c %p";
            }
        }
        else if (osname.startsWith("Mac OS")) {
            // Classic Mac OS has no command templates at all, so open, launch and run all have
            // nothing to fill.
            if (osversion.startsWith("7.") || osversion.startsWith("8.") || osversion.startsWith("9.")) {
                osType = MAC_OS_7_8_9;

                fileManagerName = null;
                launchCommand = null;
                openCommand = null;
                runCommand = null;
            }
            else {
                // For example os.version "10.9.5" starts with "10.9" and gives HIGH, while
                // "10.4.11" and "10.12" give LOW.
                if (osversion.startsWith("10.5") || osversion.startsWith("10.6") || osversion.startsWith("10.7") || osversion.startsWith("10.8") || osversion.startsWith("10.9") || osversion.startsWith("10.10")) {
                    osType = MAC_OS_X_HIGH;
                }
                else {
                    osType = MAC_OS_X_LOW;
                }

                fileManagerName = "Finder";
                launchCommand = "open -a Finder %p";
                openCommand = "open %p";
                runCommand = null;
                
            }
        }
        else if (osname.startsWith("OS/2")) {
            osType = OS2;

            fileManagerName = null;
            launchCommand = null;
            openCommand = null;
            runCommand = "%p";
        }
        else {
            // Linux, Solaris/SunOS/AIX and unknown systems all go on to the same desktop detection
            // below; only osType differs.
            if (osname.startsWith("Linux")) {
                osType = UNIX_LINUX;
            }
            else if ((osname.startsWith("Solaris")) || (osname.startsWith("SunOS")) || (osname.startsWith("AIX"))) {
                if (osname.startsWith("AIX"))
                    osType = UNIX_POSIX_AIX;
                else
                    osType = UNIX_POSIX;
            }
            else {
                osType = UNKNOWN;
            }

            // GNOME (Lnux, Solaris)
            String gnomeDesktop;
            // KDE (Linux, Solaris)
            String kdeDesktop;

            // System.getenv is used only from Java 5 on; older versions read the session markers
            // as system properties instead.
            if (javaVersion <= 4) {
                gnomeDesktop = System.getProperty("GNOME_DESKTOP_SESSION_ID");
                kdeDesktop = System.getProperty("KDE_FULL_SESSION");
            }
            else {
                gnomeDesktop = System.getenv("GNOME_DESKTOP_SESSION_ID");
                kdeDesktop = System.getenv("KDE_FULL_SESSION");
            }

            // A non-blank GNOME session id wins outright, even if a KDE session is also set.
            if (gnomeDesktop != null && !gnomeDesktop.trim().equals("")) {
                fileManagerName = "Nautilus";
                launchCommand = "gnome-open %p";
                openCommand = "gnome-open %p";
                runCommand = "%p";
            }
            else if (gnomeDesktop == null || gnomeDesktop.trim().equals("")) {
                String cmd = "gnome-open";
                // Without a GNOME session, gnome-open is test-run; success is taken to mean GNOME
                // tools are installed.
                if (CommandExecutor.execute(cmd, null, null, null)) {
                    fileManagerName = "Nautilus";
                    launchCommand = "gnome-open %p";
                    openCommand = "gnome-open %p";
                    runCommand = "%p";
                }
                else if (kdeDesktop != null && !kdeDesktop.trim().equals("")) {
                    fileManagerName = "Konqueror";
                    launchCommand = "kfmclient exec %p";
                    openCommand = "kfmclient exec %p";
                    runCommand = null;
                }
                else {
                    cmd = "kfmclient";
                    // Last probe: if kfmclient cannot be run either, no desktop is assumed and
                    // only the bare "%p" run template is kept.
                    if (CommandExecutor.execute(cmd, null, null, null)) {
                        fileManagerName = "Konqueror";
                        launchCommand = "kfmclient exec %p";
                        openCommand = "kfmclient exec %p";
                        runCommand = null;
                    }
                    else { // could not initialize the desktop system
                        fileManagerName = null;
                        launchCommand = null;
                        openCommand = null;
                        runCommand = "%p";
                    }
                }
            }
        }
    } // end of initialization

    /**
     * This method tells that the current desktop is started by "start". But it worths to give a warning.
     */
    public static boolean usesStartCommand() {
        // Vista is excluded even though its templates also use start, so only the 95 and XP types
        // report true.
        return (osType == WINDOWS_95 || osType == WINDOWS_XP);
    }

    /**
     * Launch a program with %p, the full path of a file.
     */
    public static boolean openFile(String program, String option, File filePath, FileEntry[] srcFiles) {
        if (program != null) {
            String commandTemplate = program.replaceAll("\"", "\"\"");
        }

        // A program path with spaces is wrapped in quotes, e.g. C:\Program Files\x.exe becomes
        // "C:\Program Files\x.exe", so the shell keeps it as one word.
        if (program != null && program.indexOf(" ") >= 0) {
            program = "\"" + program + "\"";
        }

        // The order matters only for readability, since Mac and Windows types never overlap; every
        // other system, including UNKNOWN, uses the run template.
        if (isMacOs())
            return (openWithMacOpen(program, option, null, srcFiles));
        if (isWindows())
            return (openWithExec(program, option, null, srcFiles));
        return (openWithRunCommand(program, option, null, srcFiles));
    }

    public static boolean openWithRunCommand(String program, String option, File tmpBat, FileEntry[] items) {
        // The run template gets "program option" as its %p, e.g. "cmd /c %p" with program notepad
        // and option -a gives "cmd /c notepad -a".
        String cmd = program + " " + option;

        if (runCommand != null) {
            String template = runCommand;
            template.replaceAll("\"", "\"\"");
            cmd = CommandExecutor.fillTemplate(template, "%p", cmd);
        }

        return (CommandExecutor.executeCommand(cmd, tmpBat, items));
    }

    /**
     * Open a specific file with a specific application using the \"open\" command in terminal a Mac OS X.
     */
    public static boolean openWithMacOpen(String program, String option, File tmpBat, FileEntry[] items) {
        // The -a form makes open start the named application, so program must be an application
        // name or path.
        String template = "/usr/bin/open -a %p";
        String cmd = program + " " + option;
        cmd = CommandExecutor.fillTemplate(template, "%p", cmd);
        // When the SandboxEnabled system property is "true" the user is shown a message and
        // nothing is executed.
        if (isSandboxed()) {
            JOptionPane.showMessageDialog(AppContext.getInstance().getMainFrame(), StringUtil.tran("This operation is not supported on DalriNex's App Store version. You can use non-App Store version instead for this."));
            return false;
        }
        else {
            return (CommandExecutor.executeCommand(cmd, tmpBat, items));
        }
    }

    /**
     * Use Java to call an exec directly?
     */
    public static boolean openWithExec(String program, String option, File tmpBat, FileEntry[] items) {
        // Unlike the other open paths, no template is applied; program and option go straight to
        // CommandExecutor.execute.
        return (CommandExecutor.execute(program, option, tmpBat, items));
    }

    public static boolean openItem(FileEntry item, File tmpBat) {
        log.debug("Opening " + item.getPath());
        String template = openCommand;
        if (template != null)
            template = template.replaceAll("\"", "\"\"");
        // %p is replaced by the literal "%file", which CommandExecutor later fills with the given
        // item; a null openCommand yields whatever fillTemplate returns for a null template.
        String command = CommandExecutor.fillTemplate(template, "%p", "%file");
        return (CommandExecutor.executeCommand(command, null, new FileEntry[] { item }));
    }

    /**
     * This code is to intelligently open a web browser for a given URL address.
     */
    public static void browseUrl(final String url) {
        final String osName = System.getProperty("os.name");
        try {
            if (osName.startsWith("Mac OS")) {
                // The Apple class is loaded by reflection so the code compiles and loads on other
                // platforms; openURL is static, hence the null receiver.
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL", String.class);
                openURL.invoke(null, url);
            }
            else if (osName.startsWith("Windows")) {
                // rundll32 with url.dll,FileProtocolHandler hands the URL to the default browser
                // registered with Windows.
                Runtime.getRuntime().exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
            }
            else { // assume Unix or Linux
                String[] browsers = { "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape" };
                String browser = null;
                // Browsers are tried in list order and the loop stops at the first one for which
                // "which" exits with 0.
                for (int count = 0; count < browsers.length && browser == null; count++) {
                    if (Runtime.getRuntime().exec(new String[] { "which", browsers[count] }).waitFor() == 0) {
                        browser = browsers[count];
                    }
                }

                if (browser == null) {
                    throw new Exception("Could not find web browser");
                }
                else { // call browser with inputed URL
                    Runtime.getRuntime().exec(new String[] { browser, url });
                }
            }
        }
        catch (Exception e) {
            // Every failure, including no browser found, is logged here and never reaches the
            // caller.
            log.error("Cannot open " + url + ": " + e.getMessage(), e);
        }
    }

    public static void openItemNative(FileEntry item) {
        // Remote entries cannot be shown in a local file manager, so nothing is done for them.
        if (item.isRemote()) {
            return;
        }

        // For directories, use itself
        // For files, open the parent
        if (!item.isDirectory()) {
            // A file is replaced by its parent, so the file manager opens the folder that contains
            // it.
            item = item.getParent();
        }

        String template = launchCommand;
        if (template != null)
            template = template.replaceAll("\"", "\"\"");
        String command = CommandExecutor.fillTemplate(template, "%p", "%file");
        CommandExecutor.executeCommand(command, null, new FileEntry[] { item });
    }

    // Linux
    // (a real Linux check, not just UNIX POSIX)
    public static final boolean isLinux() {
        return osType == UNIX_LINUX;
    }

    // Linux\Unix\BSD
    public static final boolean isUnixLike() {
        // Mac OS X counts as Unix-like here, but classic Mac OS, OS/2 and UNKNOWN do not.
        return osType == UNIX_LINUX || osType == UNIX_POSIX || osType == UNIX_POSIX_AIX || osType == MAC_OS_X_LOW || osType == MAC_OS_X_HIGH;
    }

    // Windows
    public static final boolean isWindows() {
        return osType == WINDOWS_95 || osType == WINDOWS_XP || osType == WINDOWS_VISTA;
    }

    // MacOS
    public static final boolean isMacOs() {
        return osType == MAC_OS_X_HIGH || osType == MAC_OS_X_LOW;
    }

    public static final boolean isSandboxed() {
        // Only the exact string "true" enables sandbox mode; a missing property means not
        // sandboxed.
        return ("true".equals(System.getProperty("SandboxEnabled")));
    }

    public static final String getLibraryDirectory() {
        return System.getProperty("LibraryDirectory");
    }

    public static final String getCachesDirectory() {
        return System.getProperty("CachesDirectory");
    }

    public static final boolean isMacOsKnown() {
        return osType == MAC_OS_X_HIGH;
    }

    public static boolean isPopupTrigger(MouseEvent evt) {
        // On Mac, control plus left click is treated like a right click, matching one-button mouse
        // habits.
        if (SwingUtilities.isRightMouseButton(evt) || (isMacOs() && evt.isControlDown() && SwingUtilities.isLeftMouseButton(evt))) {
            return true;
        }
        return false;
    }

    public static boolean isOpenClick(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
            // Control plus left click on Mac is left to isPopupTrigger, so the two methods never
            // both return true for it.
            if (isMacOs()) {
                if (evt.isControlDown()) {
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                return true;
            }
        }

        return false;
    }

    public static final boolean isWindowsVista() {
        return osType == WINDOWS_VISTA;
    }

    public static final boolean isJava5OrLater() {
        return javaVersion >= 5;
    }

    public static final boolean isJava7OrLater() {
        return javaVersion >= 7;
    }

    public static final boolean isJava8OrLater() {
        return javaVersion >= 8;
    }

}
