/*
 * Modal bookmark manager that shows a site tree on the left and a site editor panel in the centre.
 * The New, Duplicate, Delete and Open buttons take their actions from the tree, and the Help,
 * Connect and Close buttons use this dialog's own actions. Both connect() and close() look up the
 * selected node's site and ask whether to save any unsaved edits. Cancel at that prompt keeps the
 * dialog open. connect() then opens the site in a remote browser, creating one through the
 * connector if needed. close() resets SiteManager when the tree reports changes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public class SiteManagerDialog extends JDialog {
  private static Log log = LogFactory.getLog(SiteManagerDialog.class);
  private JFrame owner = null;

  private JButton openButton;
  private JButton closeButton;
  private JButton connectButton;
  private JButton deleteButton;
  private JButton helpButton;
  private JButton duplicateButton;
  private JButton newButton;
  private JPanel rightButtonPanel;
  private JPanel leftButtonPanel;
  private JPanel bottomPanel;
  private JPanel mainPanel;
  private SitePanel sitePanel;
  private SiteTreeView siteTree;
  /**
   * These field initializers run before the constructor body, and each action keeps this dialog as
   * the target of its calls.
   */
  private CloseAction closeAction = new CloseAction(this);
  private ConnectAction connectAction = new ConnectAction(this);
  private HelpAction helpAction = new HelpAction(this);

  public SiteManagerDialog(JFrame mainFrame) {
    super(mainFrame, StringUtil.tran("Site Manager"), true);
    owner = mainFrame;

    sitePanel = new SitePanel(owner);
    sitePanel.setPreferredSize(new Dimension(530, 550));
    // The tree gets the editor panel, so selecting a node in the tree can drive what the editor
    // shows.
    siteTree = new SiteTreeView(SiteManager.getInstance(), sitePanel, false);
    siteTree.setPreferredSize(new Dimension(240, 550));
    bottomPanel = new JPanel();
    leftButtonPanel = new JPanel();
    newButton = new JButton();
    duplicateButton = new JButton();
    deleteButton = new JButton();
    rightButtonPanel = new JPanel();
    helpButton = new JButton();
    openButton = new JButton();
    connectButton = new JButton();
    closeButton = new JButton();
    mainPanel = new JPanel();
    // The window's close button goes through close(), whose Cancel keeps the dialog open.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      @Override
      public final void windowClosing(WindowEvent evt) {
        close();
      }
    });

    bottomPanel.setLayout(new BorderLayout());
    newButton.setAction(siteTree.getNewAction());
    leftButtonPanel.add(newButton);
    duplicateButton.setAction(siteTree.getDuplicateAction());
    leftButtonPanel.add(duplicateButton);
    deleteButton.setAction(siteTree.getDeleteAction());
    leftButtonPanel.add(deleteButton);
    bottomPanel.add(leftButtonPanel, BorderLayout.WEST);

    helpButton.setAction(helpAction);
    rightButtonPanel.add(helpButton);
    openButton.setAction(siteTree.getOpenAction());
    rightButtonPanel.add(openButton);
    connectButton.setAction(connectAction);
    rightButtonPanel.add(connectButton);
    closeButton.setAction(closeAction);
    rightButtonPanel.add(closeButton);
    bottomPanel.add(rightButtonPanel, BorderLayout.EAST);
    this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    mainPanel.setLayout(new BorderLayout());
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);

    this.pack();
    connectAction.setEnabled(connectAction.isEnabled());

    mainPanel.add(siteTree, BorderLayout.WEST);

    boolean siteSelected = false;
    RemoteFile cp;
    BaseDirectoryPanel current = AppContext2.getInstance().getCurrentSession();
    // With no session, or only a local one, current is the local pane (null in the mini layout).
    if (current == null || current instanceof LocalDirectoryPanel) {
      current = AppContext2.getInstance().getLocalSession();
    }

    mainPanel.add(sitePanel, BorderLayout.CENTER);

    // Binds the close action's keystroke on mainPanel, so it fires while focus is anywhere inside
    // that panel.
    ToolbarAction.install(mainPanel, closeAction, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // A site is preselected only when the current session is a RemoteDirectoryPanel showing a
    // folder; otherwise the editor stays read-only.
    if (current != null && current instanceof RemoteDirectoryPanel) {
      cp = ((RemoteDirectoryPanel) current).getCurrentDirectory();
      if (cp != null) {
        siteTree.setSite(cp.getSite());
        siteSelected = true;
      }
    }
    sitePanel.setEditable(siteSelected);

    // The fixed size replaces the size from pack(); centring comes after it so the final size is
    // used.
    setSize(800, 540);
    // Centred over the owner frame.
    WindowUtil.centerOn(owner, this);
  }

  public final SiteTreeView getSiteTree() {
    return this.siteTree;
  }

  public final SitePanel getSitePanel() {
    return this.sitePanel;
  }

  /**
   * Opens help for the settings page shown, or the general section if no site is shown. Example:
   * page index 2 gives the anchor "#2_5_3".
   */
  final protected void showHelp() {
    String url;
    if (sitePanel.hasSite()) {
      url = AppContext2.baseUrl + "#2_5_" + String.valueOf(sitePanel.getPageIndex() + 1);
    } else {
      url = AppContext2.baseUrl + "#2_5";
    }
    Browser.open(url);
  }

  final protected void connect() {
    // With no selected node, the code skips connecting but still runs the chooser step and
    // disposes the dialog.
    SiteNode node = siteTree.getSelectedSite();
    if (node != null) {
      String id = node.getId();
      // A node without an ID logs an error and returns, leaving the dialog open.
      if (id == null) {
        log.error("Ftp site id is null!");
        return;
      }
      FtpSite site = AppContext2.getInstance().getSite(id);
      // A No answer, or dismissing the prompt, goes on to connect without saving; only Cancel
      // aborts.
      if (sitePanel.hasChanges(site)) {
        int ret = JOptionPane.showConfirmDialog(this, StringUtil.tran("Do you want to save the changes for the site?"), StringUtil.tran("Confirm Saving"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
          sitePanel.applyTo(site);
          site.updateFrom(node, true);
          siteTree.setModified(true);
        } else if (ret == JOptionPane.CANCEL_OPTION) {
          return;
        }
      }

      // With no remote browser open, one is requested from the connector under the current
      // session's name. The method then fetches it again and returns with the dialog still open if
      // none appeared.
      RemoteDirectoryPanel currentBrowser = AppContext2.getInstance().getBrowserPanel();
      if (currentBrowser == null) {
        BaseDirectoryPanel current = AppContext2.getInstance().getCurrentSession();
        AppContext2.getInstance().getConnector().connect(true, current.getName(), null, null, false);

        currentBrowser = AppContext2.getInstance().getBrowserPanel();
        if (currentBrowser == null) {
          return;
        }
      }
      // The connection starts at the site's default path rather than at any folder that was last
      // shown.
      RemoteFile cp = RemoteFile.create(site, site.getDefaultPath());
      currentBrowser.connect(cp, false);
    }

    // In chooser mode the tree's open action also runs, with a null event.
    if (siteTree.isChooser()) {
      siteTree.getOpenAction().actionPerformed(null);
    }

    this.dispose();
  }

  final protected void close() {
    // Same save prompt as connect(): a null ID or Cancel returns and leaves the dialog open.
    SiteNode node = siteTree.getSelectedSite();
    if (node != null) {
      String id = node.getId();
      if (id == null) {
        log.error("Ftp site id is null!");
        return;
      }
      FtpSite site = AppContext2.getInstance().getSite(id);
      if (sitePanel.hasChanges(site)) {
        int ret = JOptionPane.showConfirmDialog(this, StringUtil.tran("Do you want to save the changes for the site?"), StringUtil.tran("Confirm Saving"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (ret == JOptionPane.YES_OPTION) {
          // As in connect(): the editor's values go into the site, then into the tree node.
          sitePanel.applyTo(site);
          site.updateFrom(node, true);
          siteTree.setModified(true);
        } else if (ret == JOptionPane.CANCEL_OPTION) {
          return;
        }
      }
    }

    // A chooser-mode tree is refreshed before the change check and disposal.
    if (siteTree.isChooser()) {
      siteTree.refresh();
    }

    // Only a tree that reports changes resets the shared SiteManager before the dialog goes away.
    if (siteTree.hasChanges()) {
      SiteManager.getInstance().reset();
    }

    this.dispose();
  }
}
