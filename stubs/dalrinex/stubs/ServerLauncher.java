/*
 * Stand-in servers for tests and tries: not part of the program. Starts, on 127.0.0.1, the
 * servers a site can point at, all with one user, password and home folder:
 *  - FTP (Apache FtpServer): a plain listener that also takes explicit FTPS (AUTH TLS / AUTH SSL),
 *    and an implicit FTPS listener;
 *  - SFTP (SftpStub), WebDAV over HTTP and HTTPS (WebDavStub), S3 over HTTP and HTTPS (S3Stub,
 *    buckets are the folders of the home folder);
 *  - SMTP (GreenMail), taking any sender and recipient without login; main prints each mail.
 * The secure ones use a certificate the launcher makes itself (keytool).
 * Start: java ... dalrinex.stubs.ServerLauncher <user> <password> <home> [ftp ftps sftp dav davs s3 s3s smtp]
 * (ports). It prints each port and the certificate file a client has to trust, then runs until
 * killed. Port 0 (the default) takes a free port.
 */
package dalrinex.stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

public final class ServerLauncher {
    public static final String KEYSTORE_PASSWORD = "launcher";

    private FtpServer ftp;
    public int ftpPort;
    public int ftpsImplicitPort;
    public SftpStub sftp;
    public WebDavStub webdav;
    public S3Stub s3;
    public GreenMail smtp;
    /** The servers' certificate (DER), for the client's trusted store. */
    public File certificate;

    /**
     * Starts the servers; a port of 0 takes a free one.
     */
    public static ServerLauncher start(String user, String password, File home, int... ports) throws Exception {
        int[] p = java.util.Arrays.copyOf(ports, 8);
        ServerLauncher l = new ServerLauncher();
        home.mkdirs();
        File work = new File(home.getParentFile(), home.getName() + ".keys");
        l.makeCertificate(work);
        File keystore = new File(work, "server.jks");
        l.startFtp(user, password, home, keystore, p[0], p[1]);
        l.sftp = SftpStub.start(user, password, home, keystore, p[2], 0);
        l.webdav = WebDavStub.start(user, password, home, keystore, p[3], p[4]);
        l.s3 = S3Stub.start(user, password, home, keystore, p[5], p[6]);
        l.smtp = new GreenMail(new ServerSetup(p[7], "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        l.smtp.start();
        return l;
    }

    private void makeCertificate(File work) throws IOException, InterruptedException {
        work.mkdirs();
        File keystore = new File(work, "server.jks");
        certificate = new File(work, "server.cer");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        if (!keystore.exists()) {
            run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keystore.getPath(),
                "-storetype", "JKS", "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD);
        }
        run(keytool, "-exportcert", "-alias", "server", "-keystore", keystore.getPath(), "-storepass",
            KEYSTORE_PASSWORD, "-file", certificate.getPath());
    }

    private static void run(String... cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0)
            throw new IOException(String.join(" ", cmd) + ": " + out);
    }

    private void startFtp(String user, String password, File home, File keystore, int port, int implicitPort)
        throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore);
        ssl.setKeystorePassword(KEYSTORE_PASSWORD);
        ListenerFactory plain = new ListenerFactory();
        plain.setServerAddress("127.0.0.1");
        plain.setPort(port);
        plain.setSslConfiguration(ssl.createSslConfiguration());
        plain.setImplicitSsl(false);
        server.addListener("default", plain.createListener());
        ListenerFactory implicit = new ListenerFactory();
        implicit.setServerAddress("127.0.0.1");
        implicit.setPort(implicitPort);
        implicit.setSslConfiguration(ssl.createSslConfiguration());
        implicit.setImplicitSsl(true);
        server.addListener("implicit", implicit.createListener());
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getAbsolutePath());
        List<Authority> rights = new ArrayList<Authority>(Arrays.asList(new WritePermission()));
        u.setAuthorities(rights);
        server.getUserManager().save(u);
        ftp = server.createServer();
        ftp.start();
        ftpPort = server.getListener("default").getPort();
        ftpsImplicitPort = server.getListener("implicit").getPort();
    }

    /** Puts the certificate into a trusted keystore (password changeit), as a user does with keytool. */
    public void trustIn(File store) throws Exception {
        store.getParentFile().mkdirs();
        java.security.KeyStore ks = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
        ks.load(null, null);
        try (java.io.InputStream in = new java.io.FileInputStream(certificate)) {
            ks.setCertificateEntry("launcher", java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        try (java.io.OutputStream out = new java.io.FileOutputStream(store)) {
            ks.store(out, "changeit".toCharArray());
        }
    }

    public void stop() throws Exception {
        ftp.stop();
        sftp.stop();
        webdav.stop();
        s3.stop();
        smtp.stop();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: ServerLauncher <user> <password> <home> [ftp ftps sftp dav davs s3 s3s smtp]");
            return;
        }
        int[] ports = new int[8];
        for (int i = 0; i < ports.length && i + 3 < args.length; i++)
            ports[i] = Integer.parseInt(args[i + 3]);
        ServerLauncher l = start(args[0], args[1], new File(args[2]), ports);
        System.out.println("FTP and explicit FTPS: 127.0.0.1:" + l.ftpPort);
        System.out.println("Implicit FTPS: 127.0.0.1:" + l.ftpsImplicitPort);
        System.out.println("SFTP: 127.0.0.1:" + l.sftp.port);
        System.out.println("WebDAV: 127.0.0.1:" + l.webdav.port + ", HTTPS: 127.0.0.1:" + l.webdav.securePort);
        System.out.println("S3: 127.0.0.1:" + l.s3.port + ", HTTPS: 127.0.0.1:" + l.s3.securePort);
        System.out.println("SMTP: 127.0.0.1:" + l.smtp.getSmtp().getPort());
        System.out.println("Certificate to trust: " + l.certificate.getAbsolutePath());
        // GreenMail lists the messages per mailbox: a mail is told apart by its Message-ID, and
        // shown once, when it is first seen
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (;; Thread.sleep(1000)) {
            for (MimeMessage m : l.smtp.getReceivedMessages()) {
                if (!shown.add(m.getMessageID()))
                    continue;
                System.out.println("Mail to " + java.util.Arrays.toString(m.getAllRecipients()) + ": " + m.getSubject());
                System.out.println(GreenMailUtil.getWholeMessage(m));
            }
        }
    }
}
