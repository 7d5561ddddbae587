/*
 * Toolbar action labelled with the translated "cancel" text that disposes its owning
 * SiteSelectionDialog directly, without any prompt.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

public final class CancelAction extends ToolbarAction {
  private SiteSelectionDialog dialog;

  protected CancelAction(SiteSelectionDialog owner) {
    super(StringUtil.tran("cancel"), null, null, null, "cancel");
    dialog = owner;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    dialog.dispose();
  }
}
