/*
 * Shows a remote directory listing as a Swing panel: a file table backed by RemoteListingModel, an
 * editable directory combo, and a placeholder view swapped in while no listing is shown.
 * Navigation goes through setDirectory, which shows a directory straight away when not connected
 * and otherwise asks the listing model to load it. changeDirectory and onDirectoryChanged record
 * the new current directory and refresh the combo, actions, counts and status bar. The panel can
 * be bundled to a QueueExecutor, which changes how disconnect behaves. Helper listeners in this
 * package read and write its package-private fields such as table, rowList, listingModel and the
 * counters.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class RemoteDirectoryPanel extends BaseDirectoryPanel implements
        FileOperationTarget {
    static Log LOG = LogFactory.getLog(RemoteDirectoryPanel.class);

    /**
     * True while the panel is bound to a queue executor. TableChangeListener appends a thread tag
     * to the status text while it is set.
     */
    boolean bundled = false;

    /**
     * Executor handed to bundle. unbundle(false) clears it again.
     */
    private QueueExecutor bundleExecutor = null;

    /**
     * Shown in the centre instead of the table scroll pane after a disconnect, or when the start
     * directory is missing or unavailable.
     */
    private PlaceholderView placeholderView = null;

    private PropertyChangeListener propertyListener = null;

    JList rowList;

    RemoteListingModel listingModel = null;

    /**
     * These five counters mirror the listing model. TableChangeListener refreshes all of them on
     * each table change, and onDirectoryChanged refreshes the folder and file counts.
     */
    long folderCount = 0l;

    long fileCount = 0l;

    long selectedCount = 0l;

    long selectedSize = 0l;

    long totalSize = 0l;

    /**
     * Directory the panel treats as current. It is null before any directory is shown and after
     * setDirectory(null).
     */
    RemoteFile currentDirectory = null;

    /**
     * Start directory given to the constructor when it was available. Only the constructor assigns
     * it.
     */
    private RemoteFile initialDirectory = null;

    /**
     * One-shot memo. openParentDirectory stores here the child directory being left, and
     * takePendingDirectory hands it out once.
     */
    private RemoteFile pendingDirectory = null;

    DirectoryComboModel directoryComboModel;

    private FocusListener focusListener;

    public final RemoteListingModel getListingModel() {
        return this.listingModel;
    }

    public final void setPendingDirectory(RemoteFile directory) {
        this.pendingDirectory = directory;
    }

    /**
     * Returns the pending directory and clears it, so a second call returns null until the
     * directory is set again.
     */
    public final RemoteFile takePendingDirectory() {
        RemoteFile directory = this.pendingDirectory;
        this.pendingDirectory = null;
        return directory;
    }

    @Override
    public final boolean isBundled() {
        return this.bundled;
    }

    /**
     * Try to bundle this directory listing with the specified queue executor.
     *
     * @return true if the listing has been bundled, false otherwise.
     */
    public final boolean bundle(QueueExecutor executor) {
        // Both refusal cases, already bundled or the listing model busy, return false without
        // changing anything.
        if (this.bundled) {
            LOG.debug("already bundled");
            return false;
        }
        if (this.listingModel.isBusy()) {
            return false;
        }
        // Detach any active listing command from its target before the executor takes the panel
        // over.
        ListingCommand cmd = this.listingModel.getActiveCommand();
        if (cmd != null) {
            cmd.setTarget(null);
        }
        this.bundleExecutor = executor;
        this.bundled = true;
        // Refresh the navigator's actions for this panel now that the bundled flag is set.
        AppContext2.getInstance().getNavigator().updateActions(this);
        return true;
    }

    /**
     * Try to unbundle this directory listing from the related queue. If
     * doExecuting is set, the bundled executor performs the release itself.
     */
    public synchronized final void unbundle(boolean doExecuting) {
        // Calling this when not bundled only logs a warning.
        if (!this.bundled) {
            LOG.warn("Try to unbundle but already unbundeled.");
            return;
        }
        // With doExecuting, the executor's releaseBundle does the work. This call leaves bundled
        // and bundleExecutor untouched and returns.
        if (doExecuting) {
            if (this.bundleExecutor != null) {
                this.bundleExecutor.releaseBundle();
            } else {
                LOG.warn("The bundled Queue Executor is null!");
            }
            return;
        }
        // Direct release: clear the flag, post a message to this panel's queue numbering the
        // executor from 1 (index 0 prints thread 1), drop the executor and mark the panel
        // disconnected.
        this.bundled = false;
        TaskQueue queue = AppContext2.getInstance().getQueueFor(this);
        queue.addMessage("Unbundled from the Queue transfer thread "
                + (this.bundleExecutor.getIndex() + 1));
        this.bundleExecutor = null;
        setConnected(false);
        AppContext2.getInstance().getNavigator().updateActions(this);
    }

    // Remembers the current directory and moves to its parent
    private void openParentDirectory() {
        // Store the directory being left before navigating, so it can be taken back later through
        // takePendingDirectory.
        this.pendingDirectory = this.currentDirectory;
        setDirectory(this.currentDirectory.getParentFile());
    }

    @Override
    public final FileEntry getCurrentFile() {
        return this.currentDirectory;
    }

    public final RemoteFile getInitialDirectory() {
        return this.initialDirectory;
    }

    @Override
    protected final void navigateToName(String name) {
        // Resolves the name against the current directory. Does nothing when no directory is
        // current.
        if (this.currentDirectory != null) {
            setDirectory(RemoteFile.resolve(this.currentDirectory, name));
        }
    }

    public final void setDirectory(RemoteFile dir) {
        // A null directory empties the listing and clears the current directory.
        if (dir == null) {
            this.listingModel.clear();
            this.currentDirectory = null;
            return;
        } else if (!isConnected()) {
            // load the directory directly
            this.currentDirectory = dir;
            // Passing true as isLocalFile makes showDirectory hand false to the listing model and
            // skip the local-path mirroring.
            showDirectory(dir, true);
            return;
        }
        LOG.info("Set current directory:"
                + (dir == null ? "NULL" : dir.getPath()));
        // The directory is being set explicitly, so the combo editor's outdated mark is cleared.
        if (this.directoryCombo != null
                && this.directoryCombo.getEditor() instanceof DirectoryComboEditor) {
            ((DirectoryComboEditor) this.directoryCombo.getEditor()).setOutdated(false);
        }
        // Reselecting the current directory loads nothing. This check comes after the outdated
        // reset, so the mark is still cleared.
        if (dir.equals(this.currentDirectory)) {
            return;
        }
        // reset the search text
        setSearchText("");
        // History records the move from the old directory, which may be null, to the new one
        // before the listing model loads it.
        recordHistory(this.currentDirectory, dir);
        this.listingModel.loadDirectory(dir);
    }

    /**
     * Swaps the table scroll pane and the navigation bar out for the placeholder view.
     * showDirectory reverses this swap.
     */
    private void showPlaceholder() {
        remove(this.tableScrollPane);
        this.navigationBar.setVisible(false);
        add(this.placeholderView, BorderLayout.CENTER);
    }

    @Override
    public final void showDirectory(RemoteFile directory,
            boolean isLocalFile) {
        // A missing or unavailable directory leaves the view unchanged.
        if (directory == null || !directory.isAvailable()) {
            return;
        }
        // Scan the panel's children to see whether the table is already shown. If the placeholder
        // is up instead, swap the table back in.
        final Component[] children = getComponents();
        boolean tableShown = false;
        for (int i = 0; i < children.length; i++) {
            final Component child = children[i];
            if (this.tableScrollPane == child) {
                tableShown = true;
                break;
            }
        }
        if (!tableShown) {
            remove(this.placeholderView);
            add(this.tableScrollPane, BorderLayout.CENTER);
            this.navigationBar.setVisible(true);
        }
        // The second argument is true for remote listings, that is, when isLocalFile is false.
        this.listingModel.setDirectory(directory, !isLocalFile);
        RemoteFile info = directory
                .getInfo();
        updateInfo(info);
        // if the directory is mapped to a local path
        if (!isLocalFile && !info.getLocalPath().equals("")) {
            FileEntry local = FileEntry
                    .fromPath(info.getLocalPath());
            if (local == null || local.getFile() == null) {
                return;
            }
            // set the same directory in local view
            FileOperationTarget localView = AppContext2.getInstance()
                    .getLocalView();
            // Prefer the primary local view. If it is not a LocalDirectoryPanel, try the secondary
            // one; if neither is, nothing is mirrored.
            if (localView instanceof LocalDirectoryPanel) {
                ((LocalDirectoryPanel) localView).navigateTo(local);
            } else {
                localView = AppContext2.getInstance()
                        .getSecondaryLocalView();
                if (localView instanceof LocalDirectoryPanel) {
                    ((LocalDirectoryPanel) localView).navigateTo(local);
                }
            }
        }
    }

    @Override
    public final void copySelectedEntries() {
        if (this.isConnected()) {
            // Rebuild the selection from the files in the table
            this.setDirectory(this.currentDirectory);
            int[] selected = this.table.getSelectedRows();
            // Each selected row's column-0 entry is used as both key and value. Null entries are
            // skipped, and a failing put is logged while the loop goes on.
            getSelectedFileMap().clear();
            for (int i = 0; i < selected.length; i++) {
                FileEntry file = (FileEntry) this.table
                        .getValueAt(selected[i], 0);
                if (file != null) {
                    try {
                        getSelectedFileMap().put(file, file);
                    } catch (Exception ex) {
                        LOG.error(ex.getMessage());
                    }
                }
            }
            this.listingModel.updateSelection(true);
        } else {
            // Without a connection, the current directory is simply shown again as a local
            // listing.
            this.showDirectory(this.currentDirectory,
                    true);
        }
    }

    @Override
    protected final void createDirectory() {
        String location = null;
        String name = null;
        this.table.requestFocus();
        // With no current directory there is nowhere to create anything. Focus has already been
        // returned to the table.
        if (this.currentDirectory == null) {
            return;
        }
        final RemoteFile dirInfo = this.currentDirectory
                .getInfo();
        // At the root of S3 storage a bucket is created instead of a folder. The dialog offers the
        // first column of each S3Locations.LOCATIONS row as the location choices.
        if (dirInfo.isS3Storage()
                && this.currentDirectory.getAbsolutePath().equals(
                this.currentDirectory.getRootPath())) {
            String[] locations = new String[S3Locations.LOCATIONS.length];
            for (int i = 0; i < locations.length; i++) {
                locations[i] = S3Locations.LOCATIONS[i][0];
            }
            final BucketDialog dialog = new BucketDialog(AppContext2.getInstance()
                    .getMainFrame(), StringUtil.tran("Input"),
                    StringUtil.tran("Bucket Name"),
                    StringUtil.tran("S3 Location"), locations);
            dialog.setSize(400, 250);
            dialog.hintLabel
                    .setText("<HTML>Hint: Bucket names are globally unique. Try to<BR>choose a bucket name like a valid host name and<BR>everything should be lower case.</HTML>");
            dialog.hintLabel.setVisible(true);
            WindowUtil.centerOn(AppContext2.getInstance()
                    .getMainFrame(), dialog);
            dialog.setVisible(true);
            // A null bucket name means the dialog was dismissed.
            if (dialog.bucketName == null) {
                this.table.requestFocus();
                return;
            }
            name = dialog.bucketName;
            location = dialog.location;
        } else {
            name = JOptionPane.showInputDialog(StringUtil
                    .tran("New directory name")
                    + ":");
            // Cancel or a blank name aborts. A name of only whitespace counts as blank.
            if (name == null || name.trim().equals("")) {
                this.table.requestFocus();
                return;
            }
        }
        final RemoteFile sub = RemoteFile.createChild(
                this.currentDirectory, name);
        sub.setType((short) 2);
        BucketConfig config = null;
        // A bucket config is built only when a location was chosen, which happens only on the
        // bucket path. Ordinary folders pass null.
        if (location != null) {
            config = new BucketConfig();
            config.location = location;
        }
        this.listingModel.createDirectory(sub, config);
    }

    @Override
    protected final void reloadListing() {
        this.listingModel.reload();
    }

    @Override
    protected final void setShowHidden(boolean showsHidden) {
        this.listingModel.setShowHidden(showsHidden);
    }

    protected final void applyFilter(List list,
            FileSorter sorter, boolean update) {
        this.listingModel.applyFilter(list, sorter, update);
    }

    protected final void applyViewState(List includeList,
            Map replaceMappings, Map localReplaceMappings,
            ViewFilter filter, boolean isRecursiveView, boolean isSimpleViewMode) {
        this.listingModel.applyViewState(includeList, replaceMappings,
                localReplaceMappings, filter, isRecursiveView, isSimpleViewMode);
    }

    protected final void applyFileFilter(String pattern, NameFilter filter,
            boolean regex) {
        this.listingModel.applyFileFilter(pattern, filter, regex);
    }

    @Override
    public final void cancelListing() {
        this.listingModel.cancel();
    }

    @Override
    protected final void refreshAll() {
        // The running listing is cancelled before the full refresh starts.
        this.cancelListing();
        this.listingModel.refreshAll();
    }

    @Override
    protected final void disconnect() {
        // A bundled panel hands release to its executor. If the transfer panel has any tab count
        // other than exactly one, only the placeholder is shown and the listing model is not
        // disconnected.
        if (bundled) {
            unbundle(true);
            if (AppContext2.getInstance().getTransferPanel().getQueueTabs()
                    .getTabCount() != 1) {
                showPlaceholder();
                return;
            }
        }
        final RemoteFile curDir = this.currentDirectory;
        final boolean debug = "true".equals("false");
        StopWatch timer = null;
        if (debug) {
            timer = new StopWatch();
            timer.start = System.currentTimeMillis();
        }
        // Disconnect the listing model from the directory that was current on entry, then mark the
        // panel disconnected and show the placeholder.
        this.listingModel.disconnect(this, curDir);
        if (debug) {
            LOG
                    .info("Timer--RemoteDirectoryPanel:doDisconnectCommand:getRemoteBasicDirectoryModel().disconnect: "
                            + timer.elapsed());
        }
        if (debug) {
            timer.start = System.currentTimeMillis();
        }
        this.setConnected(false);
        if (debug) {
            LOG
                    .info("Timer--RemoteDirectoryPanel:doDisconnectCommand:getRemoteBasicDirectoryModel().setConnected: "
                            + timer.elapsed());
        }
        this.showPlaceholder();
    }

    @Override
    protected final void goUp() {
        {
            Component comp = KeyboardFocusManager
                    .getCurrentKeyboardFocusManager()
                    .getFocusOwner();
            if (comp != null) {
                if (comp instanceof JTextComponent) {
                    /* Just return if the focus owner is a text component */
                    return;
                }
            }
        }
        final RemoteFile curDir = this.currentDirectory;
        if (curDir == null) {
            return;
        }
        // Going up does nothing at the top, where getParentFile is null.
        if (curDir.getParentFile() != null) {
            openParentDirectory();
        }
        return;
    }

    @Override
    protected final boolean hasParent() {
        // With no current directory the result follows the connection state. Otherwise a parent
        // exists exactly when getParentFile is non-null.
        if (this.currentDirectory == null) {
            return this.isConnected();
        } else if (this.currentDirectory.getParentFile() != null) {
            return true;
        }
        return false;
    }

    @Override
    public final FileEntry getSelectedFile() {
        // Returns the info of the current directory, not a table row.
        if (this.currentDirectory != null) {
            return this.currentDirectory.getInfo();
        }
        return null;
    }

    @Override
    public final boolean isRemoteView() {
        return true;
    }

    public RemoteDirectoryPanel(FileEntry startDir,
            Comparator comparator, boolean recursive) {
        super();

        // The placeholder must exist before showPlaceholder can run at the end of the constructor.
        this.placeholderView = new PlaceholderView(
                this);
        this.propertyListener = null;

        this.listingModel = null;
        this.folderCount = 0l;
        this.fileCount = 0l;
        this.selectedCount = 0l;
        this.selectedSize = 0l;
        this.totalSize = 0l;
        this.currentDirectory = null;
        this.initialDirectory = null;
        this.pendingDirectory = null;
        this.directoryComboModel = null;
        // The focus listener must exist before createTable, which hands it to the name editor.
        this.focusListener = new FocusLossListener(
                this);
        setRecursive(recursive);
        AppContext2.getInstance().getFileChooser()
                .getFileSystemView();
        // The listing model is created before the table because createTable reads its comparator.
        // It is also registered below as a property listener, so it receives the panel's property
        // changes such as directoryChanged.
        this.listingModel = new RemoteListingModel(
                this, comparator);

        this.propertyListener = new DirectoryPropertyListener(
                this);

        if (this.propertyListener != null) {
            this.addPropertyChangeListener(this.propertyListener);
        }
        this.addPropertyChangeListener(this.listingModel);
        // A fresh action map holding only the Go Up action replaces the panel's UI action map.
        final ActionMap map = new ActionMap();
        map.put("Go Up", getGoUpAction());
        SwingUtilities.replaceUIActionMap(this, map);
        this.listingModel.clear();

        this.directoryCombo = new JComboBox();
        this.directoryCombo.putClientProperty(
                "JComboBox.lightweightKeyboardNavigation", "Lightweight");
        this.directoryCombo.setEditable(true);
        this.directoryComboModel = new DirectoryComboModel(this);
        this.directoryCombo.setModel(this.directoryComboModel);
        this.directoryCombo.setRenderer(new DirectoryComboRenderer(this));
        // The editor receives currentDirectory, which is still null at this point.
        this.directoryCombo.setEditor(new DirectoryComboEditor(this,
                this.currentDirectory));
        this.directoryCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.directoryCombo.setAlignmentY(Component.CENTER_ALIGNMENT);
        this.directoryCombo.setMaximumRowCount(8);

        // createTable must run before buildLayout, and both need listingModel and focusListener to
        // exist already.
        this.table = this.createTable();
        super.buildLayout();

        // A missing or unavailable start directory leaves the placeholder up. Otherwise startDir
        // must be a RemoteFile; it is remembered as the initial directory and shown as a remote
        // listing.
        if (startDir == null || !startDir.isAvailable()) {
            this.showPlaceholder();
        } else {
            this.initialDirectory = (RemoteFile) startDir;
            this.updateInfo(startDir.getInfo());
            this.showDirectory((RemoteFile) startDir, false);
        }
    }

    @Override
    public final Comparator getComparator() {
        return this.listingModel.getComparator();
    }

    protected final FileOperationTarget getFileOperationTarget() {
        return this;
    }

    private FileTable createTable() {
        final FileTableModel model = new FileTableModel(this);
        // this.table is assigned here, before TableRowList is built further down, because that
        // constructor reads owner.table.
        this.table = new FileTable(model);

        // The Go Up and Open actions are bound to their accelerator keys while the table has
        // focus. Each action's name is the key into the action map.
        final Action goUpAction = this.getGoUpAction();
        this.table
                .getInputMap(JComponent.WHEN_FOCUSED).put(
                        (KeyStroke) goUpAction
                                .getValue(Action.ACCELERATOR_KEY),
                        goUpAction.getValue(Action.NAME));
        this.table.getActionMap().put(
                goUpAction.getValue(Action.NAME), goUpAction);
        final Action open = this.getOpenAction();
        this.table
                .getInputMap(JComponent.WHEN_FOCUSED).put(
                        (KeyStroke) open
                                .getValue(Action.ACCELERATOR_KEY),
                        open.getValue(Action.NAME));
        this.table.getActionMap().put(
                open.getValue(Action.NAME), open);

        this.table.setComponentOrientation(AppContext2
                .getInstance().getFileChooser()
                .getComponentOrientation());

        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.table.setShowGrid(false);
        // The table shares the panel's selection model with the row list. Selection changes drive
        // the status label through SelectionStatusListener.
        this.table.setSelectionModel(this.selectionModel);
        this.selectionModel
                .addListSelectionListener(new SelectionStatusListener(
                        this, this.statusLabel, this.selectionModel));
        // Typing does not start cell editing on its own.
        this.table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        final Font font = AppSettings.getInstance().getTableFont();
        // Row height is the table font size raised to at least 17, plus 2. Size 12 gives 19; size
        // 20 gives 22.
        this.table.setRowHeight(Math.max(font.getSize(), 17) + 2);
        this.table.setRowMargin(0);
        this.table.setColumnModel(getTableColumnModel());

        // The comparator must be a FileComparator. Its sort column and order seed the header's
        // sort command.
        final FileComparator comparator = (FileComparator) this.listingModel.getComparator();
        final SortCommand sortCommand = new SortCommand(comparator.sortColumn,
                comparator.sortOrder);

        final JTableHeader header = this.table.getTableHeader();
        header.setReorderingAllowed(false);
        header.addMouseListener(new HeaderSortListener(this, header,
                sortCommand));
        final FileListRenderer renderer = new FileListRenderer(this, true);
        // The same renderer is registered for the classes of columns 0 through 7.
        for (int i = 0; i <= 7; i++) {
            this.table.setDefaultRenderer(model.getColumnClass(i), renderer);
        }
        // Column 0, whose values are the file entries, is edited with the name editor, which
        // receives the panel's focus-loss listener.
        this.nameEditor = new FileNameEditor(this.table,
                this.focusListener);
        this.getTableColumnModel().getColumn(0).setCellEditor(this.nameEditor);
        // The row list wraps the model's list model and shares the selection model. Table mouse
        // clicks are handled by TableMouseHandler together with this list.
        final TableRowList rowList = new TableRowList(this,
                model.listModel);
        rowList.setSelectionModel(this.selectionModel);
        this.table.addMouseListener(new TableMouseHandler(this,
                rowList));

        // rowList is set last, so TableChangeListener ignores any table changes that arrive before
        // this point.
        this.rowList = rowList;
        return this.table;
    }

    @Override
    public final void openSelectedRow() {
        final int selectedRow = this.table.getSelectedRow();
        // A row is activated only when exactly one row is selected. No selection and multiple
        // selections do nothing.
        if (selectedRow < 0) {
            return;
        }
        if (this.table.getSelectedRowCount() == 1) {
            this.activateRow(selectedRow);
        }
    }

    @Override
    public final void activateRow(int row) {
        // Row 0 is treated as the way up: it opens the parent when one exists and otherwise does
        // nothing. Negative rows are ignored.
        if (row == 0) {
            if (this.currentDirectory.getParentFile() != null) {
                this.openParentDirectory();
            }
            return;
        } else if (row <= 0) {
            return;
        }
        // Get selected row
        RemoteFile entry = (RemoteFile) this.table.getModel().getValueAt(row, 0);
        // Directories open in this panel after the row list's selection is cleared.
        if (entry.isDirectory()) {
            this.rowList.clearSelection();
            this.setDirectory(entry);
            return;
        } else if (entry.isLink()
                && entry.getInfo()
                .isDirectoryLink()) {
            // Open symbolic link
            RemoteFile parent = entry.getParentFile();
            // The link target is resolved against the link's parent directory, or against the link
            // itself when it has no parent.
            if (parent == null) {
                parent = entry;
            }

            entry = RemoteFile.resolve(parent, entry.getLinkTarget());
            // the link target may not resolve
            if (entry != null) {
                this.rowList.clearSelection();
                this.setDirectory(entry);
            }
            return;
        }
        // Default behavior
        else {
            // Other entries follow the settings. A double-click action of 1 executes them;
            // otherwise an open mode of 0 opens them; any other combination only logs.
            if (AppSettings.getInstance().getDoubleClickAction() == 1) {
                this.executeSelected();
                return;
            } else if (AppSettings.getInstance()
                    .getOpenMode() == 0) {
                this.openSelected(false, false);
                return;
            }
            LOG.debug("#2. Not traversable.");
        }
    }

    /**
     * Stops any cell editing in the table, cancelling it if stopping fails.
     */
    final void stopEditing() {
        // Stopping can be refused, for example by an editor that rejects its value. Editing still
        // active afterwards is cancelled, so the table ends up not editing either way.
        if (this.table != null && this.table.isEditing()) {
            this.table.getCellEditor().stopCellEditing();
        }
        if (this.table != null && this.table.isEditing()) {
            this.table.getCellEditor().cancelCellEditing();
        }
    }

    public final TableModelListener createTableModelListener() {
        // Each call returns a new listener bound to this panel.
        return new TableChangeListener(this);
    }

    public final void changeDirectory(RemoteFile folder,
            boolean refreshNow) {
        // Update current directory
        final RemoteFile previous = this.currentDirectory;
        // Same directory as before: only check whether the combo editor's text, resolved against
        // the folder, still names it. If it does not, the editor is marked outdated and nothing
        // else changes.
        if (previous != null && folder.equals(previous)) {
            final RemoteFile typed = RemoteFile
                    .resolve(
                            folder,
                            (String) ((DirectoryComboEditor) this.directoryCombo
                                    .getEditor()).getItem());
            if (!folder.equals(typed)) {
                ((DirectoryComboEditor) this.directoryCombo.getEditor()).setOutdated(
                        true);
                LOG
                        .info("ComboBox's show text is not same to the current directory");
            }
            return;
        }
        // Only directories become current. Anything else is logged and ignored.
        if (folder.isDirectory()) {
            this.currentDirectory = folder;
            this.getForwardAction().setEnabled(
                    this.getForwardAction().isEnabled());
            AppContext2.getInstance().getNavigator().updateActions(this);

            // refreshNow fires directoryChanged to every registered property listener, including
            // DirectoryPropertyListener and the listing model. Because folder differs from
            // previous here, the event is not suppressed as an equal-value change. Without
            // refreshNow, onDirectoryChanged is called directly and no listener is told.
            if (refreshNow) {
                firePropertyChange("directoryChanged", previous,
                        this.currentDirectory);
            } else {
                this.onDirectoryChanged(new PropertyChangeEvent(this,
                        "directoryChanged", previous, this.currentDirectory));
            }
        } else {
            LOG
                    .error("The existed dir is not a directory. May need to put it in queue and switch the directory to its father.");
        }
    }

    final void onDirectoryChanged(PropertyChangeEvent e) {
        LOG.debug("Do directory changed");
        // Any edit in progress is ended before the listing changes underneath it.
        this.stopEditing();
        final RemoteFile newDirectory = (RemoteFile) e.getNewValue();
        if (this.currentDirectory != null) {
            // The directory currently held records the new one as its last directory.
            this.currentDirectory.getInfo().setLastDirectory(newDirectory);
        }

        // currentDirectory is replaced here only when none is set or the connection key differs.
        // Within the same connection, changeDirectory has already set it.
        if (this.currentDirectory == null
                || !this.currentDirectory.getInfo().getConnectionKey().equals(
                        newDirectory.getInfo().getConnectionKey())) {
            this.currentDirectory = newDirectory;
        }

        // Clear the selection and scroll back to the first row.
        this.selectionModel.clearSelection();
        if (this.table != null) {
            WindowUtil.scrollToRow(this.table, 0);
        }
        // Update the combo box display
        if (this.directoryComboModel != null
                && newDirectory != null
                && !newDirectory.equals(this.directoryComboModel
                        .getSelectedItem())) {
            this.directoryComboModel
                    .selectDirectory(newDirectory);
            this.getCreateFolderAction()
                    .setEnabled(newDirectory.isWritable());

            this.getGoUpAction().setEnabled(
                    this.getGoUpAction().isEnabled());
            this.folderCount = this.listingModel.getFolderCount();
            this.fileCount = this.listingModel.getFileCount();
            this.updateInfo(this.getSelectedFile());
            AppContext2.getInstance().getNavigator().getStatusBar()
                    .update(this);
        } else {
            LOG.error("#3 Error: Current Directory is null");
        }
    }

    @Override
    public final void updateStatus() {
        this.listingModel.updateStatus();
    }

    /** The folder shown, which names the site of the pane. */
    public final RemoteFile getCurrentDirectory() {
        return this.currentDirectory;
    }

    /** Opens the site of the entry at the site's folder. */
    public final void connect(RemoteFile directory, boolean reuse) {
        // The connect request is built from the directory's site and that site's name. reuse is
        // passed through unchanged.
        MainFrame.getInstance().connect(true, reuse,
                ConnectRequest.create(directory.getSite(), directory.getSite().getName()), null, true);
    }
}
