/*
 * Feeds every byte to six digests at once (CRC32, MD5, SHA-1, SHA-256, SHA-384, SHA-512), so one
 * pass over the data yields all their values. The generic digest accessors report the MD5 result,
 * while getDigestFor picks any one by name. reset must be called before reusing an instance for
 * new data.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;

public final class MultiDigest extends Digest {
    private Crc32Digest crc32 = null;
    private JavaDigest md5 = null;
    private JavaDigest sha1 = null;
    private JavaDigest sha256 = null;
    private JavaDigest sha384 = null;
    private JavaDigest sha512 = null;

    public MultiDigest() throws NoSuchAlgorithmException {
        crc32 = new Crc32Digest();
        // The "hexup" option is set before any data so the CRC32 hex string is produced in that
        // form.
        crc32.setOption("hexup");
        // Each algorithm name must be supported by the runtime, or the constructor fails with
        // NoSuchAlgorithmException.
        md5 = new JavaDigest("MD5");
        sha1 = new JavaDigest("SHA-1");
        sha256 = new JavaDigest("SHA-256");
        sha384 = new JavaDigest("SHA-384");
        sha512 = new JavaDigest("SHA-512");
    }

    @Override
    public final void reset() {
        crc32.reset();
        md5.reset();
        sha1.reset();
        sha256.reset();
        sha384.reset();
        sha512.reset();
    }

    @Override
    public final void update(byte[] buf, int offs, int len) {
        crc32.update(buf, offs, len);
        md5.update(buf, offs, len);
        sha1.update(buf, offs, len);
        sha256.update(buf, offs, len);
        sha384.update(buf, offs, len);
        sha512.update(buf, offs, len);
    }

    @Override
    public final void updateByte(byte b) {
        crc32.updateByte(b);
        md5.updateByte(b);
        sha1.updateByte(b);
        sha256.updateByte(b);
        sha384.updateByte(b);
        sha512.updateByte(b);
    }

    @Override
    public final void update(int b) {
        crc32.update(b);
        md5.update(b);
        sha1.update(b);
        sha256.update(b);
        sha384.update(b);
        sha512.update(b);
    }

    @Override
    public final String toString() {
        return md5.toString();
    }

    @Override
    public final String digestHex() {
        // MD5 is the default result for callers that treat this as a single digest.
        return md5.digestHex();
    }

    public final String getDigestFor(String algo) {
        if (algo == null)
            return null;

        // Names are matched exactly and case-sensitively, e.g. "sha-1" or "SHA1" return null, as
        // does any unknown name.
        if (algo.equals("MD5"))
            return md5.digestHex();
        else if (algo.equals("SHA-1"))
            return sha1.digestHex();
        else if (algo.equals("SHA-256"))
            return sha256.digestHex();
        else if (algo.equals("SHA-384"))
            return sha384.digestHex();
        else if (algo.equals("SHA-512"))
            return sha512.digestHex();
        else if (algo.equals("CRC32"))
            return crc32.digestHex();

        return null;
    }

    @Override
    public final byte[] getDigest() {
        return md5.getDigest();
    }
}
