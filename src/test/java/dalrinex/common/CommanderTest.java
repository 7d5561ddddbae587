package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Runs the command line as a user does, one process per run, with a config home of its own.
 */
/**
 * The command line's actions on the local disk.
 */
class CommanderTest extends CommandLineTest {
    @Test
    void usageAndHeader() throws Exception {
        String out = run(false);
        assertTrue(out.contains("Missing action type."), out);
        assertTrue(out.contains("usage: commander"), out);
        out = cli("-action", "foo");
        assertTrue(out.contains("Invalid action type: foo"), out);
        assertTrue(out.indexOf("Product Version:") < out.indexOf("Unregistered License"), out);
        assertTrue(out.contains("Java: ") && out.contains("Operating System: "), out);
        assertTrue(out.contains("DALRINEX_CONFIG_HOME: " + dir.resolve("config")), out);
        out = cli("-action", "addSite", "-help");
        assertTrue(out.contains("-siteId <SiteID>") && out.contains("-localEncryptionPassword"), out);
        out = cli("-action");
        assertTrue(out.contains("Missing argument for option: action") && out.contains("usage:"), out);
    }

    @Test
    void siteActions() throws Exception {
        cli("-action", "addSite", "-siteId", "s1", "-protocol", "FTP", "-host", "h1", "-username", "u", "-password", "secret1");
        assertTrue(cli("-action", "listSites").contains("s1\tFTP://u@h1:21"));
        assertFalse(Files.readString(dir.resolve("config/sites.xml")).contains("secret1"));
        cli("-action", "editSite", "-siteId", "s1", "-port", "2121");
        assertTrue(cli("-action", "listSites").contains("s1\tFTP://u@h1:2121"));
        assertTrue(cli("-action", "addSite", "-siteId", "s1", "-protocol", "FTP").contains("FTP site ID already existed: s1"));
        assertTrue(cli("-action", "addSite", "-siteId", "MyComputer", "-protocol", "FTP").contains("Site ID cannot be MyComputer"));
        assertTrue(cli("-action", "editSite", "-siteId", "s9", "-port", "1").contains("Failed to find site with ID s9"));
        cli("-action", "addSite", "-siteId", "s2", "-protocol", "SFTP/SSH", "-host", "h2");
        assertTrue(cli("-action", "listSites").contains("s2\tSFTP/SSH://@h2:22"));
        cli("-action", "deleteSite", "-siteId", "s1");
        String out = cli("-action", "listSites");
        assertFalse(out.contains("s1\t"), out);
        assertTrue(out.contains("s2\t"), out);
        assertTrue(cli("-action", "deleteSite", "-siteId", "s1").contains("Cannot find the site with ID s1"));
    }

    @Test
    void encryptAndDecrypt() throws Exception {
        byte[] data = new byte[100000];
        new java.util.Random(7).nextBytes(data);
        Path f = Files.write(dir.resolve("f.bin"), data);
        run(false, "-action", "encrypt", "-password", "pw", "-file", f.toString());
        Files.delete(f);
        assertFalse(Arrays.equals(data, Files.readAllBytes(dir.resolve("f.bin.aes"))));
        String out = run(false, "-action", "decrypt", "-password", "wrong", "-file", f + ".aes");
        // A wrong key's padding checks out by chance about once in 256 runs: then the bytes differ.
        assertTrue(out.contains("BadPaddingException") && !Files.exists(f) || !Arrays.equals(data, Files.readAllBytes(f)), out);
        run(false, "-action", "decrypt", "-password", "pw", "-file", f + ".aes");
        assertArrayEquals(data, Files.readAllBytes(f));
        out = run(false, "-action", "encrypt", "-file", f.toString());
        assertTrue(out.contains("error: password input is missing.") && out.contains("usage:"), out);
    }

