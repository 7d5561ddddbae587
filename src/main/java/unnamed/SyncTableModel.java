/*
 * Adapts a ListModel to a read-only table. Its row count is the list size, and every column
 * returns the list element itself, leaving the renderer to tell columns apart. It registers itself
 * with the list, and any list change fires a full table refresh and then asks the SyncListener to
 * update counts and refresh.
 */
package unnamed;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

final class SyncTableModel extends DefaultTableModel implements ListDataListener {

	private ListModel model = null;
	private SyncListener listener = null;

	SyncTableModel(ListModel model, SyncListener listener) {
		this.model = model;
		this.listener = listener;
		this.model.addListDataListener(this);
	}

	public final int getRowCount() {
		return model != null ? model.getSize() : 0;
	}


	public final int getColumnCount() {
		return TableConstants.columnNames.length;
	}


	public final String getColumnName(int column) {
		return TableConstants.columnNames[column];
	}
    
    /**
     * Every column reports FileEntry as its class.
     * @param columnIndex the index of the column
     * @return FileEntry.class
     */
    public final Class getColumnClass(int columnIndex) {
        return FileEntry.class;
    }


	public final Object getValueAt(int row, int column) {
		return model.getElementAt(row); // every column holds the whole row element
	}


	public final boolean isCellEditable(int row, int column) {
		return false;
	}


	/**
	 * Every kind of list change is handled alike: the whole table is redrawn, then counts and
	 * display are refreshed in that order.
	 */
	public final void intervalAdded(ListDataEvent e) {
		this.fireTableDataChanged();
		listener.updateCounts();
		listener.refresh();
	}


	public final void intervalRemoved(ListDataEvent e) {
		this.fireTableDataChanged();
		listener.updateCounts();
		listener.refresh();
	}


	public final void contentsChanged(ListDataEvent e) {
		this.fireTableDataChanged();
		listener.updateCounts();
		listener.refresh();
	}
}
