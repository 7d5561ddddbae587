/*
 * Lets the user browse the local disk as a table. load is the single place that fills the shared
 * row list: it puts the parent entry in row 0, leaves out hidden files unless shown, sorts,
 * refreshes the table model, selects the requested files, refills the path combo and updates
 * actions and status. A double click, the path combo, going up and reloading all lead to load. The
 * inner table model and the renderer read the same rows list. They also share the sort column and
 * direction that sortBy changes. Renaming goes from the name editor through setValueAt into
 * rename; deleting hands entries to the queue.
 */
package unnamed;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

import resources.bundle.StringUtil;

/**
 * The local pane of the main window: browses the local disk, starting in the user's home folder.
 * Row 0 of the table is the parent entry ".."; folders come before files.
 */
public class LocalDirectoryPanel extends BaseDirectoryPanel implements FileOperationTarget {
    /**
     * Column 0 is the name, 1 the size and 2 the date. The names are translated when shown.
     */
    private static final String[] COLUMNS = { "Name", "Size", "Date" };

    /** The rows of the table; row 0 is the parent folder, null at a root. */
    private final List<FileEntry> rows = new ArrayList<FileEntry>();
    /**
     * This is null only until the first folder has loaded; load treats a failure at that point
     * differently.
     */
    private File currentDirectory;
    private boolean showHidden = false;
    /**
     * The sort key column, 0 to 2, which sortRows and the header arrows both read.
     */
    private int sortColumn = 0;
    private boolean ascending = true;
    /**
     * True while load replaces the combo's model and text, so the combo listener ignores the
     * events this fires.
     */
    private boolean updatingCombo = false;
    private final ListingModel model = new ListingModel();