    @Test
    void mailConfig() throws Exception {
        cli("-action", "config", "-enableEmailNotification", "true", "-emailTo", "a@example.org", "-smtpHost", "127.0.0.1",
            "-smtpPort", "3025");
        Path settings = dir.resolve("config/settings.properties");
        String stored = Files.readString(settings);
        assertTrue(stored.contains("emailNotification=true") && stored.contains("mail.port=3025"), stored);
        cli("-action", "config", "-enableEmailNotification", "true", "-emailFrom", "me@example.org");
        stored = Files.readString(settings);
        assertTrue(stored.contains("mail.to=a@example.org") && stored.contains("mail.from=me@example.org"), stored);
        assertTrue(cli("-action", "config", "-smtpPort", "abc", "-smtpHost", "other").contains("NumberFormatException"));
        assertEquals(stored, Files.readString(settings));
    }

    @Test
    void licenceIsNeverRegistered() throws Exception {
        String out = cli("-action", "registerLicense", "-licenseCode", "ANY");
        assertTrue(out.contains("The license code cannot be verified"), out);
        assertTrue(cli("-action", "listSites").contains("Unregistered License"));
        assertTrue(cli("-action", "registerLicense").contains("Miss the argument licenseCode"));
        assertTrue(cli("-action", "releaseLicense").contains("License released"));
        Path a = file("a.txt", "alpha");
        out = cli("-action", "copy", "-sourceSite", "MyComputer", "-sourceFile", a.toString(), "-targetSite", "MyComputer",
            "-targetFile", dir.resolve("b.txt").toString());
        assertTrue(out.contains("DalriNex is not registered"), out);
        assertFalse(Files.exists(dir.resolve("b.txt")));
    }

    @Test
    void copyFileAndTree() throws Exception {
        Path src = tree("L");
        transfer("-action", "copy", "-sourceSite", "MyComputer", "-sourceFile", src.resolve("sub/b.bin").toString(),
            "-targetSite", "MyComputer", "-targetFile", dir.resolve("out/b.bin").toString());
        assertArrayEquals(Files.readAllBytes(src.resolve("sub/b.bin")), Files.readAllBytes(dir.resolve("out/b.bin")));
        transfer("-action", "copy", "-sourceSite", "MyComputer", "-sourceDir", src.toString(), "-targetSite", "MyComputer",
            "-targetDir", dir.resolve("R").toString());
        assertSameTree(src, dir.resolve("R"));
        String log = Files.readString(Files.list(dir.resolve("config/reports")).findFirst().get());
        assertTrue(log.startsWith("Direction,Timestamp,") && log.contains("\nl,") && log.contains(dir.resolve("out/b.bin").toString()), log);
    }

    @Test
    void moveTree() throws Exception {
        tree("L");
        Path src = tree("M");
        String out = transfer("-action", "move", "-sourceSite", "MyComputer", "-sourceDir", src.toString(), "-targetSite",
            "MyComputer", "-targetDir", dir.resolve("M2").toString());
        assertTrue(out.contains("Done: Local copy/Move"), out);
        assertFalse(Files.exists(src));
        assertSameTree(dir.resolve("L"), dir.resolve("M2"));
    }

    @Test
    void deleteFileAndTree() throws Exception {
        Path src = tree("L");
        transfer("-action", "delete", "-sourceSite", "MyComputer", "-sourceFile", src.resolve("a.txt").toString());
        assertFalse(Files.exists(src.resolve("a.txt")));
        transfer("-action", "delete", "-sourceSite", "MyComputer", "-sourceDir", src.toString());
        assertFalse(Files.exists(src));
        String out = transfer("-action", "delete", "-sourceSite", "MyComputer", "-sourceFile", src.resolve("x").toString());
        assertTrue(out.contains("Failed: Delete from MyComputer"), out);
    }

