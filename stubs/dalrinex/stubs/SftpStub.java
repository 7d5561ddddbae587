/*
 * Stand-in server for tests and tries, not part of the program: SFTP (Apache MINA SSHD) with one
 * user and password, rooted at the home folder. Its host key is kept beside the keystore, so it
 * stays the same from one start to the next.
 */
package dalrinex.stubs;

import java.io.File;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public final class SftpStub {
    private SshServer server;
    public int port = -1;
    /** SFTP has no secure variant: always -1. */
    public int securePort = -1;

    /** Starts the server on 127.0.0.1; a port of 0 takes a free one. */
    public static SftpStub start(String user, String password, File home, File keystore, int port, int securePort)
        throws Exception {
        SftpStub stub = new SftpStub();
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(keystore.getParentFile(), "sftp-host.key").toPath()));
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.getAbsoluteFile().toPath()));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        stub.server = server;
        stub.port = server.getPort();
        return stub;
    }

    public void stop() throws Exception {
        server.stop();
    }
}
