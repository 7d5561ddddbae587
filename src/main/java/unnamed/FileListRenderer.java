/*
 * Turns each cell value into display text before the default table renderer draws it, then sets
 * the alignment and the icon. File entries show their name, except that the entry in row 0 shows
 * "..". Dates use the minute pattern, Long values get digit grouping, and other values pass
 * through unchanged.
 */
package unnamed;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a remote pane's rows: ".." for the parent, names with a folder or file icon, sizes with
 * digit grouping, dates with the time.
 */
public class FileListRenderer extends DefaultTableCellRenderer {
    /**
     * Kept in a field so the pattern is parsed once per renderer rather than once per cell.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public FileListRenderer(RemoteDirectoryPanel panel, boolean icons) {
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
            int row, int column) {
        // For example, a Long of 1234567 shows as "1,234,567" in an English locale, and the entry
        // in row 0 shows as ".." whatever its name.
        Object text = value instanceof FileEntry ? (row == 0 ? ".." : ((FileEntry) value).getName())
            : value instanceof Date ? dateFormat.format((Date) value)
            : value instanceof Long ? String.format("%,d", value) : value;
        super.getTableCellRendererComponent(table, text, selected, focus, row, column);
        // Column 1 is right aligned and every other column is left aligned.
        setHorizontalAlignment(column == 1 ? RIGHT : LEFT);
        // Row 0 always gets the folder icon. Cells that hold no entry get a null icon so they drop
        // the icon set for an earlier cell, because the same renderer draws every cell.
        setIcon(value instanceof FileEntry ? UIManager.getIcon(row == 0 || ((FileEntry) value).isDirectory()
            ? "FileView.directoryIcon" : "FileView.fileIcon") : null);
        return this;
    }
}
