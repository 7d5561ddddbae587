package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * Builds the main window into its content pane: the panes and the queue (MainFrame), the menu
 * bar and the toolbar (each left out when the launch options say "false"), and the live queue,
 * saved to this instance's queue file as it changes. It keeps the actions and the title in step
 * with the panes, and sends the files of one pane to the other through the queue. Closing the
 * window shuts the program down.
 */
public class MainController {
    private MainFrame mainFrame;
    private final TaskQueue queue = new TaskQueue();

    private final Action siteManager = action("Site Manager", () -> new SiteManagerDialog(mainFrame.frame).setVisible(true));
    private final Action connect = action("Connect", () -> mainFrame.reconnect());
    private final Action disconnect = action("Disconnect", () -> {
        mainFrame.remotePanel.disconnect();
        updateActions(mainFrame.remotePanel);
    });
    private final Action upload = action("Upload", () -> transfer(mainFrame.localPanel));
    private final Action download = action("Download", () -> transfer(mainFrame.remotePanel));
    private final Action newFolder = action("New Folder", () -> mainFrame.activePane().getCreateFolderAction().actionPerformed(null));
    private final Action delete = action("Delete", () -> delete());
    private final Action refresh = action("Refresh", () -> mainFrame.activePane().getRefreshAction().actionPerformed(null));
    private final Action stop = action("Stop", () -> ((FileOperationTarget) mainFrame.activePane()).cancelListing());
    private final Action openWith = action("Open With...", () -> openWith());
    private final Action combine = action("Combine...", () -> new CombineDialog(mainFrame.frame, selectedLocalFile()).setVisible(true));
    private final Action exit = action("Exit", () -> shutdown(true));
    private final Action restoreQueue = action("Restore Queue", () -> new RestoreQueueDialog(queue).setVisible(true));

