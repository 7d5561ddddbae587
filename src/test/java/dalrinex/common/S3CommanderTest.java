package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jets3t.service.Jets3tProperties;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.security.AWSCredentials;
import org.junit.jupiter.api.Test;

/**
 * The transfer actions with S3 and S3/HTTPS sites, against the stand-in server of stubs/: buckets
 * are folders of its home folder.
 */
class S3CommanderTest extends SiteTest {
    @Test
    void plainS3() throws Exception {
        addSite("s", "S3", server.s3.port);
        addSite("f", "FTP", server.ftpPort);
        Path local = transfers("s", "plain");
        String out = copy("s", "-sourceDir", "/plain/tree", "f", "-targetDir", "/relay", "-siteLocalSite");
        assertTrue(out.contains("Done: Site-local-site /plain/tree -> /relay"), out);
        assertSameTree(local, home.resolve("relay"));
        moveDeleteSync("s", "plain", local);
    }

    @Test
    void secureS3() throws Exception {
        addSite("ss", "S3/HTTPS", server.s3.securePort);
        Files.createDirectories(home.resolve("secure"));
        Path f = file("x.txt", "x");
        String out = copy("MyComputer", "-sourceFile", f.toString(), "ss", "-targetFile", "/secure/x.txt");
        assertTrue(out.contains("The server certificate CN=localhost is not trusted"), out);
        trustServer();
        moveDeleteSync("ss", "secure", transfers("ss", "secure"));
    }

    /** Uploads and downloads a file and a tree to and from a new bucket; the local tree is returned. */
    private Path transfers(String site, String bucket) throws Exception {
        Path local = tree("L");
        Files.createDirectories(home.resolve(bucket));
        byte[] data = Files.readAllBytes(local.resolve("sub/b.bin"));
        copy("MyComputer", "-sourceFile", local.resolve("sub/b.bin").toString(), site, "-targetFile", "/" + bucket + "/up.bin");
        assertArrayEquals(data, Files.readAllBytes(home.resolve(bucket + "/up.bin")));
        copy(site, "-sourceFile", "/" + bucket + "/up.bin", "MyComputer", "-targetFile", dir.resolve("down.bin").toString());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("down.bin")));
        copy("MyComputer", "-sourceDir", local.toString(), site, "-targetDir", "/" + bucket + "/tree");
        assertSameTree(local, home.resolve(bucket + "/tree"));
        copy(site, "-sourceDir", "/" + bucket + "/tree", "MyComputer", "-targetDir", dir.resolve("back").toString());
        assertSameTree(local, dir.resolve("back"));
        return local;
    }

    /** Moves the uploaded tree down, syncs both ways and twice more without changes, then deletes. */
    private void moveDeleteSync(String site, String bucket, Path local) throws Exception {
        transfer("-action", "move", "-sourceSite", site, "-sourceDir", "/" + bucket + "/tree", "-targetSite", "MyComputer",
            "-targetDir", dir.resolve("moved").toString());
        assertFalse(Files.exists(home.resolve(bucket + "/tree")));
        assertSameTree(local, dir.resolve("moved"));

        file("L/local.txt", "only here");
        putObject(bucket, "sync/remote.txt", "only there");
        String[] sync = { "-action", "sync", "-sourceSite", "MyComputer", "-sourceDir", local.toString(),
            "-targetSite", site, "-targetDir", "/" + bucket + "/sync", "-mirrorDir", "Both", "-compareContent", "true" };
        String out = transfer(sync);
        assertTrue(out.contains("Sync actions: <=: 1, =>: 7, Delete: 0, !=: 0, ==: 0"), out);
        assertSameTree(local, home.resolve(bucket + "/sync"));
        assertEquals("only there", Files.readString(local.resolve("remote.txt")));
        out = transfer(sync);
        assertTrue(out.contains("Sync actions: <=: 0, =>: 0, Delete: 0, !=: 0, ==: 8"), out);
        String[] datedSync = java.util.Arrays.copyOf(sync, sync.length + 2);
        datedSync[sync.length] = "-ignoreDate";
        datedSync[sync.length + 1] = "false";
        out = transfer(datedSync);
        assertTrue(out.contains("Sync actions: <=: 0, =>: 0, Delete: 0, !=: 0, ==: 8"), out);

        transfer("-action", "delete", "-sourceSite", site, "-sourceFile", "/" + bucket + "/sync/a.txt");
        assertFalse(Files.exists(home.resolve(bucket + "/sync/a.txt")));
        assertTrue(Files.exists(home.resolve(bucket + "/sync/sub/b.bin")));
        transfer("-action", "delete", "-sourceSite", site, "-sourceDir", "/" + bucket + "/sync");
        assertFalse(Files.exists(home.resolve(bucket + "/sync")));
    }

    /** Stores an object as another S3 program would: without an original date. */
    private static void putObject(String bucket, String key, String text) throws Exception {
        Jets3tProperties props = new Jets3tProperties();
        props.setProperty("s3service.s3-endpoint", "127.0.0.1");
        props.setProperty("s3service.s3-endpoint-http-port", Integer.toString(server.s3.port));
        props.setProperty("s3service.https-only", "false");
        props.setProperty("s3service.disable-dns-buckets", "true");
        RestS3Service s3 = new RestS3Service(new AWSCredentials("user", "pass"), null, null, props);
        s3.putObject(bucket, new S3Object(key, text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        s3.shutdown();
    }

    @Test
    void bucketAndKey() throws Exception {
        addSite("s", "S3", server.s3.port);
        Files.createDirectories(home.resolve("keys"));
        Path f = file("f.txt", "in a subfolder");
        copy("MyComputer", "-sourceFile", f.toString(), "s", "-targetFile", "/keys/dir/f.txt");
        assertEquals("in a subfolder", Files.readString(home.resolve("keys/dir/f.txt")));
        // "/" lists the buckets as directories
        copy("s", "-sourceDir", "/", "MyComputer", "-targetDir", dir.resolve("all").toString());
        assertEquals("in a subfolder", Files.readString(dir.resolve("all/keys/dir/f.txt")));
    }

    @Test
    void failuresEndTheItem() throws Exception {
        addSite("s", "S3", server.s3.port);
        cli("-action", "addSite", "-siteId", "bad", "-protocol", "S3", "-host", "127.0.0.1", "-port",
            Integer.toString(server.s3.port), "-username", "user", "-password", "wrong");
        Files.createDirectories(home.resolve("fails"));
        Path f = file("f.txt", "f");
        String out = copy("MyComputer", "-sourceFile", f.toString(), "bad", "-targetFile", "/fails/f.txt");
        assertTrue(out.contains("Failed: Upload to bad " + f + " -> /fails/f.txt: ")
            && out.contains("access denied, check the access key and secret key"), out);
        out = copy("MyComputer", "-sourceFile", f.toString(), "s", "-targetFile", "/nobucket/f.txt");
        assertTrue(out.contains("Failed: Upload to s " + f + " -> /nobucket/f.txt: The bucket nobucket does not exist"
            + " on S3://127.0.0.1:" + server.s3.port), out);
        assertFalse(Files.exists(home.resolve("nobucket")));
        assertFalse(Files.exists(home.resolve("fails/f.txt")));
    }
}
