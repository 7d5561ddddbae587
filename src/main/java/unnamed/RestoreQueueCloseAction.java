/*
 * Toolbar action labelled with the translated "Close" text that disposes the dialog it was
 * constructed with each time it fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import resources.bundle.StringUtil;

/**
 * Closes this dialog and disposes it on an action.
 *
 */
public final class RestoreQueueCloseAction extends ToolbarAction
{
	private RestoreQueueDialog dialog=null;
    
	protected RestoreQueueCloseAction(RestoreQueueDialog dialog)
	{
	    super(StringUtil.tran("Close"),null,null,null,"close");
		this.dialog=dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		this.dialog.dispose();	
	}

}
