package unnamed;

import java.util.Comparator;

/**
 * Orders queue files newest first, by the instance id (a start time in milliseconds) in their
 * names; a name without one counts as 0, the oldest.
 */
public final class EntryComparator implements Comparator<FileEntry> {
    public int compare(FileEntry a, FileEntry b) {
        return Long.compare(time(b), time(a));
    }

    private static long time(FileEntry file) {
        return NumberParser.parseLong(NameCodec.decode(file.getName()), 0);
    }
}
