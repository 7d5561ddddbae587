package unnamed;

import java.util.List;

/**
 * Static helpers to read option values and write them back. Every parse method returns the
 * default on null or unparsable input and never throws.
 */
public final class NumberParser {

    private NumberParser() {
    }

    /** The values joined with spaces, or null when there are none. */
    public static String join(String[] values) {
        return values == null || values.length == 0 ? null : join(java.util.Arrays.asList(values), " ");
    }

    /**
     * Joins the items with the separator, e.g. ["a", "b"] and "/" give "a/b".
     */
    public static String join(List<String> items, String sep) {
        return String.join(sep, items);
    }

    /**
     * Wraps the value in double quotes and doubles each inner quote, e.g. a"b gives "a""b".
     * This is the quoted form the attribute string reader in QueueItem.create un-quotes.
     */
    public static String encode(String value) {
        return "\"" + (value == null ? "" : value.replace("\"", "\"\"")) + "\"";
    }

    /**
     * "T" or "true" give true, "F" or "false" give false, in any letter case.
     */
    public static boolean parseBoolean(String value, boolean def) {
        if (value == null) {
            return def;
        }
        String v = value.trim();
        if (v.equalsIgnoreCase("T") || v.equalsIgnoreCase("true")) {
            return true;
        }
        if (v.equalsIgnoreCase("F") || v.equalsIgnoreCase("false")) {
            return false;
        }
        return def;
    }

    public static short parseShort(String value, short def) {
        try {
            return Short.parseShort(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * @return the number, or null on null or unparsable input
     */
    public static Long parseLong(String value) {
        try {
            return Long.valueOf(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * @return the value, or the default when it is null or empty
     */
    public static String parseString(String value, String def) {
        return (value == null || value.isEmpty()) ? def : value;
    }

    /**
     * Same as parseInt; the name Commander uses.
     */
    public static int parseOrDefault(String value, int def) {
        return parseInt(value, def);
    }

    /**
     * Same as parseString; the name CategoryItem uses.
     */
    public static String orDefault(String value, String def) {
        return parseString(value, def);
    }
}
