/*
 * Static helpers that hash a stream with MD5, turn bytes into lowercase hex and read UTC
 * timestamps.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Checksums, hexadecimal text and ISO-8601 dates.
 */
public final class TextCodec {

    private TextCodec() {
    }

    /** MD5 of the stream; the observer is told after each block. */
    public static byte[] digest(InputStream in, ProgressObserver observer) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[65536];
        long total = 0;
        int n;
        // Reads up to 64 KiB per pass; the observer gets the running byte total, not the size of
        // the block.
        while ((n = in.read(buf)) > 0) {
            md.update(buf, 0, n);
            total += n;
            if (observer != null)
                observer.progress(total);
        }
        return md.digest();
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        // Masking with 0xff keeps negative bytes positive, so each byte gives exactly two digits:
        // -1 becomes ff.
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Parses a UTC date such as 2024-05-01T10:20:30Z or 2024-05-01T10:20:30.123Z. */
    public static Date parseIsoDate(String text) throws ParseException {
        // A dot anywhere in the text picks the pattern with milliseconds; X reads the trailing Z
        // as UTC.
        SimpleDateFormat f = new SimpleDateFormat(text.contains(".") ? "yyyy-MM-dd'T'HH:mm:ss.SSSX" : "yyyy-MM-dd'T'HH:mm:ssX");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.parse(text);
    }
}
