package unnamed;

import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * A secure scheme (such as https on port 443) whose connections trust what the
 * CertificateHolder trusts.
 */
public final class SecureProtocol {
    private final SSLContext context;

    public SecureProtocol(String scheme, CertificateHolder holder, int defaultPort) throws GeneralSecurityException {
        context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { holder.getTrustManager() }, null);
    }

    /** Registered for "https", the protocol serves the program's https connections. */
    public static void register(String scheme, SecureProtocol protocol) {
        if ("https".equals(scheme))
            HttpsURLConnection.setDefaultSSLSocketFactory(protocol.context.getSocketFactory());
    }
}
