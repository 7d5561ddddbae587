package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A site node of a SiteTree: the site ID and the stored fields as text.
 */
public final class SiteNode {
    private String id;
    final Map<String, String> fields = new LinkedHashMap<String, String>();

    public SiteNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String get(String key, String fallback) {
        String value = fields.get(key);
        return value == null ? fallback : value;
    }

    void set(String key, String value) {
        fields.put(key, value == null ? "" : value);
    }
}
