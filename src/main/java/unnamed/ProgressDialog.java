package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import resources.bundle.StringUtil;

/**
 * A window, not modal, that shows the progress of a long piece of work with a Cancel button.
 */
public final class ProgressDialog extends JDialog {
    private final JProgressBar bar = new JProgressBar(0, 100);
    private final JButton cancelButton = new JButton(StringUtil.tran("Cancel"));
    private volatile boolean active = true;

    public ProgressDialog(Dialog owner, String title, String message) {
        super(owner, title, false);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(message), BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        JPanel buttons = new JPanel();
        buttons.add(cancelButton);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);
        cancelButton.addActionListener(e -> setActive(false));
        setSize(300, 130);
        WindowUtil.centerOn(owner, this);
    }

    /** Shows a bar that runs without a known end, and whether the work can be canceled. */
    public void configure(boolean indeterminate, boolean cancelable) {
        bar.setIndeterminate(indeterminate);
        cancelButton.setVisible(cancelable);
    }

    /** False once canceled: the window closes and the work is to stop. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active)
            dispose();
    }

    public boolean isActive() {
        return active;
    }

    /** The bar shows the part done of the total. */
    public void setProgress(long done, long total) {
        SwingUtilities.invokeLater(() -> bar.setValue(total == 0 ? 100 : (int) (done * 100 / total)));
    }
}
