package unnamed;

/**
 * Picks the entries of a listing by name.
 */
public interface NameFilter {
    boolean accept(String name);
}
