package unnamed;

import java.util.List;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * The queue files of the Restore Queue dialog, shown by their names. Removing one deletes its
 * file.
 */
public class QueueListModel extends AbstractListModel {
    private final Vector<FileEntry> entries;

    public QueueListModel(Vector<FileEntry> entries) {
        this.entries = entries;
    }

    public int getSize() {
        return entries.size();
    }

    public Object getElementAt(int index) {
        return entries.get(index).getName();
    }

    public FileEntry getEntry(int index) {
        return entries.get(index);
    }

    /** Deletes the file of the entry and removes it; an index below 0 does nothing. */
    public void removeEntry(int index) {
        if (index < 0)
            return;
        entries.remove(index).getFile().delete();
        fireIntervalRemoved(this, index, index);
    }

    /** Shows these files instead of the ones before. */
    public void setEntries(List<FileEntry> files) {
        int old = entries.size();
        entries.clear();
        if (old > 0)
            fireIntervalRemoved(this, 0, old - 1);
        entries.addAll(files);
        if (!files.isEmpty())
            fireIntervalAdded(this, 0, files.size() - 1);
    }

    @Override
    public void fireContentsChanged(Object source, int index0, int index1) {
        super.fireContentsChanged(source, index0, index1);
    }
}
