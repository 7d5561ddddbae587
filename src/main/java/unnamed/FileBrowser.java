package unnamed;

/**
 * A browser pane over a site, refreshed after a sync changed a directory.
 */
public interface FileBrowser extends BrowserPane {
    void refresh(RemoteFile dir);
}
