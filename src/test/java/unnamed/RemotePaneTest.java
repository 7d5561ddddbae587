/*
 * Drives the main window's remote pane against servers that ServerLauncher starts once per class,
 * with their home folder inside the class-wide temp dir. Each test calls open, which points the
 * config home at a per-test folder, trusts the launcher's certificate there, starts the window
 * from connection options and waits for the first listing; close disposes that window after each
 * test. Tests act on the pane through calls on the event thread, then poll with waitFor until the
 * listing or the files on disk show the result. They cover every site kind, browsing and
 * filtering, making and renaming folders, transfers both ways, reconnecting, encrypted uploads and
 * a typed missing folder.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SiteManagerTest.menuItem;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalrinex.stubs.ServerLauncher;
import dalrinex.ui.MainFrameWindow;
import dalrinex.ui.WindowTry;

/**
 * The window's remote pane on the stand-in servers of stubs/, with the window built behind the
 * expiry check (under Xvfb) and connected from the launch options.
 */
class RemotePaneTest {
    /**
     * Shared by all tests, so files made by one test stay in the launcher's home for the next;
     * each test therefore works in a subfolder of its own name.
     */
    @TempDir
    static Path serverDir;
    static ServerLauncher server;
    static Path home;
    /**
     * Per-test folder holding the config home and the local files that get uploaded.
     */
    @TempDir
    Path dir;
    /**
     * Each test assigns it through open or WindowTry.start, and close disposes whatever it last
     * holds.
     */
    MainFrameWindow window;

    @BeforeAll
    static void startServer() throws Exception {
        home = serverDir.resolve("home");
        server = ServerLauncher.start("user", "pass", home.toFile());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @AfterEach
    void close() {
        window.dispose();
    }

    /** The window opened on a site of the launcher, with its certificate trusted. */
    RemoteDirectoryPanel open(String protocol, int port, String path, String pass) throws Exception {
        // The config home has to be set before the keystore is written into it and before the
        // window starts, so the window finds the trusted certificate there.
        AppDirs.setConfigHome(dir.resolve("config").toString());
        server.trustIn(dir.resolve("config/trusted.keystore").toFile());
        window = WindowTry.start("-host", "127.0.0.1", "-port", Integer.toString(port), "-user", "user", "-pass", pass,
            "-protocol", protocol, "-remotePath", path);
        RemoteDirectoryPanel pane = MainFrame.getInstance().remotePanel;
        // A failed login leaves remotePanel null; the wait is then skipped and null goes back to
        // the caller.
        if (pane != null)
            waitFor(() -> !pane.getListingModel().isBusy() && pane.currentDirectory != null);
        return pane;
    }

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, and reads the condition on the event
     * thread so it sees the pane after pending UI updates. The one-element array carries the
     * result out of the lambda.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        boolean[] ok = { false };
        for (int i = 0; i < 300 && !ok[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> ok[0] = done.getAsBoolean());
        }
        assertTrue(ok[0], "timed out");
    }

    static String names(RemoteDirectoryPanel pane) {
        StringBuilder s = new StringBuilder();
        // Row 0 is skipped because activating it moves to the parent folder, so it is not a child.
        // The names are joined by spaces in table order, e.g. "sub a.txt".
        for (int row = 1; row < pane.table.getRowCount(); row++)
            s.append(((FileEntry) pane.table.getValueAt(row, 0)).getName()).append(' ');
        return s.toString().trim();
    }

    /**
     * Returns the first row past row 0 whose entry has the name, or -1 when none does.
     */
    static int row(RemoteDirectoryPanel pane, String name) {
        for (int row = 1; row < pane.table.getRowCount(); row++)
            if (((FileEntry) pane.table.getValueAt(row, 0)).getName().equals(name))
                return row;
        return -1;
    }

    @Test
    void opensEverySiteKindAtItsPath() throws Exception {
        Files.createDirectories(home.resolve("kinds/sub"));
        Files.writeString(home.resolve("kinds/a.txt"), "alpha");
        // FTPS/TLS shares the plain FTP port, where the session is upgraded to TLS after
        // connecting, while implicit FTPS has a port of its own.
        String[][] sites = { { "FTP", "" + server.ftpPort }, { "FTPS/Implicit", "" + server.ftpsImplicitPort },
            { "FTPS/TLS", "" + server.ftpPort }, { "SFTP/SSH", "" + server.sftp.port }, { "WebDav", "" + server.webdav.port },
            { "WebDav/HTTPS", "" + server.webdav.securePort }, { "S3", "" + server.s3.port }, { "S3/HTTPS", "" + server.s3.securePort } };
        for (String[] site : sites) {
            RemoteDirectoryPanel pane = open(site[0], Integer.parseInt(site[1]), "/kinds", "pass");
            assertEquals("/kinds", pane.currentDirectory.getPath(), site[0]);
            // Folders are listed before files: "sub" comes ahead of "a.txt" even though it sorts
            // after it alphabetically.
            assertEquals("sub a.txt", names(pane), site[0]);
            // Each site kind opens a new window, so the previous one is disposed inside the loop;
            // close disposes the last.
            window.dispose();
        }
        // Started without -protocol or -remotePath; the wrong password leaves the window with no
        // remote pane.
        window = WindowTry.start("-host", "127.0.0.1", "-port", "" + server.ftpPort, "-user", "user", "-pass", "wrong");
        assertNull(MainFrame.getInstance().remotePanel);
    }

