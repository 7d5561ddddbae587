/*
 * Lets the user pick and edit the list of programs tied to one key of the OpenerTable, then writes
 * that list back to the table and saves it when OK is pressed. The constructor loads the key's
 * programs and gathers every program that has a path, across all keys, into a name-sorted list for
 * the name combo. It then builds the form, the program list and the buttons. The list shows a New
 * row at index 0 followed by the programs vector, so list row i is programs entry i-1;
 * ProgramListModel, ProgramSelectionListener and the button handlers all rely on that offset and
 * on the dialog's shared fields. A program's mode is 0 for edit, 1 for execute and 2 for open
 * natively, mapped to and from the three radio buttons.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import resources.bundle.StringUtil;

/**
 * Modal dialog; after it closes, selectedProgram is null if Cancel was pressed, otherwise whatever
 * the OK handler left in it.
 */
public final class ProgramChooserDialog extends JDialog {

  // the key whose programs are edited
  String key = "";

  // the programs for the key, put back into the opener table when OK is pressed
  Vector programs = null;

  // the program list sorted by program name
  Vector sortedPrograms = new Vector();

  /**
   * Names of sortedPrograms in the same order, so an index into the combo is also an index into
   * sortedPrograms.
   */
  private String[] programNames = null;

  // the selected program when OK button is pressed
  public ProgramEntry selectedProgram = null;

  // the file dialog for selecting files
  JFileChooser fileBrowser = null;

