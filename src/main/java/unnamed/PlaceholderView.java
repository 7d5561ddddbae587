package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import resources.bundle.StringUtil;

/**
 * What a remote pane shows while it is not connected.
 */
public class PlaceholderView extends JPanel {

    public PlaceholderView(RemoteDirectoryPanel panel) {
        super(new BorderLayout());
        add(new JLabel(StringUtil.tran("Not connected"), SwingConstants.CENTER), BorderLayout.CENTER);
    }
}
