/*
 * Toolbar action, built with the N key code, that forwards to SiteManagerDialog.connect(), which
 * may ask to save edits before connecting.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import resources.bundle.StringUtil;

public final class ConnectAction extends ToolbarAction {
  private SiteManagerDialog dialog;

  protected ConnectAction(SiteManagerDialog owner) {
    super(StringUtil.tran("Connect"), null, null, KeyEvent.VK_N, "bookmark_connect");
    dialog = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    dialog.connect();
  }
}
