/*
 * Recomputes the panel's counts and status text whenever the table model changes. Folder count,
 * file count and total size come from the listing model; selection count and selected size come
 * from the row list's selected rows.
 */
package unnamed;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import resources.bundle.StringUtil;

final class TableChangeListener implements TableModelListener {
    private RemoteDirectoryPanel panel = null;

    TableChangeListener(RemoteDirectoryPanel panel) {
        this.panel = panel;
    }

    public final void tableChanged(TableModelEvent event) {
        // rowList is assigned at the end of createTable, so events that arrive earlier are
        // ignored.
        if (this.panel.rowList == null) {
            return;
        }
        this.panel.folderCount = this.panel.listingModel.getFolderCount();
        this.panel.fileCount = this.panel.listingModel.getFileCount();
        this.panel.totalSize = this.panel.listingModel.getTotalSize();
        int[] selectedRows = this.panel.rowList.getSelectedIndices();
        StringBuffer sb = new StringBuffer();

        // The model is told whether more than one row is selected.
        if (selectedRows.length > 1) {
            ((FileTableModel) this.panel.table.getModel())
                    .setMultipleSelection(true);
        } else {
            ((FileTableModel) this.panel.table.getModel())
                    .setMultipleSelection(false);
        }

        this.panel.selectedCount = selectedRows.length;
        this.panel.selectedSize = 0;
        // Only files and links add to the selected size, so folders add nothing. A 100-byte file,
        // a folder and a 20-byte link give 120.
        for (int j = 0; j < selectedRows.length; j++) {
            FileEntry selected = (FileEntry) this.panel.table
                    .getModel().getValueAt(selectedRows[j], 0);
            if (selected != null
                    && (selected.isFile() || selected
                            .isLink())) {
                this.panel.selectedSize += selected
                        .getSize();
            }
        }
        // The status reads folders, files and selected count, then selected size over total size.
        sb.append(this.panel.folderCount + " " + StringUtil.tran("Folders")
                + ", " + this.panel.fileCount + " " + StringUtil.tran("Files")
                + ", " + this.panel.selectedCount + " "
                + StringUtil.tran("Selected") + " (" + WindowUtil
                .formatSize(this.panel.selectedSize)
                + " / " + WindowUtil
                .formatSize(this.panel.totalSize) + ")");
        if (this.panel.bundled) {
            sb.append("[" + StringUtil.tran("Thread") + " " + 1 + "]");
        }
        this.panel.statusLabel.setText(sb.toString());
    }
}