    @Test
    void browsesMakesAndRenames() throws Exception {
        Files.createDirectories(home.resolve("browse/sub/deeper"));
        Files.writeString(home.resolve("browse/b.txt"), "b");
        RemoteDirectoryPanel pane = open("SFTP/SSH", server.sftp.port, "/browse", "pass");
        // a wildcard filter with the regex flag off, then none; no row selected gives no value
        SwingUtilities.invokeAndWait(() -> pane.applyFileFilter("*.txt", null, false));
        waitFor(() -> names(pane).equals("b.txt"));
        // Passing null clears the pattern, so the folder that *.txt hid comes back.
        SwingUtilities.invokeAndWait(() -> pane.applyFileFilter(null, null, false));
        waitFor(() -> names(pane).equals("sub b.txt"));
        assertNull(pane.rowList.getSelectedValue());
        SwingUtilities.invokeAndWait(() -> pane.activateRow(row(pane, "sub")));
        waitFor(() -> pane.currentDirectory.getPath().equals("/browse/sub"));
        // Going up selects the folder just left, which the wait checks by comparing the selected
        // row with the row of "sub".
        SwingUtilities.invokeAndWait(() -> pane.activateRow(0));
        waitFor(() -> pane.currentDirectory.getPath().equals("/browse") && pane.table.getSelectedRow() == row(pane, "sub"));
        // The typed name is resolved against the current folder, and "sub/../sub" collapses to
        // "sub" before "deeper" is added.
        SwingUtilities.invokeAndWait(() -> pane.navigateToName("sub/../sub/deeper"));
        waitFor(() -> pane.currentDirectory.getPath().equals("/browse/sub/deeper"));
        // null as the second argument: a plain folder needs no bucket settings, unlike a new
        // folder at the S3 root.
        SwingUtilities.invokeAndWait(() -> pane.getListingModel().createDirectory(RemoteFile.createChild(pane.currentDirectory, "made"), null));
        waitFor(() -> names(pane).equals("made"));
        assertTrue(Files.isDirectory(home.resolve("browse/sub/deeper/made")));
        // Editing the name cell of row 1, the only child, renames the folder on the server.
        SwingUtilities.invokeAndWait(() -> pane.table.getModel().setValueAt("renamed", 1, 0));
        waitFor(() -> names(pane).equals("renamed"));
        assertTrue(Files.isDirectory(home.resolve("browse/sub/deeper/renamed")));
    }

    @Test
    void atTheS3RootANewFolderIsABucket() throws Exception {
        RemoteDirectoryPanel pane = open("S3", server.s3.port, "/", "pass");
        BucketConfig config = new BucketConfig();
        // The bucket takes its location from the first value of the first row of
        // S3Locations.LOCATIONS.
        config.location = S3Locations.LOCATIONS[0][0];
        SwingUtilities.invokeAndWait(() -> pane.getListingModel().createDirectory(RemoteFile.createChild(pane.currentDirectory, "newbucket"), config));
        waitFor(() -> row(pane, "newbucket") > 0);
        // The new bucket appears as a folder directly under the launcher's home.
        assertTrue(Files.isDirectory(home.resolve("newbucket")));
    }

    /** Selects the entry of the test folder in the local pane and uploads it. */
    MainFrame upload(String name) throws Exception {
        MainFrame main = MainFrame.getInstance();
        SwingUtilities.invokeAndWait(() -> {
            main.localPanel.setDirectory(dir.toFile());
            // The same row is used for both ends of the interval, so only that entry is selected
            // before transfer sends it to the remote pane's folder.
            main.localPanel.table.setRowSelectionInterval(row(main.localPanel, name), row(main.localPanel, name));
            main.controller.transfer(main.localPanel);
        });
        return main;
    }

