package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

/**
 * Toolbar action that opens help for the dialog's current settings page or section.
 */
public final class HelpAction extends ToolbarAction {
  private SiteManagerDialog dialog;

  protected HelpAction(SiteManagerDialog owner) {
    super(StringUtil.tran("help"), null, null, KeyEvent.VK_H, "bookmark_help");
    dialog = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    dialog.showHelp();  
  }
}
