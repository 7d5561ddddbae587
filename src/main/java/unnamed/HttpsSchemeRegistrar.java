/*
 * Puts an HTTPS scheme on port 443, backed by the given SSL context, into the client's connection
 * manager. It then returns a new DefaultHttpClient built on that same manager with the original
 * client's parameters.
 */
package unnamed;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpsSchemeRegistrar {

    private static Log log = LogFactory.getLog(
            HttpsSchemeRegistrar.class);

    public static HttpClient registerHttpsScheme(
            HttpClient client,
            SSLContext sslConfig) {

        try {

            SSLSocketFactory sslSocketFactoryAdapter = new SSLSocketFactory(sslConfig);
            // 获取连接管理器
            ClientConnectionManager connectionManager = client.getConnectionManager();

            // HTTPS一般使用443端口(http一般用80端口)
            Scheme scheme = new Scheme("https", 443, sslSocketFactoryAdapter);

            connectionManager.getSchemeRegistry().register(scheme);

            // The new client shares the connection manager with the passed-in client, so both see
            // the registered scheme.
            client = new DefaultHttpClient(connectionManager, client.getParams());

        } catch (Exception e) {

            log.error(e.getMessage(), e);

            // Any failure is logged and turned into a null result, so callers must check for null
            // rather than catch.
            return null;
        }

        return client;

    }

}
