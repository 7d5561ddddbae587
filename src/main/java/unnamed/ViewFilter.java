package unnamed;

/**
 * Picks the entries a pane shows.
 */
public interface ViewFilter {
    boolean accept(FileEntry entry);
}
