package unnamed;

/**
 * Reads the names of queue files: "&lt;instance id&gt;.&lt;extension&gt;".
 */
public final class NameCodec {
    private NameCodec() {
    }

    /** The instance id part of the name: the text before the first dot. */
    public static String decode(String name) {
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
