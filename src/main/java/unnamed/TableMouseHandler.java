package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * A double click on a row of a remote pane's table opens the row.
 */
public class TableMouseHandler extends MouseAdapter {
    private final RemoteDirectoryPanel panel;
    private final JList rows;

    public TableMouseHandler(RemoteDirectoryPanel panel, JList rows) {
        this.panel = panel;
        this.rows = rows;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && rows.locationToIndex(e.getPoint()) >= 0)
            panel.openSelectedRow();
    }
}
