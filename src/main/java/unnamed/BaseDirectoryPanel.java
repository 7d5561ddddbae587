package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import resources.bundle.StringUtil;

/**
 * A file browser pane of the main window, local or remote: a navigation bar with the directory
 * combo above the file table, and a status line below. Row 0 of the table is the parent entry.
 * The subclass creates directoryCombo and table, then calls buildLayout().
 */
public abstract class BaseDirectoryPanel extends JPanel {
    protected JComboBox<Object> directoryCombo;
    protected JScrollPane tableScrollPane;
    protected final JPanel navigationBar = new JPanel(new BorderLayout(4, 0));
    protected FileTable table;
    protected final ListSelectionModel selectionModel = new DefaultListSelectionModel();
    protected final JLabel statusLabel = new JLabel(" ");
    protected TableCellEditor nameEditor;
    private final JCheckBox hiddenBox = new JCheckBox(StringUtil.tran("Show hidden"));
    private final Map<FileEntry, FileEntry> selectedFiles = new HashMap<FileEntry, FileEntry>();
    private boolean connected = false;

    /**
     * Enabled while the current directory has a parent. The state is computed (hasParent);
     * setEnabled(anything) tells the buttons and menu items to read it again.
     */
    private final Action goUpAction = new AbstractAction(StringUtil.tran("Go Up")) {
        @Override
        public boolean isEnabled() {
            return hasParent();
        }

        @Override
        public void setEnabled(boolean ignored) {
            firePropertyChange("enabled", null, isEnabled());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            goUp();
        }
    };
    private final Action openAction = action("Open", KeyEvent.VK_ENTER, 0, this::openSelectedRow);
    private final Action createFolderAction = action("New Folder", KeyEvent.VK_N,
            InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, this::createDirectory);
    private final Action refreshAction = action("Refresh", KeyEvent.VK_F5, 0, this::reloadListing);
    /** The panes keep no history, so there is never a folder to go forward to. */
    private final Action forwardAction = new AbstractAction(StringUtil.tran("Forward")) {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    };

    protected BaseDirectoryPanel() {
        super(new BorderLayout());
        goUpAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
    }

    /** An action of the translated name and the accelerator key that runs the given code. */
    protected static Action action(String name, int keyCode, int modifiers, Runnable run) {
        Action action = new AbstractAction(StringUtil.tran(name)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        };
        action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(keyCode, modifiers));
        return action;
    }

    /**
     * Places the navigation bar (Go Up button, directory combo and the Show hidden box), the
     * table and the status line.
     */
    protected void buildLayout() {
        navigationBar.add(new JButton(goUpAction), BorderLayout.WEST);
        if (directoryCombo != null)
            navigationBar.add(directoryCombo, BorderLayout.CENTER);
        hiddenBox.addActionListener(e -> setShowHidden(hiddenBox.isSelected()));
        navigationBar.add(hiddenBox, BorderLayout.EAST);
        navigationBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        tableScrollPane = new JScrollPane(table);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(navigationBar, BorderLayout.NORTH);
        add(tableScrollPane, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);
    }

    /** The table's columns; column 0 is the name. */
    protected TableColumnModel getTableColumnModel() {
        return table.getColumnModel();
    }

    public Action getGoUpAction() {
        return goUpAction;
    }

    public Action getOpenAction() {
        return openAction;
    }

    public Action getCreateFolderAction() {
        return createFolderAction;
    }

    public Action getRefreshAction() {
        return refreshAction;
    }

    public Action getForwardAction() {
        return forwardAction;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The files picked from the table, each mapped to itself. */
    protected Map<FileEntry, FileEntry> getSelectedFileMap() {
        return selectedFiles;
    }

    /**
     * The panes have no search field, no history, no info panel and no recursive listing: these
     * keep nothing.
     */
    protected void setSearchText(String text) {
    }

    protected void setRecursive(boolean recursive) {
    }

    protected void recordHistory(FileEntry from, FileEntry to) {
    }

    protected void updateInfo(FileEntry info) {
    }

    /** Opening a file of a pane sends it to the other pane's folder through the queue. */
    protected void openSelected(boolean execute, boolean natively) {
        MainFrame.getInstance().controller.transfer(this);
    }

    protected void executeSelected() {
        openSelected(true, false);
    }

    /** Lists the folder again, and the folders shown with it. */
    protected void refreshAll() {
        reloadListing();
    }

    /** Ends the pane's connection; the local disk has none. */
    protected void disconnect() {
    }

    /** Puts a delete item for each entry into the window's queue and starts it. */
    static void deleteThroughQueue(List<FileEntry> entries) {
        if (entries.isEmpty())
            return;
        TaskQueue queue = AppContext2.context().getTaskQueue();
        if (queue == null)
            AppContext2.context().setTaskQueue(queue = new TaskQueue());
        Object[] items = new Object[entries.size()];
        for (int i = 0; i < items.length; i++) {
            TransferMessage t = new TransferMessage();
            t.setCode((short) 2);
            t.setSource(entries.get(i));
            items[i] = t;
        }
        queue.add(items);
        queue.start();
    }

    /** Opens the selected row when exactly one row is selected. */
    public void openSelectedRow() {
        int row = table.getSelectedRow();
        if (row >= 0 && table.getSelectedRowCount() == 1)
            activateRow(row);
    }

    /** Row 0 goes up; a folder row enters the folder. */
    public abstract void activateRow(int row);

    public abstract void updateStatus();

    /** Goes to a name typed in the directory combo: a path, absolute or relative to the current one. */
    protected abstract void navigateToName(String name);

    /** Asks for a name and makes that directory in the current one. */
    protected abstract void createDirectory();

    protected abstract void reloadListing();

    /** Lists hidden files too, or no more; the Show hidden box follows. */
    protected void setShowHidden(boolean showHidden) {
        hiddenBox.setSelected(showHidden);
    }

    /** Goes up to the parent directory (the Go Up action). */
    protected abstract void goUp();

    protected abstract boolean hasParent();
}