    public MainController(final JFrame frame, Container contentPane, LaunchOptions options) {
        queue.setCurrent(new QueueFile());
        AppContext2.context().setTaskQueue(queue);
        if (options.host != null)
            options.site = options.toSite();
        mainFrame = new MainFrame(frame, this, queue, "mini".equals(options.layoutMode));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainFrame, BorderLayout.CENTER);
        Action[] remote = { siteManager, connect, disconnect, upload, download };
        Action[] pane = { newFolder, delete, refresh, stop, openWith, combine };
        if (!"false".equals(options.showMenu)) {
            JMenuBar bar = new JMenuBar();
            JMenu file = new JMenu(StringUtil.tran("File"));
            file.add(exit);
            bar.add(file);
            JMenu commands = new JMenu(StringUtil.tran("Commands"));
            for (Action a : remote)
                commands.add(a);
            commands.addSeparator();
            for (Action a : pane)
                commands.add(a);
            commands.add(restoreQueue);
            bar.add(commands);
            frame.setJMenuBar(bar);
        }
        if (!"false".equals(options.showToolbar)) {
            JToolBar tools = new JToolBar();
            for (Action a : remote)
                tools.add(a);
            tools.addSeparator();
            for (Action a : pane)
                tools.add(a);
            contentPane.add(tools, BorderLayout.NORTH);
        }
        // a finished item has left the queue: the panes show what it changed
        queue.setObserver(item -> {
            if (!queue.getItems().contains(item))
                SwingUtilities.invokeLater(() -> {
                    for (BaseDirectoryPanel p : new BaseDirectoryPanel[] { mainFrame.localPanel, mainFrame.remotePanel })
                        if (p != null && (p == mainFrame.localPanel || mainFrame.remotePanel.isConnected()))
                            p.getRefreshAction().actionPerformed(null);
                });
        });
        updateActions(null);
        frame.setTitle(AppContext2.context().version);
        frame.setSize(1000, 700);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                shutdown(true);
            }
        });
    }

    /** An action of the translated name that runs the code. */
    static Action action(String name, final Runnable run) {
        return new AbstractAction(StringUtil.tran(name)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                run.run();
            }
        };
    }

    JTabbedPane getQueueTabs() {
        return mainFrame.queueTabs;
    }

    /** Enables the actions that the panes' state allows. */
    public void updateActions(FileOperationTarget pane) {
        boolean connected = mainFrame.remotePanel != null && mainFrame.remotePanel.isConnected();
        connect.setEnabled(!connected && mainFrame.lastRequest != null);
        disconnect.setEnabled(connected);
        upload.setEnabled(connected && mainFrame.localPanel != null);
        download.setEnabled(connected && mainFrame.localPanel != null);
    }

    /** The window's status: its title. */
    public MainController getStatusBar() {
        return this;
    }

    /** Shows the pane's folder in the title. */
    public void update(FileOperationTarget pane) {
        FileEntry dir = pane.getCurrentFile();
        mainFrame.frame.setTitle(AppContext2.context().version
            + (dir == null ? "" : " - " + dir.getSite().getName() + ":" + dir.getPath()));
    }

    /** The selected entries of a pane, without its parent row. */
    private List<FileEntry> selection(BaseDirectoryPanel pane) {
        List<FileEntry> files = new ArrayList<FileEntry>();
        if (pane == mainFrame.localPanel) {
            for (java.io.File f : mainFrame.localPanel.getSelectedFiles())
                files.add(FileEntry.fromFile(f));
        } else {
            for (int row : pane.table.getSelectedRows())
                if (row > 0)
                    files.add((FileEntry) pane.table.getValueAt(row, 0));
        }
        return files;
    }

    /**
     * Sends the selection of the pane to the other pane's folder through the queue: an upload
     * from the local pane, a download from the remote one. A file sent to a site with local
     * encryption is named with ".aes", as the command line asks (FileEntry.getChildFor).
     */
    void transfer(BaseDirectoryPanel from) {
        RemoteDirectoryPanel remote = mainFrame.remotePanel;
        if (mainFrame.localPanel == null || remote == null || !remote.isConnected())
            return;
        FileEntry dir = (from == remote ? mainFrame.localPanel : remote).getCurrentFile();
        List<Object> items = new ArrayList<Object>();
        for (FileEntry source : selection(from)) {
            TransferMessage t = new TransferMessage();
            t.setSource(source);
            t.setTarget(dir.getChildFor(source));
            t.setOverwriteMode((short) 5);
            items.add(t);
        }
        run(items);
    }

    /** Deletes the selection of the active pane through the queue, once confirmed. */
    private void delete() {
        BaseDirectoryPanel pane = mainFrame.activePane();
        if (pane == mainFrame.localPanel)
            mainFrame.localPanel.getDeleteAction().actionPerformed(null);
        else if (!selection(pane).isEmpty() && JOptionPane.showConfirmDialog(pane, StringUtil.tran("Delete the selected item(s)?"),
                StringUtil.tran("Delete"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            remove(pane);
    }

    /** Puts a delete item for each selected entry of the pane into the queue. */
    void remove(BaseDirectoryPanel pane) {
        BaseDirectoryPanel.deleteThroughQueue(selection(pane));
    }

    /** The first file or folder selected in the local pane, or null. */
    private FileEntry selectedLocalFile() {
        List<java.io.File> files = mainFrame.localPanel == null ? List.of() : mainFrame.localPanel.getSelectedFiles();
        return files.isEmpty() ? null : FileEntry.fromFile(files.get(0));
    }

    /**
     * Opens the selected local file with the program chosen for its type (its extension): with
     * that program, by running the file itself, or by the desktop's opener.
     */
    private void openWith() {
        FileEntry file = selectedLocalFile();
        if (file == null || file.isDirectory())
            return;
        ProgramChooserDialog dialog = new ProgramChooserDialog(mainFrame.frame, file.getName().substring(file.getName().lastIndexOf('.') + 1));
        dialog.setVisible(true);
        ProgramEntry program = dialog.selectedProgram;
        FileEntry[] items = { file };
        if (program != null && program.mode == 2)
            DesktopLauncher.openItem(file, null);
        else if (program != null && program.mode == 1)
            DesktopLauncher.openWithRunCommand("%file", "", null, items);
        else if (program != null)
            DesktopLauncher.openFile(program.path, program.parameters, null, items);
    }

    private void run(List<Object> items) {
        if (items.isEmpty())
            return;
        queue.add(items.toArray());
        queue.start();
    }

    /**
     * Ends the program. A normal close removes this instance's queue file; after a failed start
     * (false) it stays, as after a crash, and the exit status tells of the failure.
     */
    public static void shutdown(boolean normal) {
        TaskQueue queue = AppContext2.context().getTaskQueue();
        if (normal && queue != null && queue.getCurrent() != null)
            queue.getCurrent().delete();
        System.exit(normal ? 0 : 1);
    }
}
