package unnamed;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The listing of a remote pane: lists folders of the site in the background (ListingCommand),
 * keeps the entries, and gives the table its rows: the parent folder first, then the entries
 * that the hidden-file setting and the filters let through, in the comparator's order.
 */
public class RemoteListingModel implements PropertyChangeListener {
    private static Log log = LogFactory.getLog(RemoteListingModel.class);

    private final RemoteDirectoryPanel panel;
    private final FileComparator comparator;
    private Comparator<FileEntry> order;
    private List<FileEntry> listed = new ArrayList<FileEntry>();
    /** What the table shows; row 0 is the parent folder (the folder itself at the root). */
    final List<FileEntry> rows = new ArrayList<FileEntry>();
    private RemoteFile directory = null;
    private ListingCommand active = null;
    private FileTableModel tableModel = null;
    private boolean showHidden = false;
    private List include = null;
    private NameFilter nameFilter = null;
    private ViewFilter viewFilter = null;

    public RemoteListingModel(RemoteDirectoryPanel panel, Comparator comparator) {
        this.panel = panel;
        this.comparator = comparator instanceof FileComparator ? (FileComparator) comparator : new FileComparator();
        order = this.comparator;
    }

    void setTableModel(FileTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public boolean isBusy() {
        return active != null;
    }

    public ListingCommand getActiveCommand() {
        return active;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void clear() {
        directory = null;
        listed = new ArrayList<FileEntry>();
        show();
    }

    /** Lists the folder in the background; the pane changes to it when the listing is in. */
    public void loadDirectory(RemoteFile dir) {
        cancel();
        active = new ListingCommand(this, dir, panel);
        panel.statusLabel.setText(StringUtil.tran("Listing") + " " + dir.getPath() + "...");
        active.start();
    }

    public void setDirectory(RemoteFile dir, boolean fetch) {
        loadDirectory(dir);
    }

    /** The listing of a command is in: shown unless the command was cancelled or replaced. */
    void listed(ListingCommand command, RemoteFile dir, List<FileEntry> files, Exception error) {
        if (command != active)
            return;
        active = null;
        if (error != null) {
            log.error("Listing " + dir.getPath() + " failed: " + error, error);
            panel.statusLabel.setText(error.getMessage());
            JOptionPane.showMessageDialog(panel, error.getMessage(), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        dir.setType((short) 2);
        directory = dir;
        listed = files;
        panel.setConnected(true);
        show();
        panel.changeDirectory(dir, true);
        select(panel.takePendingDirectory());
        updateStatus();
    }

    /** The rows from the entries, keeping the selected entries selected. */
    private void show() {
        List<FileEntry> selected = new ArrayList<FileEntry>();
        if (tableModel != null)
            for (int row : panel.table.getSelectedRows())
                selected.add(rows.get(row));
        rows.clear();
        if (directory != null) {
            rows.add(directory.getParentFile() == null ? directory : directory.getParentFile());
            List<FileEntry> shown = new ArrayList<FileEntry>();
            for (FileEntry f : listed)
                if ((showHidden || !f.getName().startsWith(".")) && (include == null || include.contains(f))
                        && (nameFilter == null || nameFilter.accept(f.getName())) && (viewFilter == null || viewFilter.accept(f)))
                    shown.add(f);
            shown.sort(order);
            rows.addAll(shown);
        }
        if (tableModel != null) {
            tableModel.fireTableDataChanged();
            for (FileEntry f : selected)
                select(f);
        }
    }

    private void select(FileEntry f) {
        int row = rows.indexOf(f);
        if (f != null && row > 0) {
            panel.table.addRowSelectionInterval(row, row);
            WindowUtil.scrollToRow(panel.table, row);
        }
    }

    /** Sorts by the column (0 name, 1 size, 2 date). */
    void sort(int column, boolean ascending) {
        comparator.sortColumn = column;
        comparator.sortOrder = ascending;
        order = comparator;
        show();
    }

    /** Selection rebuilt by the pane: the status counts it. */
    public void updateSelection(boolean update) {
        if (update)
            updateStatus();
    }

    /** Makes the folder, or the bucket in the configured location, then lists again with it selected. */
    public void createDirectory(RemoteFile sub, BucketConfig config) {
        try {
            if (config == null) {
                sub.mkdirs();
            } else {
                String code = config.location;
                for (String[] location : S3Locations.LOCATIONS)
                    if (location[0].equals(config.location))
                        code = location[1];
                sub.createBucket(code);
            }
            panel.setPendingDirectory(sub);
            reload();
        } catch (Exception e) {
            failed(StringUtil.tran("Cannot create") + " " + sub.getPath(), e);
        }
    }

    /** Renames the entry in place, then lists again with the renamed entry selected. */
    void rename(RemoteFile entry, String name) {
        if (name.trim().isEmpty() || name.trim().equals(entry.getName()))
            return;
        try {
            panel.setPendingDirectory(entry.renameTo(name.trim()));
            reload();
        } catch (Exception e) {
            failed(StringUtil.tran("Cannot rename") + " " + entry.getPath(), e);
        }
    }

    private void failed(String what, Exception e) {
        log.error(what + ": " + e, e);
        JOptionPane.showMessageDialog(panel, what + ": " + e.getMessage(), StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
    }

    public void reload() {
        if (directory != null)
            loadDirectory(directory);
    }

    public void refreshAll() {
        reload();
    }

    /** Drops the running listing; the pane keeps what it shows. */
    public void cancel() {
        if (active != null) {
            active.setTarget(null);
            active = null;
            panel.statusLabel.setText(StringUtil.tran("Listing cancelled"));
        }
    }

    public void setShowHidden(boolean show) {
        showHidden = show;
        show();
    }

    /** Shows only the entries of the list (all for null), in the sorter's order. */
    public void applyFilter(List list, FileSorter sorter, boolean update) {
        include = list;
        order = sorter != null ? sorter : comparator;
        if (update)
            show();
    }

    /** Shows the entries the view filter lets through. */
    public void applyViewState(List includeList, Map replaceMappings, Map localReplaceMappings, ViewFilter filter,
            boolean recursive, boolean simple) {
        include = includeList;
        viewFilter = filter;
        show();
    }

    /** Shows the entries whose names the filter, or else the pattern (a regex, or * and ?), accepts. */
    public void applyFileFilter(final String pattern, NameFilter filter, final boolean regex) {
        nameFilter = filter != null || pattern == null || pattern.isEmpty() ? filter
            : name -> name.matches(regex ? pattern : pattern.replace(".", "\\.").replace("*", ".*").replace("?", "."));
        show();
    }

    /** Ends the pane's use of the site: the idle connections are closed and the listing emptied. */
    public void disconnect(RemoteDirectoryPanel pane, RemoteFile dir) {
        cancel();
        if (dir != null)
            IOConnect.closeIdle(dir.getSite());
        clear();
    }

    /** Folder changes made elsewhere are listed; those of this model are shown already. */
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if ("directoryChanged".equals(e.getPropertyName()) && e.getNewValue() != null && !e.getNewValue().equals(directory))
            loadDirectory((RemoteFile) e.getNewValue());
    }

    public long getFolderCount() {
        long n = 0;
        for (int i = 1; i < rows.size(); i++)
            if (rows.get(i).isDirectory())
                n++;
        return n;
    }

    public long getFileCount() {
        return Math.max(0, rows.size() - 1) - getFolderCount();
    }

    public long getTotalSize() {
        long n = 0;
        for (int i = 1; i < rows.size(); i++)
            n += rows.get(i).isDirectory() ? 0 : rows.get(i).getSize();
        return n;
    }

    /** Writes the counts into the pane's status line. */
    public void updateStatus() {
        panel.createTableModelListener().tableChanged(null);
    }
}
