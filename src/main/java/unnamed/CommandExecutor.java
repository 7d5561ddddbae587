package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens pages in the desktop's browser, places dialogs and runs outside programs.
 */
public final class CommandExecutor {
    private static Log log = LogFactory.getLog(CommandExecutor.class);

    /** A word of a command: text in double quotes or without spaces. */
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private CommandExecutor() {
    }

    /** Centres the dialog over its owner. */
    public static void placeRelativeTo(JFrame owner, JDialog dialog) {
        WindowUtil.centerOn(owner, dialog);
    }

    /** A dialog given no owner keeps the place it set itself. */
    public static void register(JDialog dialog) {
    }

    /** Opens the page; where no browser can be started, the failure is logged. */
    public static void openHelp(String url) {
        Browser.open(url);
    }

    /** Starts the program with the option, whose %file stands for the items. */
    public static boolean execute(String program, String option, File tmpBat, FileEntry[] items) {
        return executeCommand(option == null ? program : program + " " + option, tmpBat, items);
    }

    /** The template with the placeholder replaced by the value; null for no template. */
    public static String fillTemplate(String template, String placeholder, String value) {
        return template == null ? null : template.replace(placeholder, value);
    }

    /**
     * Starts the command, a program and its arguments, without waiting for it. A word holding
     * %file gives one argument for each item, with %file replaced by the item's path. tmpBat is
     * not used: the command runs without a script. False, with the cause logged, when there is no
     * command or it cannot be started.
     */
    public static boolean executeCommand(String command, File tmpBat, FileEntry[] items) {
        List<String> args = new ArrayList<String>();
        for (Matcher m = WORD.matcher(command == null ? "" : command); m.find();) {
            String word = m.group(1) != null ? m.group(1) : m.group(2);
            if (word.contains("%file") && items != null) {
                for (FileEntry item : items)
                    args.add(word.replace("%file", item.getPath()));
            } else {
                args.add(word);
            }
        }
        if (args.isEmpty()) {
            log.error("No program to open " + (items == null ? "" : Arrays.toString(items)) + " with on this desktop");
            return false;
        }
        try {
            new ProcessBuilder(args).inheritIO().start();
            return true;
        } catch (IOException e) {
            log.warn("Cannot run " + args + ": " + e.getMessage());
            return false;
        }
    }
}
