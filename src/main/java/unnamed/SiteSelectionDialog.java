/*
 * Modal picker for either an FTP site or a category, taken from a SiteTreeView created with true
 * as its third argument. The caller reads the public result and siteTree after the dialog closes.
 * result becomes JOptionPane.OK_OPTION only when OK is pressed with a matching selection. Cancel,
 * the bound cancel action and the window close button all just dispose, leaving result at 1.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import resources.bundle.StringUtil;

/*
 * 用于选择FtpSite或分类的对话框.
 */
public final class SiteSelectionDialog extends JDialog {
  public SiteTreeView siteTree = new SiteTreeView(SiteManager.getInstance(), null, true);
  /**
   * Starts at 1, which is not OK_OPTION (0), so any way of closing other than a valid OK reads as
   * not chosen.
   */
  public int result = 1;
  private CancelAction cancelAction = new CancelAction(this);
  private FtpSite site;
  /**
   * Package-private; the OK listener reads it through the outer instance to decide whether a site
   * or a category is required.
   */
  boolean categoryMode;

  public SiteSelectionDialog(JFrame mainFrame, FtpSite site, boolean categoryMode) {
    super(mainFrame, categoryMode ? StringUtil.tran("Category Selection") : StringUtil.tran("Site Selection"), true);
    this.site = site;
    this.categoryMode = categoryMode;

    // Puts the dialog's top-left corner at the main frame's top-left corner instead of centring
    // it.
    setLocation(mainFrame.getLocation());

    centerPanel = new JPanel();
    buttonPanel = new JPanel();
    extraButton = new JButton();
    okButton = new JButton();
    cancelButton = new JButton();

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    centerPanel.setLayout(new BorderLayout());

    this.getContentPane().add(centerPanel, BorderLayout.CENTER);

    buttonPanel.add(extraButton);
    // Labels are read from the "resources/bundle/strings" bundle; a missing key makes getString
    // throw MissingResourceException.
    okButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("ok"));
    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        // In site mode a selected site is required; in category mode a selected category is
        // required. Without it, a warning is shown and the dialog stays open.
        if (!SiteSelectionDialog.this.categoryMode) {
          if (siteTree.getSelectedSite() != null) {
            result = JOptionPane.OK_OPTION;
            dispose();
          } else {
            JOptionPane.showMessageDialog(SiteSelectionDialog.this, "No site was selected, please select one site first.", "Selection error", JOptionPane.WARNING_MESSAGE);
            return;
          }
        } else {
          if (siteTree.getSelectedCategory() != null) {
            result = JOptionPane.OK_OPTION;
            dispose();
          } else {
            JOptionPane.showMessageDialog(SiteSelectionDialog.this, "No category was selected, please select one category first.", "Selection error", JOptionPane.WARNING_MESSAGE);
            return;
          }
        }
      }
    });

    buttonPanel.add(okButton);
    cancelButton.setText(ResourceBundle.getBundle("resources/bundle/strings").getString("cancel"));
    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    buttonPanel.add(cancelButton);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    pack();

    // The cancel action's keystroke is bound on the tree, so it works while focus is within the
    // tree.
    ToolbarAction.install(siteTree, cancelAction, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Only category mode shows the extra button, which carries the tree's duplicate action; in
    // site mode the button is hidden.
    if (categoryMode) {
      extraButton.setAction(siteTree.getDuplicateAction());
    } else {
      extraButton.setVisible(false);
    }

    // Preselects the given site in the tree, which is created before this constructor body runs.
    siteTree.setSite(site);

    centerPanel.add(siteTree, BorderLayout.CENTER);

    // The fixed 250×350 size replaces the size computed by pack().
    setSize(250, 350);
    CommandExecutor.register(this);
  }

  private JPanel centerPanel;
  private JPanel buttonPanel;
  private JButton extraButton;
  private JButton okButton;
  private JButton cancelButton;
}
