package unnamed;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

import resources.bundle.StringUtil;

/**
 * The live queue as a table of its items: source, target, status and progress, refreshed twice
 * a second.
 */
public class QueuePanel extends JPanel {
    private final TaskQueue queue;
    private List<QueueItem> items = new ArrayList<QueueItem>();

    public QueuePanel(TaskQueue queue) {
        super(new BorderLayout());
        this.queue = queue;
        final String[] names = { StringUtil.tran("Source"), StringUtil.tran("Target"),
            StringUtil.tran("Status"), StringUtil.tran("Progress") };
        final AbstractTableModel model = new AbstractTableModel() {
            public int getRowCount() {
                return items.size();
            }

            public int getColumnCount() {
                return names.length;
            }

            public String getColumnName(int column) {
                return names[column];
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
                        return size > 0 ? done * 100 / size + "%" : String.valueOf(done);
                }
            }
        };
        add(new JScrollPane(new JTable(model)));
        new Timer(500, e -> {
            int rows = items.size();
            items = queue.getItems();
            if (rows == items.size() && rows > 0)
                model.fireTableRowsUpdated(0, rows - 1);
            else
                model.fireTableDataChanged();
        }).start();
    }

    public TaskQueue getQueue() {
        return queue;
    }
}
