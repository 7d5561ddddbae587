package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A stored site: protocol, host, port, login and the local encryption of files uploaded to it.
 * Sites are kept as SiteNode nodes of the SiteManager tree; passwords are stored encrypted
 * under the application's master key.
 */
public class FtpSite extends Endpoint {
    /** Protocol names with their default ports, as the -protocol option lists them. */
    private static final String[] PROTOCOLS = { "FTP", "FTPS/Implicit", "FTPS/SSL", "FTPS/TLS",
        "SFTP/SSH", "WebDav", "WebDav/HTTPS", "S3", "S3/HTTPS" };
    private static final int[] PORTS = { 21, 990, 21, 21, 22, 80, 443, 80, 443 };
    private static final byte[] SALT = "dalrinex.local.encryption".getBytes(StandardCharsets.UTF_8);

    private String siteId;
    private String protocol = "FTP";
    private String host = "";
    private int port = 21;
    private String username = "";
    private String password = "";
    private boolean localEncryption = false;
    private String localEncryptionPassword = "";
    private int maxAttempts = 3;
    private long lastAttemptTime = 0L;
    private String account = null;
    private String defaultPath = "/";
    private String category = "";

    public static FtpSite create() {
        return new FtpSite();
    }

    /** S3 sites default to the Amazon endpoint; other protocols have no default host. */
    public static String defaultHost(String protocol, String fallback) {
        return protocol != null && protocol.startsWith("S3") ? "s3.amazonaws.com" : fallback;
    }

    public static int defaultPort(String protocol, int fallback) {
        for (int i = 0; i < PROTOCOLS.length; i++) {
            if (PROTOCOLS[i].equalsIgnoreCase(protocol))
                return PORTS[i];
        }
        return fallback;
    }

    /** Salt and iteration count shared by every ".aes" file, so any site's password opens it. */
    public static byte[] getEncryptionSalt() {
        return SALT.clone();
    }

    public static int getEncryptionIterations() {
        return 10000;
    }

    public final void setSiteId(String id) { siteId = id; }
    public final String getSiteId() { return siteId; }
    public final String getId() { return siteId; }
    public final void setProtocol(String p) { protocol = p; }
    public final String getProtocol() { return protocol; }
    public final void setHost(String h) { host = h; }
    public final String getHost() { return host; }
    public final void setPort(int p) { port = p; }
    public final int getPort() { return port; }
    public final void setUsername(String u) { username = u; }
    public final String getUsername() { return username; }
    public final void setPassword(String p) { password = p; }
    public final String getPassword() { return password; }
    public final void setLocalEncryption(boolean b) { localEncryption = b; }
    public final boolean isLocalEncryption() { return localEncryption; }
    public final boolean isEncryptionEnabled() { return localEncryption; }
    public final boolean isEncrypted() { return localEncryption; }
    public final void setLocalEncryptionPassword(String p) { localEncryptionPassword = p; }
    public final String getEncryptionPassword() { return localEncryptionPassword; }

    /** Files for an encrypting site are encrypted into a temp file before the upload. */
    public final boolean usesTempFile() { return false; }
    public final boolean encryptsToTempFile() { return true; }
    public final void setLastAttemptTime(long t) { lastAttemptTime = t; }
    /** FTP account (ACCT), or null. */
    public final void setAccount(String a) { account = a; }
    public final String getAccount() { return account; }
    /** The folder a connection opens at. */
    public final void setDefaultPath(String p) { defaultPath = p; }
    public final String getDefaultPath() { return defaultPath; }
    /** The category the site is listed under in the Site Manager; "" for none. */
    public final void setCategory(String c) { category = c; }
    public final String getCategory() { return category; }
    public final int getMaxAttempts() { return maxAttempts; }
    public final int getRetryCount() { return maxAttempts; }
    /** Seconds to wait between two attempts. */
    public final int getRetryDelay() { return 1; }
    /** S3 keeps checksums and original dates with each object. */
    public final boolean isStorageService() { return protocol.startsWith("S3"); }
    public final boolean isCloudService() { return false; }
    public final String getTypeCode() { return protocol; }

    @Override
    public String getName() {
        return siteId;
    }

    @Override
    public String getAddress() {
        return protocol + "://" + host + ":" + port;
    }

    public final String describe(boolean showPassword, boolean showEncryption) {
        String text = protocol + "://" + username + (showPassword ? ":" + password : "") + "@" + host + ":" + port;
        if (showEncryption && localEncryption)
            text += " (local encryption)";
        return text;
    }

    /** Fills the site from a stored node. */
    public final void loadFrom(SiteNode node) {
        siteId = node.getId();
        protocol = node.get("protocol", protocol);
        host = node.get("host", host);
        port = NumberParser.parseInt(node.get("port", null), port);
        username = node.get("username", username);
        password = AppContext.getInstance().decryptSecret(node.get("password", ""));
        localEncryption = NumberParser.parseBoolean(node.get("localEncryption", null), false);
        localEncryptionPassword = AppContext.getInstance().decryptSecret(node.get("localEncryptionPassword", ""));
        defaultPath = node.get("path", "/");
        category = node.get("category", "");
    }

    /**
     * Writes the site into a stored node (the node is brought up to date from the site). With
     * withId the node also takes the site's ID.
     */
    public final void updateFrom(SiteNode node, boolean withId) {
        if (withId)
            node.setId(siteId);
        node.set("protocol", protocol);
        node.set("host", host);
        node.set("port", Integer.toString(port));
        node.set("username", username);
        node.set("password", AppContext.getInstance().encryptSecret(password));
        node.set("localEncryption", Boolean.toString(localEncryption));
        node.set("localEncryptionPassword", AppContext.getInstance().encryptSecret(localEncryptionPassword));
        node.set("path", defaultPath);
        node.set("category", category);
    }
}
