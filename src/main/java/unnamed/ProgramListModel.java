/*
 * Backs the program list by reading the dialog's programs vector directly, with an extra row in
 * front. Row 0 is a translated New label in brackets and row i>0 is programs entry i-1, so the
 * size is one more than the vector's; a negative index gives null. The edit methods change the
 * vector and fire the matching list events so the JList repaints.
 */
package unnamed;

import javax.swing.AbstractListModel;

import resources.bundle.StringUtil;

// For JList
final class ProgramListModel extends AbstractListModel {

    private ProgramChooserDialog dialog;

    ProgramListModel(ProgramChooserDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public final Object getElementAt(int index) {
        if (index == 0) {
            return "[" + StringUtil.tran("New") + "]";
        } else if (index > 0) {
            return (ProgramEntry) dialog.programs.get(index - 1);
        }
        return null;
    }

    public final int getSize() {
        return dialog.programs.size() + 1;
    }

    /**
     * The index argument is not used: the entry goes to programs index 0 and list row 1 is
     * reported as added.
     */
    public final void insertProgram(int index, Object program) {
        dialog.programs.add(0, program);
        this.fireIntervalAdded(this, 1, 1);
    }

    public final void removeProgram(int index) {
        // Row i maps to programs entry i-1, so a row past the end is ignored instead of removed.
        if (index - 1 < dialog.programs.size()) {
            dialog.programs.remove(index - 1);
            this.fireIntervalRemoved(this, index, index);
        }
    }

    /**
     * Example, moving list row 3 up: index becomes 2, the entry moves to programs index 1, rows 2
     * to 3 are reported changed and row 2 is selected. Any direction other than 1 or 2 does
     * nothing.
     */
    public final void moveProgram(int index, int direction) {
        index--;

        switch (direction) {
            case 1:
                if (index > 0 && index < dialog.programs.size()) {
                    Object program = dialog.programs.remove(index);
                    dialog.programs.add(index - 1, program); // move up
                    fireContentsChanged(this, index + 1, index);
                    dialog.programList.setSelectedIndex(index);
                }
                break;
            case 2:
                if (index >= 0 && index < dialog.programs.size() - 1) {
                    Object program = dialog.programs.remove(index);
                    dialog.programs.add(index + 1, program); // move down
                    fireContentsChanged(this, index + 1, index + 2);
                    dialog.programList.setSelectedIndex(index + 2);
                }
                break;
        }
    }

    public final void refreshItem(int index) {
        fireContentsChanged(this, index, index);
    }

}
