/*
 * Shows a remote pane's listing as a table without holding rows of its own. Every call reads the
 * list kept by the pane's listing model, so the table, the row list and the listing model all see
 * the same entries. Row 0 is the parent folder and shows only its name cell. A finished edit of a
 * name cell is passed to the listing model as a rename.
 */
package unnamed;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.table.AbstractTableModel;

import resources.bundle.StringUtil;

/**
 * The rows of a remote pane's listing as a table: name, size and date; row 0 is the parent
 * folder. The name cell is edited to rename the entry.
 */
public class FileTableModel extends AbstractTableModel {
    private static final String[] COLUMNS = { "Name", "Size", "Date" };

    private final RemoteDirectoryPanel panel;
    /**
     * While this is true no cell can be edited, so a rename cannot start with several rows
     * selected.
     */
    private boolean multipleSelection = false;

    /** The same rows as a list, for the pane's row list. */
    public final ListModel listModel = new AbstractListModel() {
        @Override
        public int getSize() {
            return getRowCount();
        }

        @Override
        public Object getElementAt(int index) {
            return getValueAt(index, 0);
        }
    };

    public FileTableModel(RemoteDirectoryPanel panel) {
        this.panel = panel;
        // The model hands itself to the listing model first and then adds the pane's listener, so
        // the pane hears of every change made to the table.
        panel.getListingModel().setTableModel(this);
        addTableModelListener(panel.createTableModelListener());
    }

    private List<FileEntry> rows() {
        // The list is read on each call and never copied, so row counts and values always match
        // the current listing.
        return panel.getListingModel().rows;
    }

    public void setMultipleSelection(boolean multiple) {
        multipleSelection = multiple;
    }

    @Override
    public int getRowCount() {
        return rows().size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return StringUtil.tran(COLUMNS[column]);
    }

    @Override
    public Object getValueAt(int row, int column) {
        FileEntry entry = rows().get(row);
        if (column == 0)
            return entry;
        // The parent row has no size or date, so columns 1 and 2 stay blank there.
        if (row == 0)
            return null;
        // Folders show no size. The date comes from getLastModified, which is null when the server
        // sent no timestamp.
        return column == 2 ? entry.getLastModified() : entry.isDirectory() ? null : entry.getSize();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return row > 0 && column == 0 && !multipleSelection;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // A null value or a cell that cannot be edited is ignored; the cast requires the row to be
        // a RemoteFile.
        if (value != null && isCellEditable(row, column))
            panel.getListingModel().rename((RemoteFile) rows().get(row), value.toString());
    }
}