    @Test
    void transferArgumentErrors() throws Exception {
        Path a = file("a.txt", "alpha");
        String out = transfer("-action", "copy", "-sourceSite", "nosuch", "-sourceFile", a.toString(), "-targetSite",
            "MyComputer", "-targetFile", "x");
        assertTrue(out.contains("Cannot find the site ID for argument sourceSite"), out);
        out = transfer("-action", "copy", "-sourceSite", "MyComputer", "-sourceFile", a.toString(), "-sourceDir", "d",
            "-targetSite", "MyComputer", "-targetFile", "x");
        assertTrue(out.contains("Cannot have both sourceFile and sourceDir arguments"), out);
        out = transfer("-action", "copy", "-sourceSite", "MyComputer", "-sourceFile", a.toString(), "-targetSite",
            "MyComputer", "-targetDir", dir.toString());
        assertTrue(out.contains("Source and target type are not consistent"), out);
        out = transfer("-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", a.toString(), "-targetSite",
            "MyComputer", "-targetDir", dir.toString(), "-mirrorDir", "l2r");
        assertTrue(out.contains("mirrorDir argument met unknown argument value: l2r"), out);
    }

    @Test
    void syncMirrorsOneWay() throws Exception {
        Path left = tree("L");
        file("L/skip.tmp", "temp");
        Path right = dir.resolve("R");
        file("R/a.txt", "changed");
        file("R/old/z.txt", "stale");
        String out = sync(left, right, "-dryRun");
        assertFalse(Files.exists(right.resolve("sub")), out);
        out = sync(left, right, "-deleteUnnessary", "true", "-excludePattern", "*.tmp", "-threadNumber", "2");
        assertTrue(out.contains("Sync actions: <=: 0, =>: 6, Delete: 2"), out);
        Files.delete(left.resolve("skip.tmp"));
        assertSameTree(left, right);
        file("R/extra.txt", "kept");
        out = sync(left, right);
        assertTrue(out.contains("=>: 0, Delete: 0, !=: 0, ==: 6"), out);
        file("L/sub/deep/c.log", "changed on the right of the next sync");
        sync(right, left, "-mirrorDir", "R2L", "-deleteUnnessary", "true", "-includePattern", "*.txt");
        assertFalse(Files.exists(right.resolve("extra.txt")));
        assertEquals("charlie", Files.readString(right.resolve("sub/deep/c.log")));
    }

    @Test
    void syncBothWaysByDateAndContent() throws Exception {
        Path left = dir.resolve("A");
        Path right = dir.resolve("B");
        file("A/same.txt", "aaaa");
        file("B/same.txt", "bbbb").toFile().setLastModified(System.currentTimeMillis() - 86400000L);
        file("B/onlyB.txt", "b");
        file("A/onlyA.txt", "a");
        String out = sync(left, right, "-mirrorDir", "Both");
        assertTrue(out.contains("<=: 1, =>: 1, Delete: 0, !=: 0, ==: 1"), out);
        assertEquals("bbbb", Files.readString(right.resolve("same.txt")));
        out = sync(left, right, "-mirrorDir", "Both", "-compareContent", "true");
        assertEquals("aaaa", Files.readString(right.resolve("same.txt")));
        assertSameTree(left, right);
    }

    @Test
    void syncLastModifiedWithin() throws Exception {
        Path left = dir.resolve("A");
        file("A/new.txt", "n");
        file("A/old.txt", "o").toFile().setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        sync(left, dir.resolve("B"), "-lastModifiedWithin", "2", "-ignoreDate", "false");
        assertTrue(Files.exists(dir.resolve("B/new.txt")));
        assertFalse(Files.exists(dir.resolve("B/old.txt")));
    }

    @Test
    void syncCaseRules() throws Exception {
        file("A/Doc.TXT", "same");
        file("B/doc.txt", "same");
        assertTrue(sync(dir.resolve("A"), dir.resolve("B")).contains("=>: 1, Delete: 0, !=: 0, ==: 0"));
        Files.delete(dir.resolve("B/Doc.TXT"));
        String out = sync(dir.resolve("A"), dir.resolve("B"), "-caseSensitive", "false");
        assertTrue(out.contains("=>: 0, Delete: 0, !=: 0, ==: 1"), out);
        out = sync(dir.resolve("A"), dir.resolve("B"), "-caseSensitive", "false", "-excludePattern", "DOC*");
        assertTrue(out.contains("=>: 0, Delete: 0, !=: 0, ==: 0"), out);
    }
}
