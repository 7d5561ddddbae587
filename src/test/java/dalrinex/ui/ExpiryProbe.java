package dalrinex.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Runs the real start, MainFrameWindow.main, and watches its windows: it prints the dialog that
 * opens and every other window shown, then presses the dialog's close button.
 */
public final class ExpiryProbe {

    public static void main(String[] args) throws Exception {
        Thread start = new Thread(() -> MainFrameWindow.main(args));
        start.setDaemon(true);
        start.start();
        for (int i = 0; i < 600; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JOptionPane pane = find((JDialog) w, JOptionPane.class);
                    System.out.println("Dialog: " + ((JDialog) w).getTitle() + ": " + pane.getMessage());
                    for (Window other : Window.getWindows())
                        if (other != w && other.isShowing())
                            System.out.println("Also shown: " + other);
                    find(pane, AbstractButton.class).doClick();
                    Thread.sleep(60000);
                }
            }
        }
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
