package dalrinex.common;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import dalrinex.stubs.ServerLauncher;

/**
 * Command-line tests with sites on the stand-in servers of stubs/, started once per test class.
 */
abstract class SiteTest extends CommandLineTest {
    @TempDir
    static Path serverDir;
    static ServerLauncher server;
    static Path home;

    @BeforeAll
    static void startServer() throws Exception {
        home = serverDir.resolve("home");
        server = ServerLauncher.start("user", "pass", home.toFile());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    void addSite(String id, String protocol, int port, String... more) throws Exception {
        String[] args = { "-action", "addSite", "-siteId", id, "-protocol", protocol, "-host", "127.0.0.1", "-port",
            Integer.toString(port), "-username", "user", "-password", "pass" };
        String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        cli(all);
    }

    /** Puts the launcher's certificate into the config home's trusted store, as a user does with keytool. */
    void trustServer() throws Exception {
        server.trustIn(dir.resolve("config/trusted.keystore").toFile());
    }

    String copy(String from, String fromOption, String fromPath, String to, String toOption, String toPath,
        String... more) throws Exception {
        String[] args = { "-action", "copy", "-sourceSite", from, fromOption, fromPath, "-targetSite", to, toOption, toPath };
        String[] all = java.util.Arrays.copyOf(args, args.length + more.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return transfer(all);
    }
}
