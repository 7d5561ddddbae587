/*
 * Toolbar action, built with the E key code, that forwards to SiteManagerDialog.close(), so that
 * method's save prompt and reset step run.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class CloseAction extends ToolbarAction {
  private SiteManagerDialog dialog;

  protected CloseAction(SiteManagerDialog owner) {
    super(StringUtil.tran("Close"), null, StringUtil.tran("Close the bookmark manager"), KeyEvent.VK_E, "close");
    dialog = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    dialog.close();
  }
}
