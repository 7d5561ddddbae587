/*
 * Routes property changes from a RemoteDirectoryPanel. Directory changes go to onDirectoryChanged.
 * Filter changes and file-selection changes both end table editing and clear the selection.
 * Orientation changes are pushed to the chooser that sent the event and to the panel's table.
 */
package unnamed;

import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;

final class DirectoryPropertyListener implements PropertyChangeListener {
    private RemoteDirectoryPanel panel = null;

    DirectoryPropertyListener(RemoteDirectoryPanel panel) {
        this.panel = panel;
    }

    public final void propertyChange(PropertyChangeEvent e) {
        final String propertyName = e.getPropertyName();
        if (propertyName.equals("directoryChanged")) {
            this.panel.onDirectoryChanged(e);
        } else if (propertyName.equals("fileFilterChanged")) {
            this.panel.stopEditing();
            this.panel.selectionModel.clearSelection();
        } else if (propertyName.equals("fileSelectionChanged")) {
            this.panel.stopEditing();
            this.panel.selectionModel.clearSelection();
        } else if (propertyName.equals("componentOrientation")) {
            // The event source is cast to JFileChooser. The chooser is re-oriented only when the
            // new value differs from the old one. The table and its grandparent container are
            // updated whenever the table exists.
            final ComponentOrientation orientation = (ComponentOrientation) e.getNewValue();
            final JFileChooser chooser = (JFileChooser) e.getSource();
            if (orientation != e.getOldValue()) {
                chooser.applyComponentOrientation(orientation);
            }
            if (this.panel.table != null) {
                this.panel.table.setComponentOrientation(orientation);
                // For a table inside a scroll pane, the parent's parent is the scroll pane, so the
                // pane follows the table's orientation.
                this.panel.table.getParent().getParent()
                        .setComponentOrientation(orientation);
            }
        } else if (propertyName.equals("ancestor")) {
            if (e.getOldValue() == null) {
                e.getNewValue();
            }
        }
    }
}
