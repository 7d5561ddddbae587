/*
 * Draws the rows of the program list. The String that ProgramListModel returns for row 0 gets the
 * new.png icon and its own text. Every other row is cast to ProgramEntry and shown by name with
 * the look and feel's file icon.
 */
package unnamed;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

import resources.images.ImageLoader;

public final class ProgramListCellRenderer extends DefaultListCellRenderer {

    protected ProgramListCellRenderer(ProgramChooserDialog dialog) {}

    @Override
    public final Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The superclass call sets selection colors, font and border before the icon and text are
        // replaced.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value instanceof String) {
            setIcon(ImageLoader.installIcon("new.png"));
            setText((String) value);

        } else {
            // show the program icon on name
            ProgramEntry program = (ProgramEntry) value;

            // the file icon of the look and feel
            setIcon(UIManager.getIcon("FileView.fileIcon"));

            // display only the name
            setText(program.name);
        }

        return this;
    }
}