    /**
     * Bound to the Delete key. Nothing happens if nothing is selected; otherwise the user confirms
     * first and the deletion goes through the queue.
     */
    private final Action deleteAction = action("Delete", KeyEvent.VK_DELETE, 0, () -> {
        if (!getSelectedFiles().isEmpty() && JOptionPane.showConfirmDialog(this, StringUtil.tran("Delete the selected item(s)?"),
                StringUtil.tran("Delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            deleteSelection();
    });

    public LocalDirectoryPanel() {
        directoryCombo = new JComboBox<Object>();
        directoryCombo.setEditable(true);
        // a folder picked from the list, or a path typed and ended with Enter
        directoryCombo.addActionListener(e -> {
            Object item = directoryCombo.getSelectedItem();
            // Picking the current folder again does nothing. A String item counts only when the
            // edit ended with Enter, so typing alone never navigates.
            if (!updatingCombo && item != null && !item.equals(currentDirectory)
                    && (item instanceof File || "comboBoxEdited".equals(e.getActionCommand())))
                navigateToName(item.toString());
        });
        table = createTable();
        buildLayout();
        // The path is made absolute so that getRoot is not null when the home folder is missing
        // and the root of its path is shown instead.
        File home = new File(System.getProperty("user.home")).getAbsoluteFile();
        setDirectory(home.isDirectory() ? home : home.toPath().getRoot().toFile());
    }

    private FileTable createTable() {
        // The table shares the base class's selection model, so getSelectedFiles and select work
        // on the same rows.
        FileTable t = new FileTable(model);
        t.setSelectionModel(selectionModel);
        t.setShowGrid(false);
        t.setFillsViewportHeight(true);
        // Typing does not start a rename, and the table itself ends an edit when it loses focus,
        // which is why the name editor gets no focus listener.
        t.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        t.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        t.setDefaultRenderer(Object.class, new Renderer());
        // a click selects a row and a double click opens it; F2 starts the rename
        nameEditor = new FileNameEditor(t, null);
        t.getColumnModel().getColumn(0).setCellEditor(nameEditor);
        // Each action's accelerator key is mapped to its name, and the name to the action, while
        // the table has the focus.
        for (Action a : new Action[] { getGoUpAction(), getOpenAction(), deleteAction }) {
            t.getInputMap(JComponent.WHEN_FOCUSED).put((KeyStroke) a.getValue(Action.ACCELERATOR_KEY),
                    a.getValue(Action.NAME));
            t.getActionMap().put(a.getValue(Action.NAME), a);
        }
        t.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = t.rowAtPoint(e.getPoint());
                // Only a left double click on a real row opens it; row 0 opens the parent folder.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && row >= 0)
                    activateRow(row);
            }
        });
        t.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click outside every column gives -1 and is ignored.
                int column = t.convertColumnIndexToModel(t.columnAtPoint(e.getPoint()));
                if (column >= 0)
                    sortBy(column);
            }
        });
        selectionModel.addListSelectionListener(e -> {
            // Only the last event of a selection gesture updates the status line.
            if (!e.getValueIsAdjusting())
                updateStatus();
        });
        return t;
    }

    /** Shows the given folder. */
    public void setDirectory(File dir) {
        // Nothing is selected after the load.
        load(dir.getAbsoluteFile(), new ArrayList<File>());
    }

    /** The folder shown. */
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public FileEntry getCurrentFile() {
        return FileEntry.fromFile(currentDirectory);
    }

    /** Shows the folder, such as the local folder mapped to a site's folder. */
    public void navigateTo(FileEntry dir) {
        setDirectory(dir.getFile());
    }

    /** The selected files and folders, without the parent entry. */
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<File>();
        // Row 0, the parent entry, is never returned, and any index beyond the rows is skipped.
        for (int row : table.getSelectedRows())
            if (row > 0 && row < rows.size())
                files.add(fileOf(rows.get(row)));
        return files;
    }

    public Action getDeleteAction() {
        return deleteAction;
    }

    @Override
    public boolean isRemoteView() {
        return false;
    }

    /** Lists the folder and selects the given files; a folder that cannot be listed is not entered. */
    private void load(File dir, Collection<File> select) {
        List<FileEntry> list = new ArrayList<FileEntry>();
        try {
            // If the listing fails, the list stays empty.
            list = FileEntry.fromFile(dir).listFiles();
        } catch (IOException e) {
            Toolkit.getDefaultToolkit().beep();
            statusLabel.setText(e.getMessage());
            // Once a folder is shown, a failed listing keeps that folder and only shows the error.
            if (currentDirectory != null)
                return; // else the start folder shows empty
        }
        // A rename in progress is cancelled before the rows change; otherwise its text could be
        // written into a row of the new listing.
        if (table.isEditing())
            table.getCellEditor().cancelCellEditing();
        currentDirectory = dir;
        rows.clear();
        // A root has no parent, so row 0 holds null there. The model and renderer handle row 0
        // without reading the entry.
        rows.add(dir.getParentFile() == null ? null : FileEntry.fromFile(dir.getParentFile()));
        for (FileEntry entry : list)
            if (showHidden || !fileOf(entry).isHidden())
                rows.add(entry);
        // The rows are sorted before the change is fired, and the selection is set afterwards,
        // because its indexes refer to the new order.
        sortRows();
        model.fireTableDataChanged();
        select(select);
        updatingCombo = true;
        // The combo lists the folder and then each of its ancestors up to the root; for example
        // /a/b gives /a/b, /a and /.
        DefaultComboBoxModel<Object> folders = new DefaultComboBoxModel<Object>();
        for (File f = dir; f != null; f = f.getParentFile())
            folders.addElement(f);
        directoryCombo.setModel(folders);
        directoryCombo.getEditor().setItem(dir);
        updatingCombo = false;
        getGoUpAction().setEnabled(getGoUpAction().isEnabled());
        // Creating a folder is enabled only where the current folder can be written.
        getCreateFolderAction().setEnabled(dir.canWrite());
        updateStatus();
    }

    private void sortRows() {
        // Column 1 sorts by size, column 2 by date, and any other column by name, ignoring case.
        Comparator<FileEntry> order = sortColumn == 1 ? Comparator.comparingLong(FileEntry::getSize)
                : sortColumn == 2 ? Comparator.comparing(FileEntry::getLastModified)
                : Comparator.comparing(FileEntry::getName, String.CASE_INSENSITIVE_ORDER);
        // Equal keys fall back to the case-sensitive name, so the order is the same from one load
        // to the next.
        order = order.thenComparing(FileEntry::getName);
        // Only rows 1 and up are sorted, so the parent stays first. Folders always come before
        // files, because reversing applies only to the inner order; descending by size puts b (20
        // bytes) before a (10 bytes), still below every folder.
        rows.subList(1, rows.size()).sort(Comparator.comparing((FileEntry e) -> !e.isDirectory())
                .thenComparing(ascending ? order : order.reversed()));
    }

    /** Sorts by the column, or reverses the order when it is already the sort column. */
    void sortBy(int column) {
        // Clicking the sort column flips the direction; clicking another column starts ascending.
        // With column 1 ascending, clicking 1 gives descending, and clicking 2 then gives
        // ascending.
        ascending = column != sortColumn || !ascending;
        sortColumn = column;
        // The selection is kept as files, not row indexes, because sorting moves the rows.
        List<File> selected = getSelectedFiles();
        sortRows();
        model.fireTableDataChanged();
        select(selected);
        // The header values are set again so the arrow moves to the new sort column and direction.
        for (int i = 0; i < COLUMNS.length; i++)
            getTableColumnModel().getColumn(i).setHeaderValue(model.getColumnName(i));
        table.getTableHeader().repaint();
    }

    private void select(Collection<File> files) {
        selectionModel.clearSelection();
        for (int i = 1; i < rows.size(); i++) {
            if (files.contains(fileOf(rows.get(i)))) {
                // The view scrolls only to the first match, which is the row added while the
                // selection is still empty.
                if (selectionModel.isSelectionEmpty())
                    table.scrollRectToVisible(table.getCellRect(i, 0, true));
                selectionModel.addSelectionInterval(i, i);
            }
        }
    }

    private static File fileOf(FileEntry entry) {
        return new File(entry.getPath());
    }

    @Override
    public void activateRow(int row) {
        // Going up selects the folder just left; leaving /a/b shows /a with b selected.
        if (row == 0 && hasParent())
            load(currentDirectory.getParentFile(), List.of(currentDirectory));
        else if (row > 0 && row < rows.size() && rows.get(row).isDirectory())
            setDirectory(fileOf(rows.get(row)));
    }

    @Override
    protected void goUp() {
        // Backspace in a text field edits the text
        if (!(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof JTextComponent))
            activateRow(0);
    }

    @Override
    protected boolean hasParent() {
        // This is false at a root and before the first folder has loaded.
        return currentDirectory != null && currentDirectory.getParentFile() != null;
    }

    @Override
    protected void navigateToName(String name) {
        File dir = null;
        try {
            // Relative names resolve against the current folder and absolute names replace it, and
            // ".." steps are removed, so "../x" typed in /a/b gives /a/x.
            dir = currentDirectory.toPath().resolve(name.trim()).normalize().toFile();
        } catch (InvalidPathException e) {
            // refused below
        }
        // Only an existing folder is entered. An invalid path leaves dir null and takes the error
        // path.
        if (dir != null && dir.isDirectory()) {
            setDirectory(dir);
            return;
        }
        Toolkit.getDefaultToolkit().beep();
        statusLabel.setText(StringUtil.tran("Not a folder") + ": " + name.trim());
        // After an error the combo shows the current folder's path again instead of the text that
        // was typed.
        directoryCombo.getEditor().setItem(currentDirectory);
    }

    @Override
    protected void reloadListing() {
        File dir = currentDirectory;
        // If the current folder was removed, the view climbs to the nearest ancestor that still
        // exists, keeping the selection as files.
        while (dir.getParentFile() != null && !dir.isDirectory())
            dir = dir.getParentFile();
        load(dir, getSelectedFiles());
    }

    @Override
    protected void setShowHidden(boolean show) {
        // The field is set before reloading, since load reads it to hide or keep hidden files.
        showHidden = show;
        super.setShowHidden(show);
        reloadListing();
    }

    @Override
    protected void createDirectory() {
        String name = JOptionPane.showInputDialog(this, StringUtil.tran("New folder name") + ":");
        // Cancelling the dialog returns null, and a blank name does nothing.
        if (name != null && !name.trim().isEmpty()) {
            try {
                makeDirectory(name);
            } catch (IOException | InvalidPathException e) {
                showError(StringUtil.tran("Cannot create the folder") + " " + name.trim(), e);
            }
        }
        table.requestFocusInWindow();
    }

    /** Makes the folder in the current one and selects it. */
    File makeDirectory(String name) throws IOException {
        // The call fails if the name already exists. On success the folder is listed again with
        // the new folder selected.
        File dir = Files.createDirectory(child(name).toPath()).toFile();
        load(currentDirectory, List.of(dir));
        return dir;
    }

    /** Renames the entry of the row; on failure the error is shown and the old name stays. */
    private void rename(int row, String name) {
        File from = fileOf(rows.get(row));
        try {
            // The move fails when the target exists. On success only this row is replaced, so it
            // keeps its place until the next sort or reload.
            File to = Files.move(from.toPath(), child(name).toPath()).toFile();
            rows.set(row, FileEntry.fromFile(to));
            model.fireTableRowsUpdated(row, row);
        } catch (IOException | InvalidPathException e) {
            showError(StringUtil.tran("Cannot rename") + " " + from.getName(), e);
        }
    }

    /** The file of that name in the current folder; a name that is no single file name is refused. */
    private File child(String name) throws IOException {
        String n = name.trim();
        // Empty, ".", ".." and any name containing a separator are refused; "a/b" fails, while "
        // new " becomes "new".
        if (n.isEmpty() || n.equals(".") || n.equals("..") || n.indexOf('/') >= 0 || n.indexOf(File.separatorChar) >= 0)
            throw new IOException(StringUtil.tran("invalid name"));
        return new File(currentDirectory, n);
    }

    private void showError(String what, Exception e) {
        // A name clash is shown as a plain message instead of the exception text.
        String message = what + ": " + (e instanceof FileAlreadyExistsException ? StringUtil.tran("the name is taken") : e.getMessage());
        statusLabel.setText(message);
        // later, so that a rename's editor has closed on the old name first
        if (!GraphicsEnvironment.isHeadless())
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, message, StringUtil.tran("Error"),
                    JOptionPane.ERROR_MESSAGE));
    }

    /** Puts a delete item for each selected entry into the queue and starts it. */
    void deleteSelection() {
        List<FileEntry> entries = new ArrayList<FileEntry>();
        for (File f : getSelectedFiles())
            entries.add(FileEntry.fromFile(f));
        deleteThroughQueue(entries);
    }

    @Override
    public void updateStatus() {
        int folders = 0;
        for (int i = 1; i < rows.size(); i++)
            if (rows.get(i).isDirectory())
                folders++;
        int selected = getSelectedFiles().size();
        // The parent row is not counted; five rows with one folder give 1 folder and 3 files.
        statusLabel.setText(StringUtil.format("{0} folder(s), {1} file(s)", new Object[] { folders, rows.size() - 1 - folders })
                + (selected > 0 ? ", " + StringUtil.format("{0} selected", new Object[] { selected }) : ""));
    }

    private final class ListingModel extends AbstractTableModel {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            // The sort column's name ends with an up arrow when ascending and a down arrow when
            // descending.
            return StringUtil.tran(COLUMNS[column]) + (column != sortColumn ? "" : ascending ? " \u25b2" : " \u25bc");
        }

        @Override
        public Object getValueAt(int row, int column) {
            FileEntry entry = rows.get(row);
            // Row 0 shows only ".." in the name column.
            if (row == 0)
                return column == 0 ? ".." : null;
            // A folder's size is null, so its size cell is blank.
            return column == 0 ? entry.getName() : column == 2 ? entry.getLastModified()
                    : entry.isDirectory() ? null : entry.getSize();
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return row > 0 && column == 0;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // The editor's text is applied only to an editable name cell, through rename.
            if (value != null && isCellEditable(row, column))
                rename(row, value.toString());
        }
    }

    /** Folder and file icons in the name column, sizes with digit grouping, dates with the time. */
    private final class Renderer extends DefaultTableCellRenderer {
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        @Override
        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus,
                int row, int column) {
            // Sizes get digit grouping in the default locale, for example 1234567 as 1,234,567;
            // dates show minutes.
            Object text = value instanceof Date ? dateFormat.format((Date) value)
                    : value instanceof Long ? String.format("%,d", value) : value;
            super.getTableCellRendererComponent(t, text, selected, focus, row, column);
            setHorizontalAlignment(column == 1 ? RIGHT : LEFT);
            // Icons appear only in the name column. Row 0 gets the folder icon without reading its
            // entry, which may be null.
            setIcon(column != 0 ? null
                    : UIManager.getIcon(row == 0 || rows.get(row).isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon"));
            return this;
        }
    }
}
