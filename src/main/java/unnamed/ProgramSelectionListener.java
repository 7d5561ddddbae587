/*
 * Fills the dialog's form whenever the program list selection settles. Row 0 (New) or no selection
 * resets the form to edit mode with an editable path, empty name and path, and the default
 * parameters text. Any other row loads programs entry row-1 through showProgram and the text
 * fields.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class ProgramSelectionListener implements ListSelectionListener {

  private ProgramChooserDialog dialog = null;

  public ProgramSelectionListener(ProgramChooserDialog dialog) {
    this.dialog = dialog;
  }

  public final void valueChanged(ListSelectionEvent evt) {
    // Events fired while the selection is still adjusting are skipped, so the form is filled once
    // per change.
    if (!evt.getValueIsAdjusting()) {
      int index = dialog.programList.getSelectedIndex();

      // clear text fields
      if (index <= 0) {
        dialog.pathField.setEditable(true);
        dialog.editRadio.setSelected(true);
        dialog.nameCombo.getEditor().setItem("");
        dialog.pathField.setText("");
        dialog.parametersField.setText("%file");

        // set selected program info in appropriate fields
      } else if (index > 0) {
        ProgramEntry program = (ProgramEntry) dialog.programs.
            get(index - 1);
        dialog.showProgram(program);

        dialog.nameCombo.getEditor().setItem(program.name);
        dialog.pathField.setText(program.path);
        dialog.parametersField.setText(program.parameters);
      }
    }
  }
}
