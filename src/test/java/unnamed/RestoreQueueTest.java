/*
 * Builds queue files the way another instance would: a TaskQueue under a separate "maker" config
 * home writes its own file, which is then moved into the tested config home under a rising id,
 * optionally with that id's lock held to mark the instance as running. Tests start the window,
 * find the Restore Queue dialog among the open windows, wait until its list holds the expected
 * count and press its buttons by their text. Before each test, settings turns on restoring at
 * start and showing crashed queues; after each, close disposes every window and releases the held
 * locks. The cases cover listing order and -n, preview, restore, confirmed delete, and crashed
 * queues with saved options.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalrinex.ui.MainFrameWindow;
import dalrinex.ui.WindowTry;

/**
 * The Restore Queue dialog in the window built behind the expiry check (under Xvfb), over queue
 * files that a queue wrote, put in the config home as other instances' files.
 */
class RestoreQueueTest {
    /** Instance ids of the made files, rising, so each test's newest file is new to the scan. */
    static long nextId = 1500000000000L;
    /**
     * Per-test folder holding the maker home, the tested config home, the source files and the
     * "out" copies.
     */
    @TempDir
    Path dir;
    /**
     * Config home the window reads; queueFile switches AppDirs back to it after making each file.
     */
    File config;
    /**
     * Channels holding the locks of "running" instances, kept open until close so the locks last
     * the whole test.
     */
    final List<FileChannel> running = new ArrayList<FileChannel>();

    @BeforeEach
    void settings() {
        config = dir.resolve("config").toFile();
        AppSettings.getInstance().setRestoreQueue(true);
        AppContext.getInstance().setShowCrashed(true);
    }

    @AfterEach
    void close() throws Exception {
        for (Window w : Window.getWindows())
            w.dispose();
        for (FileChannel c : running)
            c.close();
    }

    /**
     * A queue file of another instance: written by a queue in another config home, one copy item
     * per source, and moved here; "running" holds its instance's lock as a running program would.
     */
    File queueFile(boolean running, String... sources) throws Exception {
        // The queue writes into the current config home under this instance's id, so a separate
        // maker folder keeps it from landing in the tested home as this instance's own file.
        AppDirs.setConfigHome(dir.resolve("maker").toString());
        TaskQueue queue = new TaskQueue();
        queue.setCurrent(new QueueFile());
        for (String s : sources) {
            TransferMessage copy = new TransferMessage();
            // Files.writeString returns the path, so each source is created holding its own name
            // as text; "a.txt" holds "a.txt".
            copy.setSource(FileEntry.fromFile(Files.writeString(dir.resolve(s), s).toFile()));
            copy.setTarget(FileEntry.fromFile(dir.resolve("out/" + s).toFile()));
            queue.add(new Object[] { copy });
        }
        // Ids grow by 1000 per file, e.g. 1500000001000 and then 1500000002000, so a file made
        // later is newer.
        long id = nextId += 1000;
        config.mkdirs();
        File file = new File(config, id + ".queue");
        // TaskQueue names its file after getInstanceId, and the move renames it to the made id.
        Files.move(dir.resolve("maker/" + TaskQueue.getInstanceId() + ".queue"), file.toPath());
        // Without a held lock the instance counts as not running; the crashed test expects such a
        // file to be renamed to .crashed at start when crashed queues are hidden.
        if (running)
            this.running.add(lock(id));
        AppDirs.setConfigHome(config.getPath());
        return file;
    }

    FileChannel lock(long id) throws Exception {
        FileChannel c = FileChannel.open(new File(config, id + ".lock").toPath(), StandardOpenOption.CREATE,
            StandardOpenOption.WRITE);
        // lock() waits until it is granted and holds an exclusive lock for as long as the channel
        // stays open.
        c.lock();
        return c;
    }

    static RestoreQueueDialog dialog(int entries) throws Exception {
        RestoreQueueDialog d = null;
        // Looks up to 100 times at 50 ms for a showing dialog, then waits separately for the list
        // size, since entries may arrive after the dialog shows.
        for (int i = 0; i < 100 && d == null; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof RestoreQueueDialog && w.isShowing())
                    d = (RestoreQueueDialog) w;
        // d changes in the loop, so it is copied to an effectively final local that the lambda can
        // use.
        RestoreQueueDialog found = d;
        waitFor(() -> found != null && found.listModel.getSize() == entries);
        return found;
    }

