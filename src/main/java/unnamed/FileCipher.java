package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts and decrypts a local file with a password, using the site encryption salt and
 * iteration count at key size 256.
 */
public final class FileCipher {

    private FileCipher() {
    }

    /**
     * Writes the encrypted file to filePath + ".aes".
     */
    public static void encrypt(String password, String filePath) throws Exception {
        String target = filePath + ".aes";
        run(password, filePath, target, true);
        System.out.println("Encrypted to " + target);
    }

    /**
     * Writes the decrypted file to the path without ".aes", or to filePath + ".dec" when the path
     * does not end in ".aes".
     */
    public static void decrypt(String password, String filePath) throws Exception {
        String target = filePath.endsWith(".aes")
                ? filePath.substring(0, filePath.length() - 4) : filePath + ".dec";
        run(password, filePath, target, false);
        System.out.println("Decrypted to " + target);
    }

    /**
     * Writes the target file; on failure the partly written target is deleted.
     */
    private static void run(String password, String source, String target, boolean encrypt)
            throws Exception {
        AesCipher cipher = new AesCipher(password, FtpSite.getEncryptionSalt(),
                FtpSite.getEncryptionIterations(), 256);
        try (InputStream in = new BufferedInputStream(new FileInputStream(source))) {
            File targetFile = new File(target);
            OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
            try {
                if (encrypt) {
                    cipher.encrypt(in, out);
                } else {
                    cipher.decrypt(in, out);
                }
                out.close();
            } catch (Exception e) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the original error is the one reported
                }
                targetFile.delete();
                throw e;
            }
        }
    }
}
