package unnamed;

import java.util.Comparator;

/**
 * The order of a pane's listing.
 */
public interface FileSorter extends Comparator<FileEntry> {
}