    static List<Object> names(RestoreQueueDialog d) {
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < d.listModel.getSize(); i++)
            names.add(d.listModel.getElementAt(i));
        return names;
    }

    /**
     * Reads the condition on the test thread, for up to about 5 seconds, then checks it once more
     * for the assertion.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Recurses through every container and clicks each button with the text. wait false posts the
     * click with invokeLater, for buttons that open a question that would otherwise hold
     * invokeAndWait.
     */
    static void press(Container c, String text, boolean wait) throws Exception {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                if (wait)
                    SwingUtilities.invokeAndWait(((AbstractButton) child)::doClick);
                else
                    SwingUtilities.invokeLater(((AbstractButton) child)::doClick);
            } else if (child instanceof Container)
                press((Container) child, text, wait);
        }
    }

    /** Presses the button of the showing question. */
    static void answer(String button) throws Exception {
        // A question dialog has the JOptionPane as its first content component, which tells it
        // apart from the Restore Queue dialog itself.
        for (int i = 0; i < 100; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    press(w, button, true);
                    return;
                }
        throw new AssertionError("no question");
    }

    @Test
    void listsOtherQueuesNewestFirstAtStartUnlessN() throws Exception {
        File older = queueFile(true, "a.txt");
        File newer = queueFile(true, "b.txt");
        // A copy named with this instance's own id and these stray names must all be skipped:
        // dialog(2) later expects only the two made queues.
        Files.copy(older.toPath(), new File(config, TaskQueue.getInstanceId() + ".queue").toPath());
        for (String bad : new String[] { "notes.txt", older.getName() + ".bak", "17.lock", "queue" })
            Files.writeString(new File(config, bad).toPath(), "x");
        MainFrameWindow window = WindowTry.start("-n");
        // Waits 1.5 s so a dialog would have had time to appear before checking that none is
        // showing.
        Thread.sleep(1500);
        for (Window w : Window.getWindows())
            assertFalse(w instanceof RestoreQueueDialog && w.isShowing());
        window.dispose();

        // -n cleared the flag of that start; a new start reads the stored setting
        AppSettings.getInstance().setRestoreQueue(true);
        window = WindowTry.start();
        RestoreQueueDialog d = dialog(2);
        // Newest first: newer was made with the higher id.
        assertEquals(List.of(newer.getName(), older.getName()), names(d));
        // Escape closes it; the menu opens it again
        Object key = d.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        // Escape is looked up through the root pane's input and action maps and its action run
        // directly, instead of sending a key event.
        SwingUtilities.invokeAndWait(() -> d.getRootPane().getActionMap().get(key).actionPerformed(null));
        assertFalse(d.isShowing());
        // Menu 1 is searched for the "Restore Queue" entry, and its click is posted with
        // invokeLater while dialog polls for the window it opens.
        for (Component item : window.getJMenuBar().getMenu(1).getPopupMenu().getComponents())
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals("Restore Queue"))
                SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
        assertEquals(List.of(newer.getName(), older.getName()), names(dialog(2)));
    }

    @Test
    void previewsTheClickedQueue() throws Exception {
        queueFile(true, "a.txt", "b.txt");
        queueFile(true, "c.txt");
        WindowTry.start();
        RestoreQueueDialog d = dialog(2);
        // The newest queue, holding only c.txt, is previewed first, so the table starts with one
        // row.
        waitFor(() -> d.table.getRowCount() == 1);
        SwingUtilities.invokeAndWait(() -> {
            d.queueList.setSelectedIndex(1);
            // A synthetic single click at (5, 25) after selecting index 1 loads the second queue,
            // whose two items bring the table to two rows.
            d.queueList.dispatchEvent(new MouseEvent(d.queueList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 25, 1, false));
        });
        waitFor(() -> d.table.getRowCount() == 2);
        // Row 1 shows the second source, b.txt, by its full path in the test folder.
        assertEquals(dir.resolve("b.txt").toString(), d.table.getValueAt(1, 0).toString());
    }

    @Test
    void restoreRunsTheQueueAndRemovesItsFile() throws Exception {
        // Left unlocked, so its instance counts as not running; after Restore the copy is made and
        // neither the .queue file nor a .crashed file is left.
        File file = queueFile(false, "a.txt");
        WindowTry.start();
        RestoreQueueDialog d = dialog(1);
        press(d, "Restore", true);
        assertFalse(d.isShowing());
        File copy = dir.resolve("out/a.txt").toFile();
        waitFor(copy::exists);
        assertEquals("a.txt", Files.readString(copy.toPath()));
        assertFalse(file.exists() || new File(config, file.getName().replace(".queue", ".crashed")).exists());
    }

    @Test
    void deletesOnYesOnly() throws Exception {
        File older = queueFile(true, "a.txt");
        File newer = queueFile(true, "b.txt");
        WindowTry.start();
        RestoreQueueDialog d = dialog(2);
        // Delete acts on the first entry, the newer file. No and Cancel keep both files and
        // entries, and only Yes removes that file and its entry.
        press(d, "Delete", false);
        answer("No");
        press(d, "Delete", false);
        answer("Cancel");
        assertTrue(newer.exists());
        assertEquals(2, d.listModel.getSize());
        press(d, "Delete", false);
        answer("Yes");
        waitFor(() -> !newer.exists());
        assertEquals(List.of(older.getName()), names(d));
        assertTrue(older.exists());
    }

    @Test
    void crashedQueuesAreListedWhenAskedAndTheOptionsAreKept() throws Exception {
        File crashed = queueFile(false, "a.txt");
        File running = queueFile(true, "b.txt");
        // With crashed queues hidden, the unlocked file is renamed to .crashed at start and left
        // out of the list.
        AppContext.getInstance().setShowCrashed(false);
        WindowTry.start();
        RestoreQueueDialog d = dialog(1);
        String crashedName = crashed.getName().replace(".queue", ".crashed");
        assertTrue(new File(config, crashedName).exists());
        assertEquals(List.of(running.getName()), names(d));
        // Show crashed adds the renamed file after the running queue.
        press(d, "Show crashed", true);
        assertEquals(List.of(running.getName(), crashedName), names(dialog(2)));
        // Show on startup is switched off, saving restoreQueue=false along with showCrashed=true;
        // settings.properties is read as ISO-8859-1, the encoding of properties files.
        press(d, "Show on startup", true);
        String stored = Files.readString(new File(config, "settings.properties").toPath(), StandardCharsets.ISO_8859_1);
        assertTrue(stored.contains("showCrashed=true") && stored.contains("restoreQueue=false"), stored);
        // the next start reads them: the dialog stays closed
        d.dispose();
        // The opposite values are set in memory, so the next start has to load the stored ones to
        // keep the dialog closed and bring showCrashed back to true.
        AppSettings.getInstance().setRestoreQueue(true);
        AppContext.getInstance().setShowCrashed(false);
        WindowTry.start();
        Thread.sleep(1500);
        assertTrue(AppContext.getInstance().isShowCrashed());
        for (Window w : Window.getWindows())
            assertFalse(w instanceof RestoreQueueDialog && w.isShowing());
    }
}
