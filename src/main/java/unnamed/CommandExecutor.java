package unnamed;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Opens pages in the desktop's browser and places dialogs.
 */
public final class CommandExecutor {

    private CommandExecutor() {
    }

    /** Centres the dialog over its owner. */
    public static void register(JFrame owner, JDialog dialog) {
        WindowUtil.centerOn(owner, dialog);
    }

    public static void placeRelativeTo(JFrame owner, JDialog dialog) {
        register(owner, dialog);
    }

    /** A dialog given no owner keeps the place it set itself. */
    public static void register(JDialog dialog) {
    }

    /** Opens the page; where no browser can be started, the failure is logged. */
    public static void execute(String url) {
        Browser.open(url);
    }

    public static void openHelp(String url) {
        execute(url);
    }
}
