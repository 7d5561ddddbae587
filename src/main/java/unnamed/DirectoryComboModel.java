package unnamed;

import javax.swing.DefaultComboBoxModel;

/**
 * The folder of a remote pane and the folders above it. Picking one goes there; a path typed
 * in the combo's editor goes to that path.
 */
public class DirectoryComboModel extends DefaultComboBoxModel<Object> {
    private final RemoteDirectoryPanel panel;
    private boolean updating = false;

    public DirectoryComboModel(RemoteDirectoryPanel panel) {
        this.panel = panel;
    }

    /** Shows the folder, without going anywhere. */
    public void selectDirectory(RemoteFile dir) {
        updating = true;
        removeAllElements();
        for (RemoteFile f = dir; f != null; f = f.getParentFile())
            addElement(f);
        setSelectedItem(dir);
        updating = false;
    }

    @Override
    public void setSelectedItem(Object item) {
        if (updating || item == null || item.equals(getSelectedItem())) {
            super.setSelectedItem(item);
        } else if (item instanceof RemoteFile) {
            panel.setDirectory((RemoteFile) item);
        } else if (!item.toString().trim().isEmpty()) {
            // kept, so that the combo does not submit the same text again when it loses the focus
            super.setSelectedItem(item);
            panel.navigateToName(item.toString());
        }
    }
}
