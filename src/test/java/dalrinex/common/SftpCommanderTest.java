package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The transfer actions with an SFTP site, against the stand-in server of stubs/.
 */
class SftpCommanderTest extends SiteTest {
    @Test
    void transfersWithSite() throws Exception {
        Path local = tree("L");
        addSite("s", "SFTP/SSH", server.sftp.port);
        copy("MyComputer", "-sourceFile", local.resolve("sub/b.bin").toString(), "s", "-targetFile", "/sftp/up.bin");
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(home.resolve("sftp/up.bin")));
        assertTrue(Files.readString(dir.resolve("config/known_hosts")).contains("[127.0.0.1]:" + server.sftp.port));
        copy("s", "-sourceFile", "/sftp/up.bin", "MyComputer", "-targetFile", dir.resolve("down.bin").toString());
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(dir.resolve("down.bin")));
        copy("MyComputer", "-sourceDir", local.toString(), "s", "-targetDir", "/sftp/tree");
        assertSameTree(local, home.resolve("sftp/tree"));
        copy("s", "-sourceDir", "/sftp/tree", "MyComputer", "-targetDir", dir.resolve("back").toString());
        assertSameTree(local, dir.resolve("back"));

        transfer("-action", "move", "-sourceSite", "s", "-sourceFile", "/sftp/up.bin", "-targetSite", "MyComputer",
            "-targetFile", dir.resolve("moved.bin").toString());
        assertFalse(Files.exists(home.resolve("sftp/up.bin")));
        assertTrue(Files.exists(dir.resolve("moved.bin")));
        transfer("-action", "delete", "-sourceSite", "s", "-sourceFile", "/sftp/tree/a.txt");
        assertFalse(Files.exists(home.resolve("sftp/tree/a.txt")));
        transfer("-action", "delete", "-sourceSite", "s", "-sourceDir", "/sftp/tree");
        assertFalse(Files.exists(home.resolve("sftp/tree")));

        Files.createDirectories(home.resolve("sync"));
        Files.writeString(home.resolve("sync/remote.txt"), "from the server");
        String out = sync(local, "-mirrorDir", "Both", "-compareContent", "true");
        assertTrue(out.contains("Sync actions: <=: 1, =>: 6, Delete: 0, !=: 0, ==: 0"), out);
        assertSameTree(local, home.resolve("sync"));
        out = sync(local, "-mirrorDir", "Both", "-compareContent", "true");
        assertTrue(out.contains("Sync actions: <=: 0, =>: 0, Delete: 0, !=: 0, ==: 7"), out);

        addSite("f", "FTP", server.ftpPort);
        out = copy("s", "-sourceDir", "/sync", "f", "-targetDir", "/relay", "-siteLocalSite");
        assertTrue(out.contains("Done: Site-local-site /sync"), out);
        assertSameTree(home.resolve("sync"), home.resolve("relay"));
    }

    /** Syncs the local directory with /sync of site s. */
    String sync(Path local, String... options) throws Exception {
        String[] args = { "-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", local.toString(), "-targetSite", "s",
            "-targetDir", "/sync" };
        String[] all = java.util.Arrays.copyOf(args, args.length + options.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        return transfer(all);
    }

    /** The sync compares dates: an upload keeps the file's date, so the files are found equal. */
    @Test
    void datesKeptOnUpload() throws Exception {
        Path local = tree("L");
        local.resolve("a.txt").toFile().setLastModified(1_500_000_000_000L);
        addSite("s", "SFTP/SSH", server.sftp.port);
        copy("MyComputer", "-sourceDir", local.toString(), "s", "-targetDir", "/dates");
        assertEquals(1_500_000_000_000L, Files.getLastModifiedTime(home.resolve("dates/a.txt")).toMillis());
        String out = transfer("-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", local.toString(), "-targetSite",
            "s", "-targetDir", "/dates", "-ignoreDate", "false");
        assertTrue(out.contains("=>: 0, Delete: 0, !=: 0, ==: 6"), out);
    }
}
