package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import resources.bundle.StringUtil;

/**
 * The main window's panel: the local pane (left, left out in the mini layout), the place of the
 * remote pane (right) and, below them, the queue tabs with the live queue.
 */
public class MainFrame extends JPanel {
    private static MainFrame instance = null;

    public final JFrame frame;
    public final QueuePanel queuePanel;
    /** Null in the mini layout. */
    public final LocalDirectoryPanel localPanel;
    final JPanel remotePlace = new JPanel(new BorderLayout());
    final JTabbedPane queueTabs = new JTabbedPane();
    private final JSplitPane panes;
    private final JSplitPane split;

    MainFrame(JFrame frame, TaskQueue queue, boolean mini) {
        super(new BorderLayout());
        this.frame = frame;
        queuePanel = new QueuePanel(queue);
        localPanel = mini ? null : new LocalDirectoryPanel();
        remotePlace.add(new JLabel(StringUtil.tran("Not connected"), SwingConstants.CENTER), BorderLayout.CENTER);
        panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localPanel, remotePlace);
        queueTabs.addTab(StringUtil.tran("Queue"), queuePanel);
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mini ? remotePlace : panes, queueTabs);
        add(split, BorderLayout.CENTER);
        instance = this;
    }

    public static MainFrame getInstance() {
        return instance;
    }

    /** Divides the window once it is shown: the panes side by side above the queue. */
    public void initView() {
        panes.setDividerLocation(0.5);
        split.setDividerLocation(0.7);
    }

    /**
     * Opens the request's site in the remote pane. The remote pane is not part of the window
     * yet, so the request is only logged.
     */
    public void connect(boolean newSession, boolean reuse, ConnectRequest request, Object listener, boolean show) {
        org.apache.commons.logging.LogFactory.getLog(MainFrame.class).info("No remote pane to open " + request.name);
    }
}
