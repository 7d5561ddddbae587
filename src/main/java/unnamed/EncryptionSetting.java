package unnamed;

/**
 * Whether a transfer encrypts or decrypts, and the cipher it uses.
 */
public final class EncryptionSetting {
    private final boolean enabled;
    private AesCipher cipher;

    public EncryptionSetting(boolean enabled, AesCipher cipher) {
        this.enabled = enabled;
        this.cipher = cipher;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AesCipher getCipher() {
        return cipher;
    }

    public void setCipher(AesCipher cipher) {
        this.cipher = cipher;
    }
}
