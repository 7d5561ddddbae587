/*
 * Ends the panel's table editing when focus is lost for good. A temporary focus loss leaves the
 * edit open.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusLossListener extends FocusAdapter {
    private RemoteDirectoryPanel panel = null;

    FocusLossListener(RemoteDirectoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void focusLost(FocusEvent e) {
        if (!e.isTemporary()) {
            this.panel.stopEditing();
        }
    }
}
