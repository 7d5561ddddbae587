package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The main window's panel: the local pane (left, left out in the mini layout), the remote pane
 * (right) and, below them, the queue tabs with the live queue.
 */
public class MainFrame extends JPanel {
    private static Log log = LogFactory.getLog(MainFrame.class);
    private static MainFrame instance = null;

    public final JFrame frame;
    final MainController controller;
    public final QueuePanel queuePanel;
    /** Null in the mini layout. */
    public final LocalDirectoryPanel localPanel;
    /** Null until a site is opened. */
    public RemoteDirectoryPanel remotePanel = null;
    ConnectRequest lastRequest = null;
    private BaseDirectoryPanel active;
    private final JPanel remotePlace = new JPanel(new BorderLayout());
    private final JLabel notConnected = new JLabel(StringUtil.tran("Not connected"), SwingConstants.CENTER);
    final JTabbedPane queueTabs = new JTabbedPane();
    private final JSplitPane panes;
    private final JSplitPane split;

    MainFrame(JFrame frame, MainController controller, TaskQueue queue, boolean mini) {
        super(new BorderLayout());
        this.frame = frame;
        this.controller = controller;
        queuePanel = new QueuePanel(queue);
        localPanel = mini ? null : new LocalDirectoryPanel();
        active = localPanel;
        remotePlace.add(notConnected, BorderLayout.CENTER);
        panes = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, localPanel, remotePlace);
        queueTabs.addTab(StringUtil.tran("Queue"), queuePanel);
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mini ? remotePlace : panes, queueTabs);
        add(split, BorderLayout.CENTER);
        // the pane that last had the focus is the one the menu's commands act on
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", e -> {
            Component c = (Component) e.getNewValue();
            Component pane = c == null ? null : SwingUtilities.getAncestorOfClass(BaseDirectoryPanel.class, c);
            if (pane != null && SwingUtilities.isDescendingFrom(pane, this))
                active = (BaseDirectoryPanel) pane;
        });
        instance = this;
    }

    public static MainFrame getInstance() {
        return instance;
    }

    /** The pane the commands act on: the one last focused, else the local pane. */
    BaseDirectoryPanel activePane() {
        return active != null ? active : remotePanel;
    }

    public JTabbedPane getQueueTabs() {
        return queueTabs;
    }

    /** Divides the window once it is shown: the panes side by side above the queue. */
    public void initView() {
        panes.setDividerLocation(0.5);
        split.setDividerLocation(0.7);
    }

    /**
     * Opens the request's site in the remote pane, at the site's default folder. A site that
     * cannot be reached leaves its error in the pane's place.
     */
    public void connect(boolean newSession, boolean reuse, ConnectRequest request, Object listener, boolean show) {
        lastRequest = request;
        RemoteFile dir = RemoteFile.create(request.site, request.site.getDefaultPath());
        try {
            if (!dir.exists() || !dir.isDirectory())
                throw new IOException(StringUtil.tran("Cannot find the folder") + " " + dir.getPath());
        } catch (IOException e) {
            log.error("Cannot open " + request.name + ": " + e, e);
            notConnected.setText("<html>" + StringUtil.tran("Cannot connect to") + " " + request.name + ": " + e.getMessage());
            setRemote(null);
            return;
        }
        setRemote(new RemoteDirectoryPanel(dir, new FileComparator(), false));
    }

    /** Makes a remote pane, not yet connected, when there is none. */
    public void connect(boolean newSession, String name, Object params, Object listener, boolean show) {
        if (remotePanel == null)
            setRemote(new RemoteDirectoryPanel(null, new FileComparator(), false));
    }

    /** Connects again to the site last opened. */
    void reconnect() {
        connect(true, false, lastRequest, null, true);
    }

    private void setRemote(RemoteDirectoryPanel panel) {
        if (remotePanel != null && remotePanel.isConnected())
            remotePanel.disconnect();
        remotePanel = panel;
        if (active != localPanel || localPanel == null)
            active = panel;
        remotePlace.removeAll();
        remotePlace.add(panel != null ? panel : notConnected, BorderLayout.CENTER);
        remotePlace.revalidate();
        remotePlace.repaint();
        controller.updateActions(panel);
    }
}
