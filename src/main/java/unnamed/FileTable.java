/*
 * Sets up a pane's file table so its columns cannot be dragged, and gives the first three columns
 * preferred widths of 260, 90 and 130 pixels.
 */
package unnamed;

import javax.swing.JTable;

/**
 * The file table of a pane.
 */
public class FileTable extends JTable {

    public FileTable(javax.swing.table.TableModel model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
        int[] widths = { 260, 90, 130 };
        for (int i = 0; i < widths.length; i++)
            getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
    }
}
