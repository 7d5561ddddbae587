/*
 * Shows a modal dialog that joins numbered split files, such as data.001, data.002 and so on, into
 * one output file. The user picks the first piece, and getBaseName and getNumberingMode work out
 * the shared prefix and whether postfixes are three-digit or plain numbers. validateInput rejects
 * a first file that fits neither pattern. Pressing Combine starts a thread that gathers each run
 * of consecutive pieces with generateFileList and passes it to CopyJob. The thread then keeps
 * showing a DiskPromptDialog so more pieces can be read from other disks or folders. The counter
 * fileNum carries the numbering from one batch to the next.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import resources.bundle.StringUtil;

public final class CombineDialog extends JDialog
{
    // Numbering schemes of the split file postfixes
    private static final int NUM_3_DIG = 1;
    private static final int NUM_1_DIG = 2;
    /**
     * Any digit postfix other than exactly 001 or 1 maps here. generateFileList throws on this
     * mode, so validateInput must reject such files before a combine starts.
     */
    private static final int UNKNOWN = 3;

    /** Creates new form CombineDialog */
    public CombineDialog(JFrame parent, FileEntry file)
    {
        // The true flag makes the dialog modal over the parent frame. The file argument may be
        // null, and then both path fields start empty.
        super(parent, StringUtil.tran("Combine"), true);
        contentPanel = new JPanel();
        northPanel = new JPanel();
        titleLabel = new JLabel();
        descriptionArea = new JTextArea();
        separator = new JSeparator();
        fieldsPanel = new JPanel();
        inputLabel = new JLabel();
        inputField = new JTextField();
        inputBrowseButton = new JButton();
        outputLabel = new JLabel();
        outputField = new JTextField();
        outputBrowseButton = new JButton();
        buttonPanel = new JPanel();
        combineButton = new JButton();
        closeButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new BorderLayout());

        northPanel.setLayout(new BorderLayout());

        titleLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13)); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");
        titleLabel.setText(bundle.getString("Combine"));
        northPanel.add(titleLabel, BorderLayout.NORTH);

        descriptionArea.setEditable(false);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setOpaque(false);
        descriptionArea.setColumns(20);
        descriptionArea.setRows(4);
        descriptionArea.setText(bundle.getString("To_combine_a_set_of_files"));
        northPanel.add(descriptionArea, BorderLayout.CENTER);
        northPanel.add(separator, BorderLayout.SOUTH);

        contentPanel.add(northPanel, BorderLayout.NORTH);

        fieldsPanel.setLayout(new GridBagLayout());

        inputLabel.setText(bundle.getString("Input_File"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        fieldsPanel.add(inputLabel, gridBagConstraints);

        inputField.setPreferredSize(new Dimension(200, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldsPanel.add(inputField, gridBagConstraints);

        inputBrowseButton.setText("...");
        inputBrowseButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                // An existing path is preselected in the chooser so browsing starts next to the
                // current input; an empty field leaves the chooser at its default directory.
                String selectedStr = inputField.getText().trim();
                if (!selectedStr.equals(""))
                {
                    chooser.setSelectedFile(new File(inputField.getText().trim()));
                }
                // After a choice, the output field is filled with the path minus its last
                // extension, so /d/data.001 gives /d/data. It is left unchanged when
                // stripExtension returns null. validateInput runs here only to show a warning at
                // once; its result is ignored.
                if (chooser.showOpenDialog(CombineDialog.this) == JFileChooser.APPROVE_OPTION)
                {
                    File selectedFile = chooser.getSelectedFile();
                    String firstFilename = selectedFile.getAbsolutePath();
                    inputField.setText(firstFilename);
                    String output = stripExtension(firstFilename);
                    if (output != null)
                    {
                        outputField.setText(output);
                    }
                    validateInput(FileEntry.fromPath(firstFilename));
                }
            }
        });

        fieldsPanel.add(inputBrowseButton, new GridBagConstraints());

        outputLabel.setText(bundle.getString("Output_File"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        fieldsPanel.add(outputLabel, gridBagConstraints);

        outputField.setPreferredSize(new Dimension(200, 28));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldsPanel.add(outputField, gridBagConstraints);

        outputBrowseButton.setText("...");
        outputBrowseButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                JFileChooser chooser = new JFileChooser();
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                String selectedStr = outputField.getText().trim();
                if (!selectedStr.equals(""))
                {
                    chooser.setSelectedFile(new File(outputField.getText().trim()));
                }
                // A save dialog is used so that a name for a file that does not exist yet can be
                // typed.
                if (chooser.showSaveDialog(CombineDialog.this) == JFileChooser.APPROVE_OPTION)
                {
                    File selectedFile = chooser.getSelectedFile();
                    String outputFilename = selectedFile.getAbsolutePath();
                    outputField.setText(outputFilename);
                }
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        fieldsPanel.add(outputBrowseButton, gridBagConstraints);

        contentPanel.add(fieldsPanel, BorderLayout.CENTER);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        combineButton.setText(bundle.getString("Combine"));
        combineButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                // Empty fields are reported one at a time, input first, and nothing else is
                // checked until both are filled.
                if (inputField.getText().trim().equals(""))
                {
                    JOptionPane.showMessageDialog(CombineDialog.this,
                        StringUtil.tran("Input file is not found") + "!",
                        StringUtil.tran("Error"),
                        JOptionPane.WARNING_MESSAGE);
                }
                else if (outputField.getText().trim().equals(""))
                {
                    JOptionPane.showMessageDialog(CombineDialog.this,
                        StringUtil.tran("Output file is not found") + "!",
                        StringUtil.tran("Error"),
                        JOptionPane.WARNING_MESSAGE);
                }
                else
                {

                    final FileEntry file = FileEntry.fromPath(inputField.getText().trim());
                    // validateInput shows its own warning on failure, so nothing more is done here
                    // when it returns false.
                    if (validateInput(file))
                    {
                        final FileEntry outputFile = FileEntry.fromFile(new File(outputField.getText().trim()));
                        // Thanks to short-circuiting, the overwrite question is asked only when
                        // isAvailable reports the output as present. Only Yes continues; No,
                        // Cancel or closing the question leaves the dialog open with nothing
                        // copied.
                        if (!outputFile.isAvailable() ||
                            JOptionPane.showConfirmDialog(CombineDialog.this,
                            StringUtil.tran("Do you want to overwrite the existing file?"),
                            StringUtil.tran("Warning"), JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION)
                        {
                            // The first batch of pieces is searched for in the directory that
                            // holds the chosen first file.
                            final FileEntry parentDir = file.getParent();
                            if (parentDir == null)
                            {
                                JOptionPane.showMessageDialog(CombineDialog.this,
                                    StringUtil.tran("Cannot find the parent directory"),
                                    StringUtil.tran("Error"),
                                    JOptionPane.WARNING_MESSAGE);
                                return;
                            }
                            // Both values are worked out here and captured as finals for the
                            // worker thread. For data.001 they are "data." (the dot is kept) and
                            // NUM_3_DIG.
                            final String baseName = getBaseName(file);
                            final int numberingMode = getNumberingMode(file);
                            // The copying runs on a new thread, so this handler returns at once
                            // while that thread drives the progress and prompt dialogs.
                            Thread t = new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    CopyJob copyJob = new CopyJob();
                                    // fileNum is the next postfix number to look for. If 001 to
                                    // 003 are copied first, it becomes 4, so the next location is
                                    // searched from 004 onward.
                                    int fileNum = 1;
                                    ProgressDialog progress = new ProgressDialog(CombineDialog.this,
                                        StringUtil.tran("Combine"),
                                        StringUtil.tran("Combine"));
                                    progress.configure(false, true);
                                    progress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                    copyJob.setProgress(progress);
                                    try
                                    {
                                        progress.setVisible(true);
                                        // The first run of consecutive pieces found next to the
                                        // first file. An empty list copies nothing and leaves
                                        // fileNum at 1.
                                        List copyFileList = generateFileList(parentDir, baseName, numberingMode, fileNum);
                                        if (copyFileList.size() > 0)
                                        {
                                            // The third argument is false only for this first
                                            // batch and true for every later batch.
                                            copyJob.copyFiles(copyFileList, outputFile, false);
                                            fileNum += copyFileList.size();
                                        }
                                        boolean finished = false;
                                        // The loop ends only when the prompt's Finished button is
                                        // pressed. Combine or closing the window leaves finished
                                        // false, so the prompt appears again.
                                        while (!finished)
                                        {
                                            progress.setVisible(false);
                                            // The prompt is always prefilled with the first file's
                                            // directory, not with the location entered last time.
                                            // Because the dialog is modal, setVisible blocks until
                                            // it is closed.
                                            DiskPromptDialog diskPromptDialog = new DiskPromptDialog(CombineDialog.this, parentDir.getPath());
                                            diskPromptDialog.setVisible(true);
                                            if (diskPromptDialog.finished)
                                            {
                                                finished = true;
                                            }
                                            else
                                            {
                                                String locStr = diskPromptDialog.locationField.getText().trim();
                                                FileEntry loc = FileEntry.fromFile(new File(locStr));
                                                // A location that does not exist is skipped without
                                                // a message, and the loop shows the prompt again.
                                                if (loc.exists())
                                                {
                                                    List locationFileList;
                                                    // When a file rather than a folder is given, pieces
                                                    // are looked for in that file's parent directory,
                                                    // starting from the current fileNum.
                                                    if (loc.isDirectory())
                                                    {
                                                        locationFileList = generateFileList(loc, baseName, numberingMode, fileNum);
                                                    }
                                                    else
                                                    {
                                                        locationFileList = generateFileList(loc.getParent(), baseName, numberingMode, fileNum);
                                                    }
                                                    progress.setVisible(true);
                                                    if (locationFileList.size() > 0)
                                                    {
                                                        copyJob.copyFiles(locationFileList, outputFile, true);
                                                        fileNum += locationFileList.size();
                                                    }
                                                    progress.setVisible(false);
                                                }
                                            }
                                        }
                                        // The combine dialog and the progress dialog are closed
                                        // only after Finished is pressed and no exception
                                        // occurred.
                                        dispose();
                                        progress.dispose();
                                    }
                                    catch (java.io.IOException ex)
                                    {
                                        progress.dispose();
                                        JOptionPane.showMessageDialog(CombineDialog.this, ex.getMessage(),
                                            StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
                                    }
                                    catch (CancelException ce)
                                    {
                                        progress.setActive(false);
                                    }
                                    finally
                                    {
                                        // The wait cursor set before copying is reset whether the
                                        // work finished, failed or was cancelled.
                                        progress.setCursor(Cursor.getDefaultCursor());
                                    }
                                }
                            });
                            t.start();
                        }
                    }
                }
            }
        });
        buttonPanel.add(combineButton);

        closeButton.setText(bundle.getString("Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                dispose();
            }
        });
        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();

        // An output name is suggested only when the given path ends in the digit 1, such as
        // data.001 or data.part1. Any other ending leaves the output field empty.
        if (file != null)
        {
            String path = file.getPath();
            inputField.setText(path);
            if (path.endsWith("1"))
            {
                outputField.setText(stripExtension(path));
            }
        }

        WindowUtil.centerOn(parent, this);
    }

    /**
     * Returns the name up to the first digit after its last dot, or null. For "data.001" the scan
     * starts at the dot, moves to index 5 and returns "data.". For "archive.part1" it returns
     * "archive.part". It is null when the last dot is at index 0 or absent, or when no digit
     * follows it, as in "data.001.bak".
     */
    static String getBaseName(FileEntry file)
    {
        String baseName = null;
        String filename = file.getName();
        int idx = filename.lastIndexOf(".");
        if (idx > 0)
        {
            while ((idx < filename.length()) && (!Character.isDigit(filename.charAt(idx))))
            {
                idx++;
            }

            if (idx < filename.length())
            {
                baseName = filename.substring(0, idx);
            }
        }
        return baseName;
    }

    /**
     * Uses the same scan as getBaseName to find the digit postfix after the last dot. Only the
     * exact postfixes "001" and "1" are recognised. For example, "data.002" or "a.1x" give
     * UNKNOWN, as does any name for which getBaseName would return null.
     */
    static int getNumberingMode(FileEntry file)
    {
        int mode;

        String filename = file.getName();
        int idx = filename.lastIndexOf(".");
        if (idx > 0)
        {
            while ((idx < filename.length()) && (!Character.isDigit(filename.charAt(idx))))
            {
                idx++;
            }

            if (idx < filename.length())
            {
                String postfix = filename.substring(idx, filename.length());
                if ("001".equals(postfix))
                {
                    mode = NUM_3_DIG;
                }
                else if ("1".equals(postfix))
                {
                    mode = NUM_1_DIG;
                }
                else
                {
                    mode = UNKNOWN;
                }
            }
            else
            {
                mode = UNKNOWN;
            }
        }
        else
        {
            mode = UNKNOWN;
        }

        return mode;
    }

    /**
     * Builds dir/baseName+number for numbers from start upward and collects each one that
     * isAvailable. It stops at the first missing number, so a gap ends the batch even if later
     * pieces exist. The list is empty when the first candidate is missing.
     */
    static List generateFileList(FileEntry dir, String baseName, int numberingMode, int start)
    {
        List<FileEntry> files = new ArrayList<FileEntry>();
        int i = start;
        while (true)
        {
            String postFix;
            switch (numberingMode)
            {
            case NUM_3_DIG:
                // For example, 7 becomes "007". Numbers from 1000 up keep all their digits, so
                // 1000 gives "1000".
                postFix = String.format("%03d", i++);
                break;
            case NUM_1_DIG:
                postFix = String.valueOf(i++);
                break;
            default:
                // UNKNOWN, or any other value, throws before any file is checked.
                throw new UnsupportedOperationException("Unknown postfix generation method");
            }
            FileEntry f = dir.getChild(baseName + postFix);
            if (f.isAvailable())
            {
                files.add(f);
            }
            else
            {
                break;
            }
        }
        return files;
    }

    /**
     * Removes everything from the last dot onward. "/d/data.001" gives "/d/data". It returns null
     * for null input, for a name without a dot, and for one whose only dot is the first character.
     */
    public static String stripExtension(String filename)
    {
        if (filename == null)
        {
            return null;
        }
        String baseName = null;
        int idx = filename.lastIndexOf(".");
        if (idx > 0)
        {
            baseName = filename.substring(0, idx);
        }
        return baseName;
    }

    /**
     * Returns true only when the file isAvailable and both getBaseName and getNumberingMode accept
     * its name. Otherwise exactly one warning is shown: "not found" for a missing file, or the
     * first-file error for a bad name.
     */
    boolean validateInput(FileEntry f)
    {
        boolean valid = false;
        if (f.isAvailable())
        {
            String baseName = getBaseName(f);
            if (baseName != null)
            {
                int type = getNumberingMode(f);
                if (type != UNKNOWN)
                {
                    valid = true;
                }
            }
            if (!valid)
            {
                showFirstFileError();
            }
        }
        else
        {
            JOptionPane.showMessageDialog(this, StringUtil.tran("Input file is not found") + "!", StringUtil.tran("Error"), JOptionPane.WARNING_MESSAGE);
        }
        return valid;
    }

    private void showFirstFileError()
    {
        JOptionPane.showMessageDialog(this, StringUtil.tran("The first file selected is not correct"), StringUtil.tran("Error"), JOptionPane.WARNING_MESSAGE);
    }


    private JButton closeButton;
    private JButton combineButton;
    /**
     * Not private and read directly when Combine is pressed; the handlers always trim the text
     * before use.
     */
    JTextField inputField;
    private JButton inputBrowseButton;
    private JButton outputBrowseButton;
    private JLabel inputLabel;
    JTextField outputField;
    private JLabel outputLabel;
    private JLabel titleLabel;

    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JPanel contentPanel;
    private JPanel northPanel;
    private JTextArea descriptionArea;

    private JSeparator separator;
}
