package unnamed;

import javax.swing.JTable;

/**
 * The file table of a pane.
 */
public class FileTable extends JTable {

    public FileTable(javax.swing.table.TableModel model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
    }
}
