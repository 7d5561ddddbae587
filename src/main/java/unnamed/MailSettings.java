/*
 * Holds the SMTP settings for mailing reports. It reads them from and writes them to a Properties
 * under "mail." keys, and getProperties turns them into session properties. On load, the current
 * value of each field is the fallback for its key. The password is decrypted on load and encrypted
 * on store through AppContext.
 */
package unnamed;

import java.util.Properties;

/**
 * Where and how the transfer report is mailed; set by the config action.
 */
public final class MailSettings {
    public String from = "";
    public String to = "";
    public String subject = "";
    public String host = "";
    public int port = 25;
    public boolean useTls = false;
    public boolean enableStartTls = false;
    public boolean enableUserAuth = false;
    public String username = "";
    public String password = "";

    /** SMTP session properties for these settings. */
    public Properties getProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        // The port and the flags go in as strings, because Properties.getProperty returns null for
        // values that are not strings.
        props.put("mail.smtp.port", Integer.toString(port));
        props.put("mail.smtp.auth", Boolean.toString(enableUserAuth));
        props.put("mail.smtp.starttls.enable", Boolean.toString(enableStartTls));
        // ssl.enable opens a TLS connection from the start, while starttls upgrades a plain one;
        // both are written just as set.
        props.put("mail.smtp.ssl.enable", Boolean.toString(useTls));
        return props;
    }

    void load(Properties p) {
        from = p.getProperty("mail.from", from);
        to = p.getProperty("mail.to", to);
        subject = p.getProperty("mail.subject", subject);
        host = p.getProperty("mail.host", host);
        port = NumberParser.parseInt(p.getProperty("mail.port"), port);
        useTls = NumberParser.parseBoolean(p.getProperty("mail.useTls"), useTls);
        enableStartTls = NumberParser.parseBoolean(p.getProperty("mail.enableStartTls"), enableStartTls);
        enableUserAuth = NumberParser.parseBoolean(p.getProperty("mail.enableUserAuth"), enableUserAuth);
        username = p.getProperty("mail.username", username);
        // Unlike the other fields, a missing key does not keep the current password: the result of
        // decrypting an empty string replaces it.
        password = AppContext.getInstance().decryptSecret(p.getProperty("mail.password", ""));
    }

    void store(Properties p) {
        p.setProperty("mail.from", from);
        p.setProperty("mail.to", to);
        p.setProperty("mail.subject", subject);
        p.setProperty("mail.host", host);
        p.setProperty("mail.port", Integer.toString(port));
        p.setProperty("mail.useTls", Boolean.toString(useTls));
        p.setProperty("mail.enableStartTls", Boolean.toString(enableStartTls));
        p.setProperty("mail.enableUserAuth", Boolean.toString(enableUserAuth));
        p.setProperty("mail.username", username);
        p.setProperty("mail.password", AppContext.getInstance().encryptSecret(password));
    }
}
