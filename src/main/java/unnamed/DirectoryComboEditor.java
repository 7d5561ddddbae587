package unnamed;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * The path field of a remote pane's combo. Its text is greyed while it names another folder than
 * the one shown.
 */
public class DirectoryComboEditor extends BasicComboBoxEditor {

    public DirectoryComboEditor(RemoteDirectoryPanel panel, RemoteFile dir) {
        setItem(dir);
    }

    @Override
    public void setItem(Object item) {
        editor.setText(item instanceof RemoteFile ? ((RemoteFile) item).getPath() : item == null ? "" : item.toString());
    }

    /** The typed text. */
    @Override
    public Object getItem() {
        return editor.getText();
    }

    public void setOutdated(boolean outdated) {
        editor.setForeground(outdated ? Color.GRAY : UIManager.getColor("TextField.foreground"));
    }
}
