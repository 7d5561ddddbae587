/*
 * Shows a remote folder in the combo's list by its path; any other value, such as typed text, goes
 * to the default renderer unchanged.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a folder of a remote pane's combo by its path.
 */
public class DirectoryComboRenderer extends DefaultListCellRenderer {

    public DirectoryComboRenderer(RemoteDirectoryPanel panel) {
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
        // Only the shown value is swapped; the default list renderer still supplies the selection
        // colours and the focus border.
        return super.getListCellRendererComponent(list, value instanceof RemoteFile ? ((RemoteFile) value).getPath() : value,
            index, selected, focus);
    }
}