    @Test
    void transfersFoldersBetweenThePanes() throws Exception {
        Path local = Files.createDirectories(dir.resolve("up/inner"));
        // A 70000-byte file in a nested folder checks that both the contents and the depth survive
        // the copy.
        Files.write(local.resolve("b.bin"), new byte[70000]);
        Files.writeString(dir.resolve("up/a.txt"), "alpha");
        Files.createDirectories(home.resolve("xfer"));
        RemoteDirectoryPanel pane = open("FTP", server.ftpPort, "/xfer", "pass");
        MainFrame main = upload("up");
        waitFor(() -> names(pane).equals("up"));
        assertArrayEquals(Files.readAllBytes(local.resolve("b.bin")), Files.readAllBytes(home.resolve("xfer/up/inner/b.bin")));
        // Moving the local source to "was" lets the download recreate "up", which is then compared
        // byte for byte with the original.
        Files.move(dir.resolve("up"), dir.resolve("was"));
        SwingUtilities.invokeAndWait(() -> {
            // Row 1 is the uploaded folder, the only child in /xfer.
            pane.table.setRowSelectionInterval(1, 1);
            main.controller.transfer(pane);
        });
        waitFor(() -> Files.exists(dir.resolve("up/a.txt")));
        assertArrayEquals(Files.readAllBytes(dir.resolve("was/inner/b.bin")), Files.readAllBytes(dir.resolve("up/inner/b.bin")));
        SwingUtilities.invokeAndWait(() -> {
            pane.table.setRowSelectionInterval(1, 1);
            // remove deletes the selected folder and everything under it from the server.
            main.controller.remove(pane);
        });
        waitFor(() -> names(pane).isEmpty());
        assertFalse(Files.exists(home.resolve("xfer/up")));
    }

    @Test
    void connectsAgainAfterDisconnect() throws Exception {
        Files.createDirectories(home.resolve("again"));
        open("FTP", server.ftpPort, "/again", "pass");
        // Disconnect disables its own menu entry; Connect then reconnects to the site given at
        // launch, and the pane comes back at /again.
        SwingUtilities.invokeAndWait(() -> menuItem(window, "Disconnect").doClick());
        assertFalse(menuItem(window, "Disconnect").isEnabled());
        SwingUtilities.invokeAndWait(() -> menuItem(window, "Connect").doClick());
        RemoteDirectoryPanel pane = MainFrame.getInstance().remotePanel;
        waitFor(() -> pane.isConnected() && pane.currentDirectory != null);
        assertEquals("/again", pane.currentDirectory.getPath());
    }

    @Test
    void aFolderSentToAnEncryptedSiteIsEncryptedFileByFile() throws Exception {
        Path local = Files.createDirectories(dir.resolve("tree/inner"));
        Files.write(local.resolve("t2.bin"), new byte[] { 1, 2, 3 });
        Files.createDirectories(home.resolve("enc"));
        RemoteDirectoryPanel pane = open("FTP", server.ftpPort, "/enc", "pass");
        FtpSite site = (FtpSite) pane.currentDirectory.getSite();
        // Encryption is switched on the connected pane's own site object, so the next upload uses
        // it without reconnecting.
        site.setLocalEncryption(true);
        site.setLocalEncryptionPassword("pw");
        upload("tree");
        waitFor(() -> names(pane).equals("tree"));
        // Each file is stored under its name plus ".aes"; decrypt writes the plain file beside it,
        // and that file is compared with the original bytes.
        FileCipher.decrypt("pw", home.resolve("enc/tree/inner/t2.bin.aes").toString());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(home.resolve("enc/tree/inner/t2.bin")));
    }

    @Test
    void aTypedMissingFolderIsListedOnce() throws Exception {
        Files.createDirectories(home.resolve("typed"));
        RemoteDirectoryPanel pane = open("SFTP/SSH", server.sftp.port, "/typed", "pass");
        JTextField field = (JTextField) pane.directoryCombo.getEditor().getEditorComponent();
        // invokeLater, not invokeAndWait, because the missing folder raises a message that would
        // hold the event thread until it is answered; OpenAndCombineTest.message reads that
        // message.
        SwingUtilities.invokeLater(() -> {
            field.setText("nothere");
            field.postActionEvent();
        });
        assertTrue(OpenAndCombineTest.message().contains("/typed/nothere"));
        boolean[] listing = { false };
        SwingUtilities.invokeAndWait(() -> {
            // Focus lost is fired by hand on every listener of the field, and right after it the
            // model must not be busy listing the missing folder again.
            for (FocusListener l : field.getFocusListeners())
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            listing[0] = pane.getListingModel().isBusy();
        });
        assertFalse(listing[0]);
    }

    /**
     * Cells of the local table are compared with the name directly, since they are not read as
     * FileEntry objects here.
     */
    static int row(LocalDirectoryPanel pane, String name) {
        for (int row = 1; row < pane.table.getRowCount(); row++)
            if (name.equals(pane.table.getValueAt(row, 0)))
                return row;
        return -1;
    }
}
