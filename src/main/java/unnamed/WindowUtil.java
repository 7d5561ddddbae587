package unnamed;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JTable;

/**
 * Placement of windows, table scrolling and size text.
 */
public final class WindowUtil {
    private WindowUtil() {
    }

    /** Centres the dialog over the owner, or on the screen when there is none. */
    public static void centerOn(Component owner, Window dialog) {
        dialog.setLocationRelativeTo(owner);
    }

    public static void placeRelativeTo(Component owner, Window dialog) {
        centerOn(owner, dialog);
    }

    public static void scrollToRow(JTable table, int row) {
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }

    /** A size in bytes as text: "0 B", "1.2 KB", "3.4 MB", "1.0 GB". */
    public static String formatSize(long size) {
        int unit = size < 1024 ? 0 : (63 - Long.numberOfLeadingZeros(size)) / 10;
        return unit == 0 ? size + " B"
            : String.format("%.1f %cB", size / Math.pow(1024, unit), " KMGTPE".charAt(unit));
    }
}
