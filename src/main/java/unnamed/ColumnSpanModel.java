/*
 * Spans any row whose first cell holds a String across all columns and maps each of its cells to
 * column 0; other rows keep single cells. table must be set before either method is called.
 */
package unnamed;

import javax.swing.JTable;

final class ColumnSpanModel implements RowSpanProvider {

	JTable table = null;

	public final int getRowSpan(int row) {
		Object value = table.getValueAt(row, 0);
		if (value != null && value instanceof String) {
			return TableConstants.columnNames.length;
		}
		return 1;
	}


	public final int getSpan(int row, int column) {
		Object value = table.getValueAt(row, 0);
		if (value != null && value instanceof String) {
			return 0;
		}
		return column;
	}
}
