/*
 * A modal dialog that asks for a bucket name and a location picked from the given list, leaving
 * the answer in the public fields for the caller to read once setVisible(true) returns. OK fills
 * both fields and closes the dialog. Cancel, Escape and the window's close button only close it,
 * so both fields stay null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import resources.bundle.StringUtil;

/**
 * Asks for the name and location of a new bucket. After setVisible(true) returns, bucketName is
 * null when the dialog was cancelled and location holds the chosen location's name.
 */
public class BucketDialog extends JDialog {
    public final JLabel hintLabel = new JLabel();
    public String bucketName = null;
    public String location = null;

    private final JTextField nameField = new JTextField();
    private final JComboBox<String> locationBox;

    public BucketDialog(Frame owner, String title, String nameLabel, String locationLabel, String[] locations) {
        // The dialog is modal, so setVisible(true) blocks the caller until one of the handlers
        // below calls dispose().
        super(owner, title, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        locationBox = new JComboBox<String>(locations);
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.add(new JLabel(nameLabel));
        fields.add(nameField);
        fields.add(new JLabel(locationLabel));
        fields.add(locationBox);
        // The hint stays hidden until a caller sets its text and shows it; in the centre it sits
        // between the fields and the buttons.
        hintLabel.setVisible(false);
        JButton ok = new JButton(StringUtil.tran("OK"));
        ok.addActionListener(e -> {
            // A name made only of blanks is stored as null, so the caller sees it as a cancel even
            // though location is still set; for example "  " gives null while " logs " gives
            // "logs".
            String name = nameField.getText().trim();
            bucketName = name.isEmpty() ? null : name;
            location = (String) locationBox.getSelectedItem();
            dispose();
        });
        JButton cancel = new JButton(StringUtil.tran("Cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(fields, BorderLayout.NORTH);
        content.add(hintLabel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Pressing Enter in any field presses OK.
        getRootPane().setDefaultButton(ok);
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Sizes the dialog to its content; this constructor does not place it on screen.
        pack();
    }
}
