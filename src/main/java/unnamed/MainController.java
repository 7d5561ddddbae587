package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * Builds the main window into its content pane: the panes and the queue (MainFrame), the menu
 * bar and the toolbar (each left out when the launch options say "false"), and the live queue,
 * saved to this instance's queue file as it changes. Closing the window shuts the program down.
 */
public class MainController {
    private final MainFrame mainFrame;

    public MainController(final JFrame frame, Container contentPane, LaunchOptions options) {
        final TaskQueue queue = new TaskQueue();
        queue.setCurrent(new QueueFile());
        AppContext2.context().setTaskQueue(queue);
        mainFrame = new MainFrame(frame, queue, "mini".equals(options.layoutMode));
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainFrame, BorderLayout.CENTER);
        final LocalDirectoryPanel local = mainFrame.localPanel;
        Action exit = new AbstractAction(StringUtil.tran("Exit")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                shutdown(true);
            }
        };
        if (!"false".equals(options.showMenu)) {
            JMenuBar bar = new JMenuBar();
            JMenu file = new JMenu(StringUtil.tran("File"));
            file.add(exit);
            bar.add(file);
            if (local != null) {
                JMenu commands = new JMenu(StringUtil.tran("Commands"));
                commands.add(local.getCreateFolderAction());
                commands.add(local.getDeleteAction());
                commands.add(local.getRefreshAction());
                bar.add(commands);
            }
            frame.setJMenuBar(bar);
        }
        if (!"false".equals(options.showToolbar) && local != null) {
            JToolBar tools = new JToolBar();
            tools.add(local.getCreateFolderAction());
            tools.add(local.getDeleteAction());
            tools.add(local.getRefreshAction());
            contentPane.add(tools, BorderLayout.NORTH);
        }
        // a finished item has left the queue: the pane shows what it changed
        queue.setObserver(item -> {
            if (local != null && !queue.getItems().contains(item))
                SwingUtilities.invokeLater(() -> local.getRefreshAction().actionPerformed(null));
        });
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

    JTabbedPane getQueueTabs() {
        return mainFrame.queueTabs;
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
