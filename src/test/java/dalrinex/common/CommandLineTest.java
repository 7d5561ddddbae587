/*
 * Base for end-to-end tests that start the command line in a fresh JVM with the test's classpath,
 * point its home and config directory into a per-test temp directory, and return everything it
 * printed. Helpers write input files, build a small directory tree, run a local-to-local sync
 * between two paths and compare two trees byte for byte.
 */
package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line as a user does, one process per run, with a config home of its own.
 */
abstract class CommandLineTest {
    @TempDir
    Path dir;

    String run(boolean registered, String... args) throws Exception {
        // A user.home under the temp directory keeps default config locations out of the real
        // home.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + dir.resolve("home"), "-cp", System.getProperty("java.class.path"),
            // logging through java.util.logging, as outside the tests, not the servers' SLF4J
            "-Dorg.apache.commons.logging.LogFactory=org.apache.commons.logging.impl.LogFactoryImpl",
            registered ? RegisteredRun.class.getName() : Commander.class.getName()));
        // the crypt and licence actions take no -configDir: they use the default under user.home
        if (!String.join(" ", args).matches(".*-action (encrypt|decrypt|registerLicense|releaseLicense).*"))
            cmd.addAll(Arrays.asList("-configDir", dir.resolve("config").toString()));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into the returned text, and the whole output is read before
        // waitFor so a full pipe cannot stall the child; the exit code is not checked.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    String cli(String... args) throws Exception {
        return run(false, args);
    }

    String transfer(String... args) throws Exception {
        return run(true, args);
    }

    Path file(String name, String text) throws IOException {
        Path f = dir.resolve(name);
        Files.createDirectories(f.getParent());
        // Missing parent directories are created; the text is written as UTF-8 and its path
        // returned.
        return Files.writeString(f, text);
    }

    static void assertSameTree(Path a, Path b) throws IOException {
        try (Stream<Path> s = Files.walk(a)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path q = b.resolve(a.relativize(p).toString());
                assertTrue(Files.exists(q), q.toString());
                if (Files.isRegularFile(p))
                    assertArrayEquals(Files.readAllBytes(p), Files.readAllBytes(q), q.toString());
            }
        }
        try (Stream<Path> s = Files.walk(b)) {
            // Equal counts, roots included, show that b holds nothing beyond the paths the loop
            // found from a.
            assertEquals(Files.walk(a).count(), s.count());
        }
    }

    Path tree(String name) throws IOException {
        file(name + "/a.txt", "alpha");
        // Fifty thousand copies of a five-letter word give a 250000-byte file; the tree also holds
        // a file two levels down and an empty directory.
        file(name + "/sub/b.bin", "bravo".repeat(50000));
        file(name + "/sub/deep/c.log", "charlie");
        Files.createDirectories(dir.resolve(name + "/empty"));
        return dir.resolve(name);
    }

    String sync(Path left, Path right, String... options) throws Exception {
        // Both sites are MyComputer, so left and right are local directories; extra options follow
        // the fixed arguments.
        List<String> args = new ArrayList<>(Arrays.asList("-action", "sync", "-sourceSite", "MyComputer", "-sourceDir",
            left.toString(), "-targetSite", "MyComputer", "-targetDir", right.toString()));
        args.addAll(Arrays.asList(options));
        return transfer(args.toArray(new String[0]));
    }
}
