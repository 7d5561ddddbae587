package unnamed;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * The window shown while the program starts: an image and a line telling the current step.
 */
public final class SplashScreen {
    private static SplashScreen instance = null;

    private final JWindow window = new JWindow();
    private final JLabel image = new JLabel();
    private final JLabel status = new JLabel(" ");

    private SplashScreen() {
        window.getContentPane().add(image, BorderLayout.CENTER);
        window.getContentPane().add(status, BorderLayout.SOUTH);
    }

    public static synchronized SplashScreen getInstance() {
        if (instance == null)
            instance = new SplashScreen();
        return instance;
    }

    /** Shows the splash, centred, with the image. */
    public void setImage(Image img) {
        image.setIcon(new ImageIcon(img));
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
    }

    public void setStatus(String text) {
        status.setText(text);
    }

    public void close() {
        window.dispose();
    }
}
