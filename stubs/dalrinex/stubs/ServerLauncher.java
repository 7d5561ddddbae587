/*
 * Stand-in servers for tests and tries: not part of the program. Starts, on 127.0.0.1, the
 * servers a site can point at, all with one user, password and home folder:
 *  - FTP (Apache FtpServer): a plain listener that also takes explicit FTPS (AUTH TLS / AUTH SSL),
 *    and an implicit FTPS listener, with a certificate the launcher makes itself (keytool).
 * Start: java ... dalrinex.stubs.ServerLauncher <user> <password> <home> [ftpPort] [ftpsPort]
 * It prints each port and the certificate file a client has to trust, then runs until killed.
 * Port 0 (the default) takes a free port.
 */
package dalrinex.stubs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public final class ServerLauncher {
    public static final String KEYSTORE_PASSWORD = "launcher";

    private FtpServer ftp;
    public int ftpPort;
    public int ftpsImplicitPort;
    /** The servers' certificate (DER), for the client's trusted store. */
    public File certificate;

    /**
     * Starts the servers; a port of 0 takes a free one.
     */
    public static ServerLauncher start(String user, String password, File home, int ftpPort, int ftpsPort)
        throws Exception {
        ServerLauncher l = new ServerLauncher();
        home.mkdirs();
        File work = new File(home.getParentFile(), home.getName() + ".keys");
        l.makeCertificate(work);
        l.startFtp(user, password, home, new File(work, "server.jks"), ftpPort, ftpsPort);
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

    public void stop() {
        ftp.stop();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.out.println("usage: ServerLauncher <user> <password> <home> [ftpPort] [ftpsPort]");
            return;
        }
        int[] ports = new int[2];
        for (int i = 0; i < ports.length && i + 3 < args.length; i++)
            ports[i] = Integer.parseInt(args[i + 3]);
        ServerLauncher l = start(args[0], args[1], new File(args[2]), ports[0], ports[1]);
        System.out.println("FTP and explicit FTPS: 127.0.0.1:" + l.ftpPort);
        System.out.println("Implicit FTPS: 127.0.0.1:" + l.ftpsImplicitPort);
        System.out.println("Certificate to trust: " + l.certificate.getAbsolutePath());
        Thread.currentThread().join();
    }
}
