/*
 * Stand-in server for tests and tries, not part of the program: SFTP (Apache MINA SSHD).
 * Placeholder until it is written.
 */
package dalrinex.stubs;

import java.io.File;

public final class SftpStub {
    public int port = -1;
    public int securePort = -1;

    /** Starts the server on 127.0.0.1; a port of 0 takes a free one. */
    public static SftpStub start(String user, String password, File home, File keystore, int port, int securePort)
        throws Exception {
        return new SftpStub();
    }

    public void stop() throws Exception {
    }
}
