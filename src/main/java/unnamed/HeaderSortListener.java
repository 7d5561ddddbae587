package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

/**
 * Sorts a remote pane's listing by the clicked column of its table header. Given no pane, it
 * lets the table sort its own rows.
 */
public class HeaderSortListener extends MouseAdapter {
    private final RemoteDirectoryPanel panel;
    private final JTableHeader header;
    private final SortCommand command;

    public HeaderSortListener(RemoteDirectoryPanel panel, JTableHeader header, SortCommand command) {
        this.panel = panel;
        this.header = header;
        this.command = command;
    }

    public HeaderSortListener(JTableHeader header, SortCommand command) {
        this(null, header, command);
        header.getTable().setAutoCreateRowSorter(true);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int column = header.getTable().convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
        if (column < 0 || panel == null)
            return;
        command.click(column);
        panel.getListingModel().sort(command.column, command.ascending);
    }
}
