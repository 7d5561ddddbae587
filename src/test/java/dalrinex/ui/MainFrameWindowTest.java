package dalrinex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import unnamed.AppDirs;
import unnamed.FileEntry;
import unnamed.MainFrame;
import unnamed.QueueFile;
import unnamed.TaskQueue;
import unnamed.TransferMessage;

/**
 * The window: its real start, which ends at the expiry dialog, and the window built behind that
 * check as main builds it (under Xvfb).
 */
class MainFrameWindowTest {
    @TempDir
    Path dir;
    MainFrameWindow window;

    @BeforeEach
    void configHome() {
        AppDirs.setConfigHome(dir.resolve("config").toString());
    }

    @AfterEach
    void close() {
        if (window != null)
            window.dispose();
    }

    @Test
    void realStartPrintsUsageAndEndsAtTheExpiryDialog() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + dir,
            "-cp", System.getProperty("java.class.path"), ExpiryProbe.class.getName(), "-h").redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("usage: javaws") && out.contains("-showToolbar <showToolbar>") && out.contains("-load <queue_file>"), out);
        assertTrue(out.contains("Dialog: New version available: This software has expired."), out);
        assertFalse(out.contains("Also shown: dalrinex.ui.MainFrameWindow"), out);
    }

    @Test
    void windowHasPanesQueueMenuAndToolbarAsAsked() throws Exception {
        window = WindowTry.start();
        MainFrame main = MainFrame.getInstance();
        assertTrue(main.localPanel.isShowing() && main.queuePanel.isShowing());
        assertNotNull(window.getJMenuBar());
        assertTrue(Arrays.stream(window.getContentPane().getComponents()).anyMatch(c -> c instanceof JToolBar));
        window.dispose();
        window = WindowTry.start("-showMenu", "false", "-showToolbar", "false", "-layoutMode", "mini");
        assertNull(window.getJMenuBar());
        for (Component c : window.getContentPane().getComponents())
            assertFalse(c instanceof JToolBar);
        assertNull(MainFrame.getInstance().localPanel);
        assertTrue(MainFrame.getInstance().queuePanel.isShowing());
    }

    @Test
    void loadRunsAQueueFileThatAQueueWrote() throws Exception {
        Path a = Files.writeString(dir.resolve("a.txt"), "alpha");
        File b = dir.resolve("out/b.txt").toFile();
        TaskQueue saved = new TaskQueue();
        saved.setCurrent(new QueueFile());
        TransferMessage copy = new TransferMessage();
        copy.setSource(FileEntry.fromFile(a.toFile()));
        copy.setTarget(FileEntry.fromFile(b));
        saved.add(new Object[] { copy });
        File queueFile = dir.resolve("saved.queue").toFile();
        assertTrue(dir.resolve("config/" + TaskQueue.getInstanceId() + ".queue").toFile().renameTo(queueFile));
        window = WindowTry.start("-load", queueFile.getPath());
        for (int i = 0; i < 100 && !b.exists(); i++)
            Thread.sleep(100);
        assertEquals("alpha", Files.readString(b.toPath()));
    }
}
