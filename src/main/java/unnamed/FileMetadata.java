package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The metadata stored with a remote object, by name.
 */
public final class FileMetadata {
    private final String key;
    private final Map<String, Object> values = new HashMap<String, Object>();

    public FileMetadata(String key) {
        this.key = key;
    }

    /** The object's key (its path on the site). */
    public String getKey() {
        return key;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
