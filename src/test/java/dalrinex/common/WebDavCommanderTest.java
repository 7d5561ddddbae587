package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The transfer actions with WebDAV sites over HTTP and HTTPS, against the stand-in server of stubs/.
 */
class WebDavCommanderTest extends SiteTest {
    @Test
    void webDav() throws Exception {
        addSite("d", "WebDav", server.webdav.port);
        transfers("d", "plain");
        addSite("f", "FTP", server.ftpPort);
        String out = copy("d", "-sourceDir", "/plain/tree", "f", "-targetDir", "/plain/relay", "-siteLocalSite");
        assertTrue(out.contains("Done: Site-local-site /plain/tree"), out);
        assertSameTree(home.resolve("plain/tree"), home.resolve("plain/relay"));
        out = copy("f", "-sourceDir", "/plain/relay", "d", "-targetDir", "/plain/back", "-siteLocalSite");
        assertTrue(out.contains("Done: Site-local-site /plain/relay"), out);
        assertSameTree(home.resolve("plain/tree"), home.resolve("plain/back"));
    }

    @Test
    void webDavHttps() throws Exception {
        addSite("ds", "WebDav/HTTPS", server.webdav.securePort);
        trustServer();
        transfers("ds", "secure");
    }

    /** Upload, download, move, delete and sync with the site, under the folder "top" of the server. */
    private void transfers(String site, String top) throws Exception {
        Path local = tree("L");
        copy("MyComputer", "-sourceFile", local.resolve("sub/b.bin").toString(), site, "-targetFile", "/" + top + "/up.bin");
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(home.resolve(top + "/up.bin")));
        copy(site, "-sourceFile", "/" + top + "/up.bin", "MyComputer", "-targetFile", dir.resolve("down.bin").toString());
        assertArrayEquals(Files.readAllBytes(local.resolve("sub/b.bin")), Files.readAllBytes(dir.resolve("down.bin")));
        copy("MyComputer", "-sourceDir", local.toString(), site, "-targetDir", "/" + top + "/tree");
        assertSameTree(local, home.resolve(top + "/tree"));
        copy(site, "-sourceDir", "/" + top + "/tree", "MyComputer", "-targetDir", dir.resolve("back").toString());
        assertSameTree(local, dir.resolve("back"));

        copy("MyComputer", "-sourceDir", local.toString(), site, "-targetDir", "/" + top + "/m");
        transfer("-action", "move", "-sourceSite", site, "-sourceDir", "/" + top + "/m", "-targetSite", "MyComputer",
            "-targetDir", dir.resolve("moved").toString());
        assertFalse(Files.exists(home.resolve(top + "/m")));
        assertSameTree(local, dir.resolve("moved"));
        copy("MyComputer", "-sourceDir", local.toString(), site, "-targetDir", "/" + top + "/del");
        transfer("-action", "delete", "-sourceSite", site, "-sourceFile", "/" + top + "/del/a.txt");
        assertFalse(Files.exists(home.resolve(top + "/del/a.txt")));
        assertTrue(Files.exists(home.resolve(top + "/del/sub/b.bin")));
        transfer("-action", "delete", "-sourceSite", site, "-sourceDir", "/" + top + "/del");
        assertFalse(Files.exists(home.resolve(top + "/del")));

        Path right = home.resolve(top + "/sync");
        Files.createDirectories(right);
        Files.writeString(right.resolve("r.txt"), "remote");
        String[] sync = { "-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", local.toString(), "-targetSite", site,
            "-targetDir", "/" + top + "/sync", "-mirrorDir", "Both", "-compareContent", "true" };
        String out = transfer(sync);
        assertTrue(out.contains("Sync actions: <=: 1, =>: 6, Delete: 0, !=: 0, ==: 0"), out);
        assertSameTree(local, right);
        out = transfer(sync);
        assertTrue(out.contains("Sync actions: <=: 0, =>: 0, Delete: 0, !=: 0, ==: 7"), out);
    }

    @Test
    void directoriesAreCollections() throws Exception {
        addSite("d", "WebDav", server.webdav.port);
        Files.createDirectories(dir.resolve("E/empty"));
        Files.createDirectories(dir.resolve("E/x/y/z"));
        copy("MyComputer", "-sourceDir", dir.resolve("E").toString(), "d", "-targetDir", "/col/e");
        assertTrue(Files.isDirectory(home.resolve("col/e/empty")));
        assertTrue(Files.isDirectory(home.resolve("col/e/x/y/z")));
        Files.writeString(home.resolve("col/e/x/y/f.txt"), "in a collection");
        String out = transfer("-action", "sync", "-sourceSite", "d", "-sourceDir", "/col/e", "-targetSite", "MyComputer",
            "-targetDir", dir.resolve("R").toString());
        assertEquals("in a collection", Files.readString(dir.resolve("R/x/y/f.txt")), out);
        assertTrue(Files.isDirectory(dir.resolve("R/x/y/z")));
        assertTrue(Files.isDirectory(dir.resolve("R/empty")));
    }
}
