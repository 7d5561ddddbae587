package resources.bundle;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translates user-visible text through the "resources/bundle/strings" bundle. A key without a
 * translation is returned as it is, so English text works without an entry.
 */
public final class StringUtil {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources/bundle/strings");

    private StringUtil() {
    }

    public static String tran(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /**
     * The translation is a MessageFormat pattern ({0}, {1}, ...) filled with the arguments.
     */
    public static String format(String key, Object[] args) {
        return MessageFormat.format(tran(key), args);
    }
}
