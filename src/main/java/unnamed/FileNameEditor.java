package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Edits an entry's name in place: F2 starts on the selected row; the focus listener (null for a
 * table that ends its edits on focus loss itself) ends the edit when the field loses the focus.
 */
public class FileNameEditor extends DefaultCellEditor {

    public FileNameEditor(final JTable table, FocusListener focusLoss) {
        super(new JTextField());
        setClickCountToStart(Integer.MAX_VALUE);
        getComponent().addFocusListener(focusLoss);
        table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "Rename");
        table.getActionMap().put("Rename", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row > 0 && table.editCellAt(row, 0)) {
                    getComponent().requestFocusInWindow();
                    ((JTextField) getComponent()).selectAll();
                }
            }
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {
        return super.getTableCellEditorComponent(table, value instanceof FileEntry ? ((FileEntry) value).getName()
            : value, selected, row, column);
    }
}