  /**
   * The dialog is modal and titled with the translated caption plus the key; the constructor
   * builds it but does not show it, so the caller must make it visible.
   */
  public ProgramChooserDialog(JFrame frame, String key) {
    super(frame, StringUtil.tran("Choose Program") + ": " + key, true);

    this.key = key;

    programs = OpenerTable.getInstance().getPrograms(key);
    // With no programs stored for the key, the list starts with one entry having no name, path or
    // parameters and mode 2 (open natively), so there is a row to select besides New.
    if (programs == null) {
      programs = new Vector();
      programs.add(new ProgramEntry(null, null, null, 2));
    }

    Hashtable programsByPath = new Hashtable();
    Vector otherPrograms = null;
    // Programs of every key are merged by path: entries without a path are skipped and the first
    // entry seen for a path is kept, so a program shared by several keys appears once in the
    // combo.
    for (String otherKey : OpenerTable.getInstance().getTable().keySet()) {
      if ( (otherPrograms = OpenerTable.getInstance().getPrograms(otherKey)) != null) {
        for (ProgramEntry program : (Vector<ProgramEntry>) otherPrograms) {
          if (program.path != null && programsByPath.get(program.path) == null) {
            programsByPath.put(program.path, program);
            sortedPrograms.add(program);
          }
        }
      }
    }
    // Sorting before programNames is filled keeps the two in step, which the combo's action
    // listener depends on when it maps a selected index back to an entry.
    Collections.sort(sortedPrograms, new ProgramNameComparator(this));
    programNames = new String[sortedPrograms.size()];

    int index = 0;
    for (ProgramEntry program : (Vector<ProgramEntry>) sortedPrograms) {
      programNames[index++] = program.name;
    }

    executionModeGroup = new ButtonGroup();

    contentPanel = new JPanel();
    detailsPanel = new JPanel();
    nameLabel = new JLabel();
    nameCombo = new JComboBox(programNames);
    pathLabel = new JLabel();
    pathField = new JTextField();
    browseButton = new JButton();
    parametersLabel = new JLabel();
    parametersField = new JTextField();
    hintButton = new JButton();

    editRadio = new JRadioButton();
    executeRadio = new JRadioButton();
    openNativelyRadio = new JRadioButton();

    listScrollPane = new JScrollPane();
    programList = new JList();

    southPanel = new JPanel();
    listButtonPanel = new JPanel();
    addButton = new JButton();
    deleteButton = new JButton();
    updateButton = new JButton();
    moveUpButton = new JButton();
    moveDownButton = new JButton();
    okCancelPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();

    //======== this ========
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    //======== content panel ========
    contentPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
    contentPanel.setLayout(new BorderLayout());

    // Labels come from the strings bundle by key, while the title and message texts go through
    // StringUtil.tran; a key missing from the bundle makes getString throw
    // MissingResourceException and the dialog is not built.
    ResourceBundle resource = ResourceBundle.getBundle("resources/bundle/strings");

    //======== detailsPanel ========
    {
      detailsPanel.setBorder(BorderFactory.createTitledBorder(resource.getString("Program_Details")));
      detailsPanel.setLayout(new GridBagLayout());

      //---- nameLabel ----
      nameLabel.setText(resource.getString("Name"));
      // The details grid puts the mode radios on row 0 in columns 1 to 3, then name, path and
      // parameters on rows 1 to 3 with labels in column 0, fields spanning columns 1 to 3, and the
      // browse and hint buttons in column 4.
      GridBagConstraints nameLabelGbc = new GridBagConstraints();
      nameLabelGbc.gridx = 0;
      nameLabelGbc.gridy = 1;
      nameLabelGbc.anchor = GridBagConstraints.EAST;
      nameLabelGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(nameLabel, nameLabelGbc);

      //---- nameCombo ----
      nameCombo.setEditable(true);

      // Picking a known program in the combo copies its mode, name, path and parameters into the
      // form; a typed name that matches no item gives index -1 and the range check leaves the form
      // as it is.
      nameCombo.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          int index = nameCombo.getSelectedIndex();
          if (index >= 0 && index < sortedPrograms.size()) {
            ProgramEntry program = (ProgramEntry) sortedPrograms.get(index);
            showProgram(program);

            nameCombo.getEditor().setItem(program.name);
            pathField.setText(program.path);
            parametersField.setText(program.parameters);
          }
        }
      });
      GridBagConstraints nameComboGbc = new GridBagConstraints();
      nameComboGbc.gridx = 1;
      nameComboGbc.gridy = 1;
      nameComboGbc.gridwidth = 3;
      nameComboGbc.fill = GridBagConstraints.HORIZONTAL;
      nameComboGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(nameCombo, nameComboGbc);

      //---- pathLabel ----
      pathLabel.setText(resource.getString("Path"));
      GridBagConstraints pathLabelGbc = new GridBagConstraints();
      pathLabelGbc.gridx = 0;
      pathLabelGbc.gridy = 2;
      pathLabelGbc.anchor = GridBagConstraints.EAST;
      pathLabelGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(pathLabel, pathLabelGbc);

      //---- pathField ----
      pathField.setPreferredSize(new Dimension(250, 22));
      GridBagConstraints pathFieldGbc = new GridBagConstraints();
      pathFieldGbc.gridx = 1;
      pathFieldGbc.gridy = 2;
      pathFieldGbc.gridwidth = 3;
      pathFieldGbc.fill = GridBagConstraints.HORIZONTAL;
      pathFieldGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(pathField, pathFieldGbc);

      //---- browseButton ----
      browseButton.setText("...");
      // On Mac the chooser starts at a fixed application path and selects folders (mode 1), as
      // applications there are folders. Other platforms open the chooser unchanged.
      browseButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          // pop-up file dialog
          if (!DesktopLauncher.isMacOs()) {
            // do nothing
          } else {
            File initPath = new File("/Applications/iTunes.app");
            fileBrowser.setSelectedFile(initPath);
            fileBrowser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
          }

          // Only an approved choice writes the absolute path into the path field; cancelling the
          // chooser leaves the field unchanged. fileBrowser is created at the end of the
          // constructor, so it exists before any click can arrive.
          if (fileBrowser.showOpenDialog(ProgramChooserDialog.this) == JFileChooser.
              APPROVE_OPTION) {
            pathField.setText(fileBrowser.getSelectedFile().
                              getAbsolutePath());
          }
        }
      });
      GridBagConstraints browseButtonGbc = new GridBagConstraints();
      browseButtonGbc.gridx = 4;
      browseButtonGbc.gridy = 2;
      browseButtonGbc.fill = GridBagConstraints.HORIZONTAL;
      browseButtonGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(browseButton, browseButtonGbc);

      //---- parametersLabel ----
      parametersLabel.setText(resource.getString("Parameters"));
      GridBagConstraints parametersLabelGbc = new GridBagConstraints();
      parametersLabelGbc.gridx = 0;
      parametersLabelGbc.gridy = 3;
      parametersLabelGbc.anchor = GridBagConstraints.EAST;
      parametersLabelGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(parametersLabel, parametersLabelGbc);

      //---- parametersField ----
      parametersField.setText("%file");
      parametersField.setPreferredSize(new Dimension(250, 22));
      GridBagConstraints parametersFieldGbc = new GridBagConstraints();
      parametersFieldGbc.gridx = 1;
      parametersFieldGbc.gridy = 3;
      parametersFieldGbc.gridwidth = 3;

      parametersFieldGbc.fill = GridBagConstraints.HORIZONTAL;
      parametersFieldGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(parametersField, parametersFieldGbc);

      //---- hintButton ----
      hintButton.setText(resource.getString("Hint"));
      hintButton.addActionListener(new ActionListener() {
        public final void actionPerformed(ActionEvent e) {
          // Opens the address held in AppContext2.baseUrl through Browser.open; the form is not
          // changed.
          Browser.open(AppContext2.baseUrl);
        }
      });
      GridBagConstraints hintButtonGbc = new GridBagConstraints();
      hintButtonGbc.gridx = 4;
      hintButtonGbc.gridy = 3;
      hintButtonGbc.fill = GridBagConstraints.HORIZONTAL;
      hintButtonGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(hintButton, hintButtonGbc);

      //---- execution mode radio buttons ----
      executionModeGroup.add(editRadio);
      // Edit is the starting mode, the same state ProgramSelectionListener restores when the New
      // row is selected.
      editRadio.setSelected(true);
      editRadio.setText(resource.getString("Edit_Open_with"));
      editRadio.setMargin(new Insets(0, 0, 0, 0));
      GridBagConstraints editRadioGbc = new GridBagConstraints();
      editRadioGbc.gridx = 1;
      editRadioGbc.gridy = 0;
      editRadioGbc.fill = GridBagConstraints.HORIZONTAL;
      editRadioGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(editRadio, editRadioGbc);
      executionModeGroup.add(executeRadio);
      executeRadio.setText(resource.getString("Execute"));
      executeRadio.setMargin(new Insets(0, 0, 0, 0));
      GridBagConstraints executeRadioGbc = new GridBagConstraints();
      executeRadioGbc.gridx = 2;
      executeRadioGbc.gridy = 0;
      executeRadioGbc.fill = GridBagConstraints.HORIZONTAL;
      executeRadioGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(executeRadio, executeRadioGbc);
      executionModeGroup.add(openNativelyRadio);
      openNativelyRadio.setText(resource.getString("Open_Natively"));
      openNativelyRadio.setMargin(new Insets(0, 0, 0, 0));
      GridBagConstraints openNativelyRadioGbc = new GridBagConstraints();
      openNativelyRadioGbc.gridx = 3;
      openNativelyRadioGbc.gridy = 0;
      openNativelyRadioGbc.anchor = GridBagConstraints.WEST;
      openNativelyRadioGbc.insets = new Insets(3, 3, 3, 3);
      detailsPanel.add(openNativelyRadio, openNativelyRadioGbc);
    }
    // The list takes the center and the details the bottom, so extra height from resizing goes to
    // the list.
    contentPanel.add(detailsPanel, BorderLayout.SOUTH);

    //======== listScrollPane ========
    {

      //---- programList ----
      programList.setModel(new ProgramListModel(this));
      // Single selection lets every handler below act on the one row returned by getSelectedIndex.
      programList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listScrollPane.setViewportView(programList);
    }
    contentPanel.add(listScrollPane, BorderLayout.CENTER);
    getContentPane().add(contentPanel, BorderLayout.CENTER);

    //======== southPanel ========
    {
      southPanel.setLayout(new BorderLayout());

      //======== listButtonPanel ========
      {
        //---- addButton ----
        addButton.setText(resource.getString("Add"));
        addButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            addProgram();
          }
        });
        listButtonPanel.add(addButton);

        //---- deleteButton ----
        deleteButton.setText(resource.getString("Delete"));
        deleteButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            int i = -1;
            // Row 0 is the New row and -1 means no selection, so only real programs can be
            // deleted; the model removes programs entry i-1 for row i.
            if ( (i = programList.getSelectedIndex()) > 0) {
              ( (ProgramListModel) programList.getModel()).removeProgram(i);
            }
          }
        });
        listButtonPanel.add(deleteButton);

        //---- updateButton ----
        updateButton.setText(resource.getString("Update"));
        updateButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            // Copies name, path and parameters from the form into the selected entry in place and
            // repaints its row; the mode radios are not read here, while the OK handler does read
            // them.
            if (programList.getSelectedIndex() > 0) {
              ProgramEntry program = (ProgramEntry) programs.get(
                                                  programList.getSelectedIndex() - 1);

              program.name = nameCombo.getEditor().getItem().
                                  toString();
              program.path = pathField.getText();
              program.parameters = parametersField.getText();

              ( (ProgramListModel) programList.getModel()).refreshItem(
                  programList.getSelectedIndex());
            }
          }
        });
        listButtonPanel.add(updateButton);

        //---- moveUpButton ----
        moveUpButton.setText(resource.getString("Move_Up"));
        moveUpButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            int i = -1;
            // Direction 1 moves the row up; the model refuses to move the first program above the
            // New row.
            if ( (i = programList.getSelectedIndex()) > 0) {
              ( (ProgramListModel) programList.getModel()).moveProgram(i, 1);
            }
          }
        });
        listButtonPanel.add(moveUpButton);

        //---- moveDownButton ----
        moveDownButton.setText(resource.getString("Move_Down"));
        moveDownButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            int i = -1;
            // Direction 2 moves the row down; the model refuses to move the last program any
            // further.
            if ( (i = programList.getSelectedIndex()) > 0) {
              ( (ProgramListModel) programList.getModel()).moveProgram(i, 2);
            }
          }
        });
        listButtonPanel.add(moveDownButton);
      }
      southPanel.add(listButtonPanel, BorderLayout.NORTH);

      //======== okCancelPanel ========
      {
        //---- okButton ----
        okButton.setText(resource.getString("ok"));
        okButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            try {
              // With the New row or nothing selected, OK either confirms closing without a program
              // or adds the form's contents as a new entry.
              if (programList.getSelectedIndex() <= 0) { // new
                // if current selection has an empty program and the action is edit
                if (pathField.getText().trim().equals("") &&
                    editRadio.isSelected()) {
                  // Only a blank path in edit mode asks for confirmation; a non-blank path, or
                  // execute or open natively mode, goes straight to addProgram.
                  int answer = JOptionPane.showConfirmDialog(
                      ProgramChooserDialog.this,
                      StringUtil.tran("No program is selected, are you sure to close?"),
                      StringUtil.tran("Confirm"), JOptionPane.YES_NO_OPTION);
                  // Answering No keeps the dialog open with nothing saved; Yes falls through with
                  // selectedProgram left as it was, so the list is still written back and saved.
                  if (answer == JOptionPane.NO_OPTION) {
                    return; // not close the dialog
                  }
                } else {
                  // addProgram inserts the new entry at the front of programs and sets
                  // selectedProgram to it.
                  addProgram();
                }
              } else { // update
                // An existing row is overwritten from the form, including its mode, and becomes
                // the selected program.
                ProgramEntry program = (ProgramEntry) programs
                                       .get(programList.getSelectedIndex() -
                    1);
                program.name = nameCombo.getEditor().getItem().
                                    toString();
                program.path = pathField.getText();
                program.parameters = parametersField.getText();
                // Example: with Open natively selected the mode becomes 2; with Edit selected it
                // stays 0.
                int mode = 0;
                if (executeRadio.isSelected()) {
                  mode = 1;
                } else if (openNativelyRadio.isSelected()) {
                  mode = 2;
                }
                program.mode = mode;
                selectedProgram = program;
              }

              // move selected program to the first one
              if (selectedProgram != null) {
                // Removing and re-adding at index 0 puts the chosen program first in the stored
                // list. An entry just added by addProgram is already first, so its order does not
                // change. If the entry is not found, only a debug message is logged.
                if (programs.remove(selectedProgram)) {
                  programs.add(0, selectedProgram);

                } else {
                  org.apache.commons.logging.LogFactory.getLog(ProgramChooserDialog.class).debug("Failed to find the program in list");
                }
              }

            } catch (Exception ex) {
              // The exception's message is shown, then control falls through, so the list is still
              // stored and the dialog still closes.
              JOptionPane.showMessageDialog(ProgramChooserDialog.this, ex.getMessage(), StringUtil.tran("Error"),
                  JOptionPane.ERROR_MESSAGE);
            }

            // always put back the opener
            OpenerTable.getInstance().getTable().put(ProgramChooserDialog.this.key, programs);
            // save runs after the table entry is replaced, so what it writes includes this
            // dialog's changes; dispose then closes the modal dialog and returns control to the
            // code that showed it.
            OpenerTable.getInstance().save();
            dispose();
          }
        });
        okCancelPanel.add(okButton);

        //---- cancelButton ----
        cancelButton.setText(resource.getString("cancel"));
        cancelButton.addActionListener(new ActionListener() {
          public final void actionPerformed(ActionEvent e) {
            // Cancel only clears selectedProgram and closes; it neither puts the list into the
            // table nor calls save.
            selectedProgram = null;
            dispose();
          }
        });
        okCancelPanel.add(cancelButton);
      }
      southPanel.add(okCancelPanel, BorderLayout.SOUTH);
    }
    getContentPane().add(southPanel, BorderLayout.SOUTH);
    // pack sizes the dialog from the components' preferred sizes, including the 250 by 22 path and
    // parameters fields.
    pack();
    // A JComboBox built from a non-empty array selects its first item, so the editor is cleared
    // here to start with a blank name.
    nameCombo.getEditor().setItem("");

    // set renderer
    programList.setCellRenderer(new ProgramListCellRenderer(this));

    // set listener for list selection
    programList.addListSelectionListener(new ProgramSelectionListener(this));

    WindowUtil.placeRelativeTo(frame, this);

    // file browser
    fileBrowser = new JFileChooser();
  }

  // all component declare as instance members
  private javax.swing.ButtonGroup executionModeGroup;
  private JPanel contentPanel;
  private JPanel detailsPanel;
  private JLabel nameLabel;
  JComboBox nameCombo;
  private JLabel pathLabel;
  JTextField pathField;
  private JButton browseButton;
  private JLabel parametersLabel;
  JTextField parametersField;
  private JButton hintButton;

  JRadioButton executeRadio;
  JRadioButton openNativelyRadio;
  JRadioButton editRadio;

  private JScrollPane listScrollPane;
  JList programList;
  private JPanel southPanel;
  private JPanel listButtonPanel;
  private JButton addButton;
  private JButton deleteButton;
  private JButton updateButton;
  private JButton moveUpButton;
  private JButton moveDownButton;
  private JPanel okCancelPanel;
  private JButton okButton;
  private JButton cancelButton;

  /**
   * Adds the field contents as a new program at the top of the list and selects it.
   */
  void addProgram() {
    // A null path leaves nothing to add, so selectedProgram is cleared and the list is untouched.
    if (pathField.getText() == null) {
      selectedProgram = null;
      return;
    }

    // FileEntry is built from the untrimmed path text and is used only for the fallback name
    // below.
    FileEntry fileInfo = FileEntry.fromPath(pathField.getText());

    // A blank name falls back to the file name of the path.
    if (nameCombo.getEditor().getItem().toString().trim().
        equals("")) {
      nameCombo.getEditor().setItem(
          fileInfo.getName());
    }

    // add to the list model
    int mode = 0;
    // Same mapping as the OK handler: execute gives 1, open natively gives 2, edit keeps 0.
    if (executeRadio.isSelected()) {
      mode = 1;
    } else if (openNativelyRadio.isSelected()) {
      mode = 2;
    }
    // Name, path and parameters are trimmed, and the name is read after the fallback above.
    // Example: a path typed as " /usr/bin/vi " is stored as "/usr/bin/vi". The model puts the
    // entry at programs index 0, shown as list row 1. Selecting that row fires
    // ProgramSelectionListener, which reloads the form from the new entry.
    ProgramEntry newProgram = new ProgramEntry(
        nameCombo.getEditor().getItem().toString().trim(), pathField.getText().trim(),
                                               parametersField.getText().
                                               trim(), mode);
    ( (ProgramListModel) programList.getModel()).insertProgram(1,
        newProgram);

    // select new one
    programList.setSelectedIndex(1);

    // after adding the filed program to table, use the added one
    selectedProgram = newProgram;
  }

  /**
   * Selects the radio for the program's mode, with any value other than 0 or 1 selecting open
   * natively, and lets the path be edited only in mode 0; callers fill the name, path and
   * parameters fields themselves.
   */
  protected final void showProgram(ProgramEntry program) {
    switch (program.mode) {
      case 0:
        editRadio.setSelected(true);
        break;
      case 1:
        executeRadio.setSelected(true);
        break;
      case 2:
        openNativelyRadio.setSelected(true);
        break;
      default:
        openNativelyRadio.setSelected(true);
        break;
    }

    if (program.mode != 0) {
      pathField.setEditable(false);
    } else {
      pathField.setEditable(true);
    }

  }
}
