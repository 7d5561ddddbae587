package resources.images;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the program's images from the resources/images folder of the class path.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The image of the given file name, or null when there is none. */
    public static Icon installIcon(String name) {
        URL url = ImageLoader.class.getResource("/resources/images/" + name);
        return url == null ? null : new ImageIcon(url);
    }
}
