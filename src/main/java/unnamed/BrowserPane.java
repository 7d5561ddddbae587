package unnamed;

/**
 * A pane that browses files; active while it is shown.
 */
public interface BrowserPane {
    boolean isActive();
}
