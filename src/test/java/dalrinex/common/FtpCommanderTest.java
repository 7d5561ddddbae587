package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The transfer actions with FTP and FTPS sites, against the stand-in server of stubs/.
 */
class FtpCommanderTest extends SiteTest {
    @Test
    void copyEachWay() throws Exception {
        Path local = tree("L");
        addSite("f", "FTP", server.ftpPort);
        addSite("f2", "FTP", server.ftpPort);
        copy("MyComputer", "-sourceFile", local.resolve("sub/b.bin").toString(), "f", "-targetFile", "/copy/up.bin");
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(home.resolve("copy/up.bin")));
        copy("f", "-sourceFile", "/copy/up.bin", "MyComputer", "-targetFile", dir.resolve("down.bin").toString());
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(dir.resolve("down.bin")));
        copy("MyComputer", "-sourceDir", local.toString(), "f", "-targetDir", "/copy/tree");
        assertSameTree(local, home.resolve("copy/tree"));
        // the transfer log gives the bytes each upload wrote, for a directory those of all its files
        String log = Files.readString(Files.list(dir.resolve("config/reports")).findFirst().get());
        assertTrue(log.contains(",/copy/up.bin,250000,") && log.contains(",/copy/tree,250012,"), log);
        copy("f", "-sourceDir", "/copy/tree", "MyComputer", "-targetDir", dir.resolve("back").toString());
        assertSameTree(local, dir.resolve("back"));
        String out = copy("f", "-sourceDir", "/copy/tree", "f2", "-targetDir", "/copy/fxp");
        assertTrue(out.contains("Done: FXP from f to f2"), out);
        assertSameTree(local, home.resolve("copy/fxp"));
        out = copy("f", "-sourceDir", "/copy/tree", "f2", "-targetDir", "/copy/relay", "-siteLocalSite");
        assertTrue(out.contains("Done: Site-local-site /copy/tree"), out);
        assertSameTree(local, home.resolve("copy/relay"));
    }

    @Test
    void moveAndDelete() throws Exception {
        Path local = tree("L");
        addSite("f", "FTP", server.ftpPort);
        copy("MyComputer", "-sourceDir", local.toString(), "f", "-targetDir", "/move/a");
        transfer("-action", "move", "-sourceSite", "f", "-sourceDir", "/move/a", "-targetSite", "MyComputer", "-targetDir",
            dir.resolve("moved").toString());
        assertFalse(Files.exists(home.resolve("move/a")));
        assertSameTree(local, dir.resolve("moved"));
        copy("MyComputer", "-sourceDir", local.toString(), "f", "-targetDir", "/move/b");
        transfer("-action", "delete", "-sourceSite", "f", "-sourceFile", "/move/b/a.txt");
        assertFalse(Files.exists(home.resolve("move/b/a.txt")));
        assertTrue(Files.exists(home.resolve("move/b/sub/b.bin")));
        transfer("-action", "delete", "-sourceSite", "f", "-sourceDir", "/move/b");
        assertFalse(Files.exists(home.resolve("move/b")));
    }

    @Test
    void syncWithSite() throws Exception {
        Path local = tree("L");
        file("L/skip.tmp", "t");
        addSite("f", "FTP", server.ftpPort);
        Files.createDirectories(home.resolve("sync/sub"));
        Files.writeString(home.resolve("sync/junk.txt"), "junk");
        String out = sync(local, Path.of("/sync"), "-deleteUnnessary", "true", "-excludePattern", "*.tmp", "-ignoreDate", "false");
        assertTrue(out.contains("=>: 5, Delete: 1, !=: 0, ==: 1"), out);
        Files.delete(local.resolve("skip.tmp"));
        assertSameTree(local, home.resolve("sync"));
        out = sync(local, Path.of("/sync"), "-ignoreDate", "false");
        assertTrue(out.contains("=>: 0, Delete: 0, !=: 0, ==: 6"), out);
        // same size and date, other content: only the server's checksum tells them apart
        Files.writeString(home.resolve("sync/a.txt"), "ALPHA");
        home.resolve("sync/a.txt").toFile().setLastModified(local.resolve("a.txt").toFile().lastModified());
        assertTrue(sync(local, Path.of("/sync")).contains("=>: 0, Delete: 0, !=: 0, ==: 6"));
        out = sync(local, Path.of("/sync"), "-compareContent", "true");
        assertTrue(out.contains("=>: 1, Delete: 0, !=: 0, ==: 5"), out);
        assertSameTree(local, home.resolve("sync"));
        out = transfer("-action", "sync", "-sourceSite", "f", "-sourceDir", "/sync", "-targetSite", "MyComputer",
            "-targetDir", dir.resolve("R").toString(), "-includePattern", "*.log");
        assertTrue(Files.exists(dir.resolve("R/sub/deep/c.log")), out);
        assertFalse(Files.exists(dir.resolve("R/a.txt")), out);
    }

    /** Syncs the local directory with the directory "right" of site f. */
    @Override
    String sync(Path left, Path right, String... options) throws Exception {
        String[] args = { "-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", left.toString(), "-targetSite", "f",
            "-targetDir", right.toString() };
        String[] all = java.util.Arrays.copyOf(args, args.length + options.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        return transfer(all);
    }

    @Test
    void oneFailedItemLeavesTheOthers() throws Exception {
        Path local = tree("L");
        addSite("f", "FTP", server.ftpPort);
        Files.createDirectories(home.resolve("fail/a.txt"));
        String out = sync(local, Path.of("/fail"));
        assertTrue(out.contains("Failed: Upload to f " + local.resolve("a.txt")), out);
        assertTrue(Files.isDirectory(home.resolve("fail/a.txt")));
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(home.resolve("fail/sub/b.bin")));
    }

    @Test
    void localEncryption() throws Exception {
        Path f = file("plain.bin", "secret data ".repeat(1000));
        addSite("enc", "FTP", server.ftpPort, "-enableLocalEncryption", "true", "-localEncryptionPassword", "pw");
        String out = copy("MyComputer", "-sourceFile", f.toString(), "enc", "-targetFile", "/enc/plain.bin");
        assertTrue(out.contains("Target site requires local encryption while the target file doesn't end with .aes"), out);
        copy("MyComputer", "-sourceFile", f.toString(), "enc", "-targetFile", "/enc/plain.bin.aes");
        assertFalse(Files.readString(home.resolve("enc/plain.bin.aes"), java.nio.charset.StandardCharsets.ISO_8859_1)
            .contains("secret data"));
        copy("enc", "-sourceFile", "/enc/plain.bin.aes", "MyComputer", "-targetFile", dir.resolve("got/plain.bin.aes").toString());
        run(false, "-action", "decrypt", "-password", "pw", "-file", dir.resolve("got/plain.bin.aes").toString());
        assertArrayEquals(Files.readAllBytes(f), Files.readAllBytes(dir.resolve("got/plain.bin")));
    }

    @Test
    void failuresEndTheItem() throws Exception {
        addSite("f", "FTP", server.ftpPort);
        cli("-action", "addSite", "-siteId", "bad", "-protocol", "FTP", "-host", "127.0.0.1", "-port",
            Integer.toString(server.ftpPort), "-username", "user", "-password", "wrong");
        addSite("closed", "FTP", 1);
        String target = dir.resolve("x").toString();
        assertTrue(copy("bad", "-sourceFile", "/x", "MyComputer", "-targetFile", target).contains("Failed: Download from bad /x -> "
            + target + ": Login failed on FTP://127.0.0.1:" + server.ftpPort + ": 530"));
        assertTrue(copy("closed", "-sourceFile", "/x", "MyComputer", "-targetFile", target).contains("Connection refused"));
        assertTrue(copy("f", "-sourceFile", "/nothere", "MyComputer", "-targetFile", target).contains("Cannot find /nothere"));
    }

    @Test
    void secureProtocols() throws Exception {
        Path f = file("a.txt", "over TLS");
        addSite("tls", "FTPS/TLS", server.ftpPort);
        addSite("ssl", "FTPS/SSL", server.ftpPort);
        addSite("implicit", "FTPS/Implicit", server.ftpsImplicitPort);
        String out = copy("MyComputer", "-sourceFile", f.toString(), "tls", "-targetFile", "/secure/untrusted.txt");
        assertTrue(out.contains("The server certificate CN=localhost is not trusted"), out);
        trustServer();
        for (String site : new String[] { "tls", "ssl", "implicit" }) {
            copy("MyComputer", "-sourceFile", f.toString(), site, "-targetFile", "/secure/" + site + ".txt");
            copy(site, "-sourceFile", "/secure/" + site + ".txt", "MyComputer", "-targetFile", dir.resolve(site).toString());
            assertEquals("over TLS", Files.readString(dir.resolve(site)));
        }
        assertFalse(Files.exists(home.resolve("secure/untrusted.txt")));
    }
}
