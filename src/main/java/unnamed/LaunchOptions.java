package unnamed;

/**
 * What the window's command line asks for: the site to connect to at start, the update check, the
 * proxy, and the layout (mode full or mini, menu and toolbar shown unless "false").
 */
public class LaunchOptions {
    public String host;
    public String port;
    public String user;
    public String pass;
    public String remotePath;
    public String protocol;
    public String account;
    public String checkUpdate;
    public String proxyHost;
    public String proxyPort;
    public String proxyUser;
    public String proxyPass;
    public String proxyType;
    public String proxyDomain;
    public String layoutMode;
    public String showMenu;
    public String showToolbar;
    /** The site built from the connection options, or null. */
    public FtpSite site;

    /**
     * The site of the connection options: FTP when no protocol is given, and the protocol's port
     * when no port is.
     */
    FtpSite toSite() {
        FtpSite s = FtpSite.create();
        s.setSiteId(host);
        if (protocol != null)
            s.setProtocol(protocol);
        s.setHost(host);
        s.setPort(port != null ? Integer.parseInt(port) : FtpSite.defaultPort(s.getProtocol(), 21));
        s.setUsername(user != null ? user : "");
        s.setPassword(pass != null ? pass : "");
        s.setAccount(account);
        if (remotePath != null)
            s.setDefaultPath(remotePath);
        return s;
    }
}
