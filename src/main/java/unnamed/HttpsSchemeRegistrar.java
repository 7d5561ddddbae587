package unnamed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpsSchemeRegistrar {

    private static Log log = LogFactory.getLog(
            HttpsSchemeRegistrar.class);

    /**
     * Returns a new client wrapping the same connection manager, or null if registration fails.
     */
    public static HttpClientFactory registerHttpsScheme(
            HttpClientFactory client,
            SslConfig sslConfig) {

        try {

            SslSocketFactoryAdapter sslSocketFactoryAdapter = new SslSocketFactoryAdapter(sslConfig);
            // 获取连接管理器
            ConnectionManager connectionManager = client.getConnectionManager();

            // HTTPS一般使用443端口(http一般用80端口)
            Scheme scheme = new Scheme("https", 443, sslSocketFactoryAdapter);

            SchemeRegistry registry;

            (registry = connectionManager.getSchemeRegistry()).register(scheme);

            client = new ConfiguredClient(connectionManager, client.getParams());

        } catch (Exception e) {

            log.error(e.getMessage(), e);

            // Errors are logged and not rethrown, so callers must check for null.
            return null;
        }

        return client;

    }

}
