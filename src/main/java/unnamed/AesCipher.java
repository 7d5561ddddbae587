package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-based AES. The key is derived with PBKDF2WithHmacSHA256. Encrypted data is a random
 * 16-byte IV followed by AES/CBC/PKCS5Padding cipher text.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SecretKeySpec key;

    /**
     * @param password password to derive the key from
     * @param salt salt for the key derivation
     * @param iterations iteration count for the key derivation
     * @param keyBits key size: 128, 192 or 256
     */
    public AesCipher(String password, byte[] salt, int iterations, int keyBits)
            throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, keyBits);
        try {
            byte[] encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(spec).getEncoded();
            key = new SecretKeySpec(encoded, "AES");
            Arrays.fill(encoded, (byte) 0);
        } finally {
            spec.clearPassword();
        }
    }

    /**
     * Writes a random IV, then the encrypted input. Neither stream is closed.
     */
    public void encrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        out.write(iv);
        copy(newCipher(Cipher.ENCRYPT_MODE, iv), in, out);
    }

    /**
     * Reads the IV, then decrypts the rest. Neither stream is closed. A wrong password normally
     * ends in a BadPaddingException; output written before that point is not usable.
     */
    public void decrypt(InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        byte[] iv = in.readNBytes(IV_LENGTH);
        if (iv.length < IV_LENGTH) {
            throw new IOException("Encrypted data is too short");
        }
        copy(newCipher(Cipher.DECRYPT_MODE, iv), in, out);
    }

    /**
     * @return Base64 of IV and cipher text of the UTF-8 bytes of the text
     */
    public String encryptString(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        byte[] data = newCipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, IV_LENGTH + data.length);
        System.arraycopy(data, 0, all, IV_LENGTH, data.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /**
     * Reverse of encryptString.
     */
    public String decryptString(String text) throws GeneralSecurityException {
        byte[] all;
        try {
            all = Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Encrypted text is not Base64", e);
        }
        if (all.length < IV_LENGTH) {
            throw new GeneralSecurityException("Encrypted text is too short");
        }
        Cipher cipher = newCipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, IV_LENGTH));
        byte[] data = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
        return new String(data, StandardCharsets.UTF_8);
    }

    private Cipher newCipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(Cipher cipher, InputStream in, OutputStream out)
            throws IOException, GeneralSecurityException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            byte[] part = cipher.update(buf, 0, n);
            if (part != null) {
                out.write(part);
            }
        }
        out.write(cipher.doFinal());
    }
}
