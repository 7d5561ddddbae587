/*
 * Refreshes the remote panel's status line once a selection change settles, skipping the events
 * Swing sends while the user is still dragging or extending the selection.
 */
package unnamed;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Counts a remote pane's selection into its status line.
 */
public class SelectionStatusListener implements ListSelectionListener {
    private final RemoteDirectoryPanel panel;

    public SelectionStatusListener(RemoteDirectoryPanel panel, JLabel statusLabel, ListSelectionModel selection) {
        this.panel = panel;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting())
            panel.updateStatus();
    }
}
