package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static unnamed.SiteManagerTest.all;
import static unnamed.SiteManagerTest.answer;
import static unnamed.SiteManagerTest.later;
import static unnamed.SiteManagerTest.menuItem;
import static unnamed.SiteManagerTest.press;
import static unnamed.SiteManagerTest.showing;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import dalrinex.ui.MainFrameWindow;
import dalrinex.ui.WindowTry;

/**
 * Open with (ProgramChooserDialog) and Combine (CombineDialog) from the window's menu, on the
 * local pane's selected file, in the window built behind the expiry check (under Xvfb).
 */
class OpenAndCombineTest {
    @TempDir
    Path dir;

    @AfterEach
    void close() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** Selects the file in the local pane and clicks the menu entry. */
    static void pick(File file, String entry) throws Exception {
        LocalDirectoryPanel pane = MainFrame.getInstance().localPanel;
        SwingUtilities.invokeAndWait(() -> {
            pane.setDirectory(file.getParentFile());
            for (int row = 0; row < pane.table.getRowCount(); row++)
                if (file.getName().equals(pane.table.getValueAt(row, 0)))
                    pane.table.setRowSelectionInterval(row, row);
        });
        later(menuItem((MainFrameWindow) MainFrame.getInstance().frame, entry)::doClick);
    }

    /** Clicks the button without waiting, for one that opens a modal prompt. */
    static void click(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()))
                later(b::doClick);
    }

    /** The text of the showing message, whose OK is then pressed. */
    static String message() throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && SiteManagerTest.find((JDialog) w, JOptionPane.class) != null) {
                    String text = SiteManagerTest.find((JDialog) w, JOptionPane.class).getMessage().toString();
                    answer("OK");
                    return text;
                }
        throw new AssertionError("no message");
    }

    @Test
    void bindsProgramsAndOpensTheFileWithOne() throws Exception {
        AppDirs.setConfigHome(dir.resolve("config").toString());
        WindowTry.start("-n");
        Path out = dir.resolve("out.txt");
        Path script = Files.writeString(dir.resolve("writer.sh"), "#!/bin/sh\necho \"$1\" > " + out + "\n");
        script.toFile().setExecutable(true);
        File file = Files.writeString(Files.createDirectories(dir.resolve("docs")).resolve("a b.txt"), "x").toFile();

        assertTrue(DesktopLauncher.isJava8OrLater());
        pick(file, "Open With...");
        ProgramChooserDialog d = showing(ProgramChooserDialog.class);
        assertEquals("Choose Program: txt", d.getTitle());
        click(d, "OK");
        answer("No"); // a blank path: "No program is selected, are you sure to close?"
        assertTrue(d.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            d.nameCombo.getEditor().setItem("other");
            d.pathField.setText("/bin/true");
        });
        press(d, "Add");
        SwingUtilities.invokeAndWait(() -> {
            d.programList.setSelectedIndex(0); // [New]
            d.nameCombo.getEditor().setItem("writer");
            d.pathField.setText(script.toString());
        });
        press(d, "Add"); // writer, other
        press(d, "Move Down");
        assertEquals(2, d.programList.getSelectedIndex());
        press(d, "Move Up");
        assertEquals("writer", ((ProgramEntry) d.programList.getSelectedValue()).name);
        SwingUtilities.invokeAndWait(() -> d.programList.setSelectedIndex(2));
        press(d, "Delete");
        SwingUtilities.invokeAndWait(() -> d.programList.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> d.nameCombo.getEditor().setItem("Writer"));
        press(d, "Update");
        assertEquals("Writer", ((ProgramEntry) d.programList.getModel().getElementAt(1)).name);
        assertEquals(3, d.programList.getModel().getSize()); // [New], Writer and the open-natively entry
        press(d, "OK");
        for (int i = 0; i < 100 && !Files.exists(out); i++)
            Thread.sleep(50);
        assertEquals(file.getPath() + "\n", Files.readString(out));

        Files.delete(out);
        pick(file, "Open With...");
        ProgramChooserDialog again = showing(ProgramChooserDialog.class);
        SwingUtilities.invokeAndWait(() -> again.pathField.setText("/bin/false"));
        press(again, "Add");
        press(again, "Cancel");
        assertNull(again.selectedProgram);
        AppDirs.setConfigHome(dir.resolve("other").toString());
        assertNull(OpenerTable.getInstance().getPrograms("txt"));
        AppDirs.setConfigHome(dir.resolve("config").toString()); // read again from the file
        assertEquals(2, OpenerTable.getInstance().getPrograms("txt").size());
        assertEquals(script.toString(), OpenerTable.getInstance().getPrograms("txt").get(0).path);
        assertFalse(Files.exists(out));
    }

    @Test
    void combinesPartsFromTwoFolders() throws Exception {
        AppDirs.setConfigHome(dir.resolve("config").toString());
        WindowTry.start("-n");
        byte[] data = new byte[250000];
        new Random(1).nextBytes(data);
        Path a = Files.createDirectories(dir.resolve("a"));
        Path b = Files.createDirectories(dir.resolve("b"));
        Files.write(a.resolve("data.zip.001"), Arrays.copyOfRange(data, 0, 100000));
        Files.write(a.resolve("data.zip.002"), Arrays.copyOfRange(data, 100000, 200000));
        Files.write(b.resolve("data.zip.003"), Arrays.copyOfRange(data, 200000, 250000));

        pick(a.resolve("data.zip.002").toFile(), "Combine...");
        CombineDialog d = showing(CombineDialog.class);
        click(d, "Combine");
        assertEquals("Output file is not found!", message());
        String output = dir.resolve("data.zip").toString();
        SwingUtilities.invokeAndWait(() -> d.outputField.setText(output));
        click(d, "Combine");
        assertEquals("The first file selected is not correct", message());

        SwingUtilities.invokeAndWait(() -> {
            d.inputField.setText(a.resolve("data.zip.001").toString());
            d.outputField.setText(dir.resolve("missing/data.zip").toString());
        });
        click(d, "Combine");
        assertTrue(message().contains("No such file or directory")); // the output cannot be written
        assertTrue(d.isShowing());
        SwingUtilities.invokeAndWait(() -> d.outputField.setText(output));
        click(d, "Combine");
        DiskPromptDialog prompt = showing(DiskPromptDialog.class);
        assertEquals(a.toString(), prompt.locationField.getText());
        SwingUtilities.invokeAndWait(() -> prompt.locationField.setText(b.toString()));
        press(prompt, "Combine");
        press(showing(DiskPromptDialog.class), "Finished");
        for (int i = 0; i < 100 && d.isShowing(); i++)
            Thread.sleep(50);
        assertFalse(d.isShowing());
        assertArrayEquals(data, Files.readAllBytes(Path.of(output)));
    }
}
