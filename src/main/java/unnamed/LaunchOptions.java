package unnamed;

/**
 * What the window's command line asks for: the site to connect to at start, the proxy, and the
 * layout (mode full or mini, menu and toolbar shown unless "false").
 */
public class LaunchOptions {
    public String host;
    public String port;
    public String user;
    public String pass;
    public String remotePath;
    public String protocol;
    public String account;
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
}
