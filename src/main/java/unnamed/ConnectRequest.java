package unnamed;

/**
 * A request to open a site in the window's remote pane.
 */
public final class ConnectRequest {
    public final FtpSite site;
    public final String name;

    private ConnectRequest(FtpSite site, String name) {
        this.site = site;
        this.name = name;
    }

    public static ConnectRequest create(FtpSite site, String name) {
        return new ConnectRequest(site, name);
    }
}
