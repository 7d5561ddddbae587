/*
 * A JList facade over the panel's file table. It shares the table's selection model and shows the
 * table model's list model rows. Hit-testing, cell bounds, the selected value, repainting, the
 * drag setting and the transfer handler are all sent to the table, so code written for a list
 * works on the table.
 */
package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.TransferHandler;

final class TableRowList extends JList {
    private JTable table;

    private RemoteDirectoryPanel owner;

    TableRowList(RemoteDirectoryPanel owner, ListModel model) {
        super(model);

        this.owner = owner;
        // The owner's table must already be assigned when this list is built.
        this.table = this.owner.table;
    }

    @Override
    public final int locationToIndex(Point location) {
        // Returns -1 for a point outside every row, as JTable.rowAtPoint does.
        return this.table.rowAtPoint(location);
    }

    @Override
    public final Rectangle getCellBounds(int index0, int index1) {
        // The result spans column 0 of both rows. For example, rows 2 and 5 give one rectangle
        // covering rows 2 through 5.
        return this.table.getCellRect(index0, 0, false).union(
                this.table.getCellRect(index1, 0, false));
    }

    @Override
    public final Object getSelectedValue() {
        // Uses the table's first selected row and returns its column-0 value.
        int row = this.table.getSelectedRow();
        return row < 0 ? null : this.table.getValueAt(row, 0);
    }

    /**
     * Text field editors are added to the table instead of this list.
     */
    @Override
    public final Component add(Component comp) {
        // Text fields, such as an in-place editor, are added as children of the table.
        if (comp instanceof JTextField) {
            return this.table.add(comp);
        }
        return super.add(comp);
    }

    /**
     * Repaints the table instead of this list.
     */
    @Override
    public final void repaint() {
        // Until the table is set, repaint does nothing.
        if (this.table != null) {
            this.table.repaint();
        }
    }

    /**
     * Provide the transfer handler from table instead of the embedded one.
     */
    @Override
    public final TransferHandler getTransferHandler() {
        // While the JList superclass constructor runs, table is still null, so the transfer and
        // drag overrides fall back to the list's own state then.
        if (this.table != null) {
            return this.table.getTransferHandler();
        }
        return super.getTransferHandler();
    }

    @Override
    public final void setTransferHandler(TransferHandler newHandler) {
        if (this.table != null) {
            this.table.setTransferHandler(newHandler);
            return;
        }
        super.setTransferHandler(newHandler);
    }

    @Override
    public final boolean getDragEnabled() {
        if (this.table != null) {
            return this.table.getDragEnabled();
        }
        return super.getDragEnabled();
    }

    @Override
    public final void setDragEnabled(boolean newDrag) {
        if (this.table != null) {
            this.table.setDragEnabled(newDrag);
            return;
        }
        super.setDragEnabled(newDrag);
    }
}
