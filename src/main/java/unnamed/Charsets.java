package unnamed;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset of HTTP credentials when the parameters name none.
 */
final class Charsets {
    static final Charset defaultCharset = StandardCharsets.US_ASCII;

    private Charsets() {
    }
}
