package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local pane's browsing, through the pane's own calls as its table, combo and actions make
 * them.
 */
class LocalDirectoryPanelTest {
    @TempDir
    Path dir;

    @Test
    void browsesTheDisk() throws Exception {
        Files.createDirectories(dir.resolve("a/b"));
        Files.writeString(dir.resolve("f.txt"), "x");
        LocalDirectoryPanel pane = new LocalDirectoryPanel();
        assertEquals(new File(System.getProperty("user.home")).getAbsoluteFile(), pane.getCurrentDirectory());
        pane.setDirectory(dir.toFile());
        assertEquals("..", pane.table.getValueAt(0, 0));
        assertEquals("a", pane.table.getValueAt(1, 0));
        assertEquals("f.txt", pane.table.getValueAt(2, 0));
        assertEquals("1 folder(s), 1 file(s)", pane.statusLabel.getText());

        pane.table.setRowSelectionInterval(1, 1);
        pane.getOpenAction().actionPerformed(null);
        assertEquals(dir.resolve("a").toFile(), pane.getCurrentDirectory());
        pane.getGoUpAction().actionPerformed(null);
        assertEquals(dir.toFile(), pane.getCurrentDirectory());
        assertEquals(List.of(dir.resolve("a").toFile()), pane.getSelectedFiles());

        JTextField typed = (JTextField) pane.directoryCombo.getEditor().getEditorComponent();
        typed.setText("a/b");
        typed.postActionEvent(); // Enter
        assertEquals(dir.resolve("a/b").toFile(), pane.getCurrentDirectory());
        pane.directoryCombo.setSelectedItem(dir.resolve("a").toFile()); // picked from the list
        assertEquals(dir.resolve("a").toFile(), pane.getCurrentDirectory());
        pane.activateRow(0);
        assertEquals(dir.toFile(), pane.getCurrentDirectory());

        File made = pane.makeDirectory("new");
        assertTrue(made.isDirectory());
        int row = pane.table.getSelectedRow();
        assertEquals("new", pane.table.getValueAt(row, 0));
        assertTrue(pane.table.editCellAt(row, 0));
        ((JTextField) pane.table.getEditorComponent()).setText("renamed");
        assertTrue(pane.table.getCellEditor().stopCellEditing());
        assertTrue(Files.isDirectory(dir.resolve("renamed")));
        assertFalse(made.exists());
        assertEquals("renamed", pane.table.getValueAt(row, 0));
    }

    @Test
    void deleteQueuesDeleteItems(@TempDir Path config) throws Exception {
        File home = AppDirs.getConfigHome();
        AppDirs.setConfigHome(config.toString());
        AppContext2.context().setTaskQueue(new TaskQueue());
        try {
            Path folder = Files.createDirectories(dir.resolve("d/e"));
            Path file = Files.writeString(dir.resolve("f.txt"), "x");
            LocalDirectoryPanel pane = new LocalDirectoryPanel();
            pane.setDirectory(dir.toFile());
            pane.table.setRowSelectionInterval(1, 2);
            pane.deleteSelection();
            for (int i = 0; i < 200 && (Files.exists(file) || Files.exists(folder)); i++)
                Thread.sleep(50);
            assertFalse(Files.exists(file));
            assertFalse(Files.exists(dir.resolve("d")));
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().startsWith("queue-"))
                    t.join(5000);
        } finally {
            AppContext2.context().setTaskQueue(null);
            AppDirs.setConfigHome(home.getPath());
        }
    }
}
