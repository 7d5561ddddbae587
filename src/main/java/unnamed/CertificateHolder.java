/*
 * Builds one trust manager from each of two key stores, the root store and the user's trusted
 * store, both loaded with the shared store password. The manager returned by getTrustManager
 * checks a server chain against the roots first and falls back to the trusted store only when the
 * roots reject it. When both reject the chain, the error names the file to import the certificate
 * into. Client chains and accepted issuers come from the roots alone.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Decides which server certificates secure connections trust: those that chain to a root of the
 * root store, and those the user put into the trusted store of the config home (keytool
 * -importcert, store password "changeit").
 */
public final class CertificateHolder {
    /** Password of both stores; they hold public certificates only. */
    static final char[] STORE_PASSWORD = "changeit".toCharArray();

    private final X509TrustManager roots;
    private final X509TrustManager trusted;
    private final File trustedFile;

    /**
     * Both stores are read once, here, so certificates imported later take effect only in a new
     * holder.
     */
    public CertificateHolder() throws GeneralSecurityException, IOException {
        roots = managerFor(AppDirs.getCertFile(false));
        trustedFile = AppDirs.getCertFile(true);
        trusted = managerFor(trustedFile);
    }

    /**
     * Loads the file with the store password and returns null, rather than a manager, for an empty
     * store; a missing or unreadable file throws.
     */
    private static X509TrustManager managerFor(File file) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        if (store.size() == 0)
            return null;
        // Uses the platform's default algorithm and takes the factory's first manager as the X.509
        // one.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * The message names the leaf certificate, which is the chain's first, and the trusted file to
     * import it into; the rejection is kept as the cause.
     */
    private CertificateException notTrusted(X509Certificate[] chain, Exception cause) {
        return new CertificateException("The server certificate " + chain[0].getSubjectX500Principal()
            + " is not trusted; import it into " + trustedFile, cause);
    }

    /** Trusts what the roots or the user's trusted certificates trust. */
    public TrustManager getTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                roots.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    roots.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // When the user's store holds no certificates, the roots' rejection stands and
                    // is reported with the same import hint.
                    if (trusted == null)
                        throw notTrusted(chain, e);
                    try {
                        // The chain passes only if it validates against the user's store; for
                        // example, a self-signed server certificate imported with keytool passes
                        // here after the roots reject it.
                        trusted.checkServerTrusted(chain, authType);
                    } catch (CertificateException e2) {
                        throw notTrusted(chain, e2);
                    }
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return roots.getAcceptedIssuers();
            }
        };
    }
}
