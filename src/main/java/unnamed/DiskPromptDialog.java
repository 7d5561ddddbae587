/*
 * Shows a modal prompt that asks for the next disk or another location while a combine is in
 * progress. The caller reads the package-visible finished flag and locationField after setVisible
 * returns. The Combine button only closes the dialog. The Finished button sets the flag first and
 * then closes it. The browse button fills the location field with a directory picked in a chooser.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import resources.bundle.StringUtil;

public final class DiskPromptDialog extends JDialog
{

    public DiskPromptDialog(JDialog parent, String path)
    {
        // The true flag makes the dialog modal, so the caller's setVisible(true) blocks until one
        // of the buttons or the window close disposes it.
        super(parent, StringUtil.tran("Combine"), true);
        buttonPanel = new JPanel();
        combineButton = new JButton();
        finishedButton = new JButton();
        contentPanel = new JPanel();
        locationPanel = new JPanel();
        locationField = new JTextField();
        browseButton = new JButton();
        northPanel = new JPanel();
        messageLabel = new JLabel();

        // The caller treats this flag as the end of the loop. It stays false for Combine and for
        // closing the window, and the caller then prompts again.
        finished = false;

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        combineButton.setText(bundle.getString("Combine"));
        combineButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Closing without touching finished tells the caller to scan the location
                // currently in locationField.
                dispose();
            }
        });

        buttonPanel.add(combineButton);

        finishedButton.setText(bundle.getString("Finished"));
        finishedButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // The flag must be set before dispose, because dispose is what lets the caller's
                // blocked setVisible return and read it.
                finished = true;
                dispose();
            }
        });

        buttonPanel.add(finishedButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new java.awt.BorderLayout());

        locationPanel.setLayout(new java.awt.GridBagLayout());

        locationField.setPreferredSize(new Dimension(200, 28));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 70;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        locationPanel.add(locationField, gridBagConstraints);

        browseButton.setText("...");
        browseButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                JFileChooser chooser = new JFileChooser();
                // Only directories can be chosen here, although the caller also accepts a typed
                // file path and then uses that file's parent.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                String selectedStr = locationField.getText().trim();
                if (!selectedStr.equals(""))
                {
                    // The typed text is used as the starting directory rather than as a
                    // preselected entry.
                    chooser.setCurrentDirectory(new File(locationField.getText().trim()));
                }
                if (chooser.showOpenDialog(DiskPromptDialog.this) == JFileChooser.APPROVE_OPTION)
                {
                    locationField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        locationPanel.add(browseButton, gridBagConstraints);

        contentPanel.add(locationPanel, BorderLayout.CENTER);

        northPanel.setLayout(new java.awt.BorderLayout());

        messageLabel.setText(bundle.getString("Please_insert_next_disk,_or_give_a_different_location"));
        northPanel.add(messageLabel, BorderLayout.CENTER);

        contentPanel.add(northPanel, BorderLayout.NORTH);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        pack();

        // The previous location is prefilled so the user only needs to press the combine button
        // again once a new disk is in the same drive.
        locationField.setText(path);

        WindowUtil.centerOn(parent, this);

    }

    /**
     * Package-visible and read by the caller after the dialog closes; it starts false for each new
     * prompt.
     */
    boolean finished;

    private JButton browseButton;

    private JButton combineButton;
    private JButton finishedButton;
    private JLabel messageLabel;

    private JPanel buttonPanel;
    /**
     * Package-visible so the caller can read the entered location after the dialog closes; the
     * caller trims it before use.
     */
    JTextField locationField;

    private JPanel locationPanel;
    private JPanel contentPanel;
    private JPanel northPanel;
}
