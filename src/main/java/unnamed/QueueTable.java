/*
 * Shows the items of a TaskQueue as a Swing table that polls the queue every 500 ms. Each timer
 * tick replaces the item list with a fresh queue.getItems() and fires a model event. The anonymous
 * model reads that list for every cell. The timer runs only while the table is displayable:
 * addNotify starts it and removeNotify stops it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

/**
 * A queue as a table of its items (AppContext2.columnNames): source, target, status and
 * progress, refreshed twice a second while the table is shown.
 */
public class QueueTable extends JTable {
    /**
     * Replaced whole on each tick rather than edited, so the model always reads one consistent
     * list.
     */
    private List<QueueItem> items = new ArrayList<QueueItem>();
    private final Timer timer;

    public QueueTable(final TaskQueue queue) {
        final AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() {
                return items.size();
            }

            public int getColumnCount() {
                return AppContext2.columnNames.length;
            }

            public String getColumnName(int column) {
                return AppContext2.columnNames[column];
            }

            public Object getValueAt(int row, int column) {
                QueueItem item = items.get(row);
                switch (column) {
                    case 0:
                        return item.getSource();
                    case 1:
                        return item.getTarget();
                    case 2:
                        return item.getStatusText();
                    default:
                        // percent of the size, or the bytes while the size is unknown
                        long size = item.getSize(AppContext.getInstance().getTaskRegistry());
                        long done = item.getTransferredBytes();
                        // For example, size 2000 with 500 bytes done gives 500*100/2000 = "25%"; a
                        // size of 0 shows "500".
                        return size > 0 ? done * 100 / size + "%" : String.valueOf(done);
                }
            }
        };
        setModel(model);
        timer = new Timer(500, e -> {
            int rows = items.size();
            items = queue.getItems();
            // With the same nonzero row count only the values are refreshed, which keeps the
            // selection; a changed count, such as 3 rows becoming 4, needs a full data change.
            if (rows == items.size() && rows > 0)
                model.fireTableRowsUpdated(0, rows - 1);
            else
                model.fireTableDataChanged();
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    public void removeNotify() {
        // Stopped before the peer goes away so no tick fires for a removed table.
        timer.stop();
        super.removeNotify();
    }
}
