package unnamed;

/**
 * The sort a header click asks for: a click on the sort column reverses the order, a click on
 * another column sorts by it ascending.
 */
public final class SortCommand {
    int column;
    boolean ascending;

    public SortCommand(int column, boolean ascending) {
        this.column = column;
        this.ascending = ascending;
    }

    void click(int clicked) {
        ascending = clicked != column || !ascending;
        column = clicked;
    }
}
