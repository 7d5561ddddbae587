package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * Tells whether the runtime can show the window's extra panels.
 */
public final class Compatibility {

    private Compatibility() {
    }

    public static boolean check() {
        return !GraphicsEnvironment.isHeadless();
    }
}
