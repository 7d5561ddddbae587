/*
 * Exercises the Site Manager dialog with its site tree and panel, and the site picker, against an
 * FTP server that ServerLauncher starts once. start runs the command-line tool in a child JVM to
 * store site s1 in the per-test config home, reloads the sites and opens the window; cli is used
 * again later to read back what the dialog saved. Helpers walk the component tree to find dialogs,
 * fields and buttons by type or text. Clicks that open modal dialogs are posted with later, and
 * answer then presses the prompt's button. close disposes every window after each test, and
 * menuItem is shared with RemotePaneTest.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalrinex.common.Commander;
import dalrinex.stubs.ServerLauncher;
import dalrinex.ui.MainFrameWindow;
import dalrinex.ui.WindowTry;

/**
 * The Site Manager and the site picker in the window built behind the expiry check (under
 * Xvfb), through their own actions, over sites the command line stored.
 */
class SiteManagerTest {
    @TempDir
    static Path serverDir;
    static ServerLauncher server;
    @TempDir
    Path dir;
    MainFrameWindow window;

    @BeforeAll
    static void startServer() throws Exception {
        server = ServerLauncher.start("user", "pass", serverDir.toFile());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @AfterEach
    void close() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /**
     * Runs Commander in a separate JVM with the current classpath and the test's config dir. Error
     * output is merged and the whole output is read before waitFor, so the child cannot stall on a
     * full pipe; the exit code is not checked.
     */
    String cli(String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
            System.getProperty("java.class.path"), Commander.class.getName(), "-configDir", dir.resolve("config").toString()));
        cmd.addAll(List.of(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** The window on a config home holding the site s1 that the command line added. */
    void start() throws Exception {
        // The tool writes s1 into dir/config, and the window is then pointed at the same folder.
        cli("-action", "addSite", "-siteId", "s1", "-protocol", "FTP", "-host", "127.0.0.1", "-port",
            Integer.toString(server.ftpPort), "-username", "user", "-password", "pass");
        AppDirs.setConfigHome(dir.resolve("config").toString());
        // The site manager reloads from the new config home, and clearing AppContext2's sites
        // removes any left over from an earlier test.
        SiteManager.getInstance().load();
        AppContext2.getInstance().getSites().clear();
        window = WindowTry.start();
    }

    /** Runs the code on the event thread without waiting, as a modal dialog blocks it. */
    static void later(Runnable run) {
        SwingUtilities.invokeLater(run);
    }

    /** The showing dialog of the type, waited for. */
    static <T extends JDialog> T showing(Class<T> type) throws Exception {
        // Up to 200 tries at 50 ms, about 10 seconds, before failing.
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing())
                    return type.cast(w);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Presses the button of the showing message or question. */
    static void answer(String button) throws Exception {
        // Takes any showing dialog that holds a JOptionPane at any depth, clicks the matching
        // buttons on the event thread and then sleeps 200 ms so the answer is handled before the
        // test goes on.
        JDialog prompt = null;
        for (int i = 0; i < 200 && prompt == null; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, JOptionPane.class) != null)
                    prompt = (JDialog) w;
        assertNotNull(prompt, "no prompt");
        for (AbstractButton b : all(prompt, AbstractButton.class))
            if (b.getText().equals(button))
                SwingUtilities.invokeAndWait(b::doClick);
        Thread.sleep(200);
    }

    /**
     * Depth first, with each parent before its children, so find returns the first match in that
     * order.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    static <T> T find(Container c, Class<T> type) {
        List<T> found = all(c, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Fields are found by their current text, so the caller must know the value shown, such as the
     * host or the port.
     */
    static JTextField field(Container c, String text) {
        for (JTextField f : all(c, JTextField.class))
            if (f.getText().equals(text))
                return f;
        throw new AssertionError("no field holding " + text);
    }

    /**
     * Clicks every matching button and waits for each; a click that opened a modal dialog would
     * hold invokeAndWait, which is why later is used for those.
     */
    static void press(Container c, String button) throws Exception {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (button.equals(b.getText()))
                SwingUtilities.invokeAndWait(b::doClick);
    }

    /** The entry of the window's Commands menu with this text. */
    static JMenuItem menuItem(MainFrameWindow window, String text) {
        // Only getMenu(1) is searched, and no match fails the test instead of returning null.
        for (JMenuItem item : all(window.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class))
            if (item.getText().equals(text))
                return item;
        throw new AssertionError("no menu entry " + text);
    }

    SiteManagerDialog openFromTheMenu() throws Exception {
        // Posted with later because the dialog may hold the event thread; showing then waits for
        // it to appear.
        later(menuItem(window, "Site Manager")::doClick);
        return showing(SiteManagerDialog.class);
    }

    @Test
    void editsSitesAndSavesThem() throws Exception {
        start();
        SiteManagerDialog dialog = openFromTheMenu();
        SiteTreeView tree = dialog.getSiteTree();
        SwingUtilities.invokeAndWait(() -> tree.setSite(AppContext2.getInstance().getSite("s1")));
        assertEquals("s1", tree.getSelectedSite().getId());
        SwingUtilities.invokeAndWait(() -> {
            // Duplicate copies s1 and New adds "New site", which becomes the selected site.
            tree.getDuplicateAction().actionPerformed(null);
            tree.getNewAction().actionPerformed(null);
        });
        assertEquals("New site", tree.getSelectedSite().getId());
        later(() -> tree.getDeleteAction().actionPerformed(null));
        answer("Yes");
        assertNull(AppContext2.getInstance().getSite("New site"));
        // listSites shows the duplicate stored as "s1 2" with the same address, saved while the
        // dialog is still open.
        assertTrue(cli("-action", "listSites").contains("s1 2\tFTP://user@127.0.0.1:" + server.ftpPort));

        SwingUtilities.invokeAndWait(() -> tree.setSite(AppContext2.getInstance().getSite("s1")));
        SitePanel panel = dialog.getSitePanel();
        JTextField host = field(panel, "127.0.0.1");
        SwingUtilities.invokeAndWait(() -> {
            host.setText("localhost");
            // A key-released event follows setText, and only after it is the edited host checked
            // as a change by hasChanges.
            host.dispatchEvent(new KeyEvent(host, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
        });
        assertTrue(panel.hasChanges(AppContext2.getInstance().getSite("s1")));
        // Closing with unsaved edits asks first: Cancel keeps the dialog open, Yes saves and
        // closes, and listSites then shows s1 at localhost.
        later(dialog::close);
        answer("Cancel");
        assertTrue(dialog.isShowing());
        later(dialog::close);
        answer("Yes");
        assertFalse(dialog.isShowing());
        assertTrue(cli("-action", "listSites").contains("s1\tFTP://user@localhost:" + server.ftpPort));
        later(() -> new CloseAction(dialog).actionPerformed(null));
    }

    @Test
    void connectsTheSelectedSite() throws Exception {
        start();
        SiteManagerDialog dialog = openFromTheMenu();
        SwingUtilities.invokeAndWait(() -> dialog.getSiteTree().setSite(AppContext2.getInstance().getSite("s1")));
        SitePanel panel = dialog.getSitePanel();
        JComboBox protocols = find(panel, JComboBox.class);
        JTextField port = field(panel, "" + server.ftpPort);
        SwingUtilities.invokeAndWait(() -> {
            // Choosing SFTP/SSH resets the port field to 22, replacing the 21 typed just before.
            port.setText("21");
            protocols.setSelectedItem("SFTP/SSH");
        });
        assertEquals("22", port.getText());
        assertTrue(panel.hasChanges(AppContext2.getInstance().getSite("s1")));
        SwingUtilities.invokeAndWait(() -> new HelpAction(dialog).actionPerformed(null));
        // Connecting with unsaved edits asks first; after No the window still connects to s1 on
        // the FTP server and the dialog closes.
        later(() -> new ConnectAction(dialog).actionPerformed(null));
        answer("No");
        // Polls up to about 5 seconds for the remote pane and its first folder.
        for (int i = 0; i < 100 && (MainFrame.getInstance().remotePanel == null
                || MainFrame.getInstance().remotePanel.getCurrentDirectory() == null); i++)
            Thread.sleep(50);
        RemoteDirectoryPanel remote = MainFrame.getInstance().remotePanel;
        assertEquals("s1", remote.getCurrentDirectory().getSite().getId());
        assertFalse(dialog.isShowing());
    }

    @Test
    void picksACategoryOrCancels() throws Exception {
        start();
        later(() -> new SiteSelectionDialog(window, null, true).setVisible(true));
        SiteSelectionDialog picker = showing(SiteSelectionDialog.class);
        // OK is clicked with nothing selected, which shows a warning, and the picker stays open
        // after it.
        for (AbstractButton b : all(picker, AbstractButton.class))
            if (b.getText().equals("OK"))
                later(b::doClick);
        answer("OK"); // the warning
        assertTrue(picker.isShowing());
        // Selecting row 0 and pressing OK sets result to OK_OPTION with the empty string as the
        // selected category.
        SwingUtilities.invokeAndWait(() -> find(picker, JTree.class).setSelectionRow(0));
        press(picker, "OK");
        assertEquals(JOptionPane.OK_OPTION, picker.result);
        assertEquals("", picker.siteTree.getSelectedCategory());
        // The second picker is opened with s1 passed in, which comes up selected; Cancel closes it
        // and leaves result at 1.
        later(() -> new SiteSelectionDialog(window, AppContext2.getInstance().getSite("s1"), false).setVisible(true));
        SiteSelectionDialog sites = showing(SiteSelectionDialog.class);
        assertEquals("s1", sites.siteTree.getSelectedSite().getId());
        press(sites, "Cancel");
        assertFalse(sites.isShowing());
        assertEquals(1, sites.result);
    }
}
