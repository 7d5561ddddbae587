package unnamed;

import java.util.Comparator;

/**
 * Orders the entries of one scanned side by path, ignoring case first and then by exact case, so
 * that the list suits EntryPathComparator in either case mode.
 */
public final class EntrySortComparator implements Comparator<FileEntry> {

    @Override
    public int compare(FileEntry a, FileEntry b) {
        int c = a.getPath().compareToIgnoreCase(b.getPath());
        return c != 0 ? c : a.getPath().compareTo(b.getPath());
    }
}
