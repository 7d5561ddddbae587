package unnamed;

/**
 * Orders a listing by a column (0 name, 1 size, 2 date), ascending when sortOrder is true;
 * folders come first.
 */
public class FileComparator implements FileSorter {
    public int sortColumn = 0;
    public boolean sortOrder = true;

    @Override
    public int compare(FileEntry a, FileEntry b) {
        if (a.isDirectory() != b.isDirectory())
            return a.isDirectory() ? -1 : 1;
        int c = sortColumn == 1 ? Long.compare(a.getSize(), b.getSize())
            : sortColumn == 2 ? Long.compare(time(a), time(b)) : a.getName().compareToIgnoreCase(b.getName());
        return sortOrder ? c : -c;
    }

    private static long time(FileEntry f) {
        return f.getLastModified() == null ? 0L : f.getLastModified().getTime();
    }
}
