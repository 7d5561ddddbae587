/*
 * Stand-in server for tests and tries, not part of the program: S3 over HTTP and HTTPS (S3Proxy, file-system store).
 * The buckets are the folders of the home folder and the objects the files in them; the user and
 * password are the access key and secret key (AWS signature V2 or V4).
 */
package dalrinex.stubs;

import java.io.File;
import java.net.URI;
import java.util.Properties;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.jclouds.filesystem.reference.FilesystemConstants;

public final class S3Stub {
    public int port = -1;
    public int securePort = -1;
    private S3Proxy proxy;
    private BlobStoreContext context;

    /** Starts the server on 127.0.0.1; a port of 0 takes a free one. */
    public static S3Stub start(String user, String password, File home, File keystore, int port, int securePort)
        throws Exception {
        S3Stub s = new S3Stub();
        Properties props = new Properties();
        props.setProperty(FilesystemConstants.PROPERTY_BASEDIR, home.getAbsolutePath());
        s.context = ContextBuilder.newBuilder("filesystem").credentials(user, password).overrides(props)
            .build(BlobStoreContext.class);
        s.proxy = S3Proxy.builder().blobStore(s.context.getBlobStore())
            .endpoint(URI.create("http://127.0.0.1:" + port))
            .secureEndpoint(URI.create("https://127.0.0.1:" + securePort))
            .keyStore(keystore.getAbsolutePath(), ServerLauncher.KEYSTORE_PASSWORD)
            .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, user, password)
            .build();
        s.proxy.start();
        while (!"STARTED".equals(s.proxy.getState()))
            Thread.sleep(10);
        s.port = s.proxy.getPort();
        s.securePort = s.proxy.getSecurePort();
        return s;
    }

    public void stop() throws Exception {
        proxy.stop();
        context.close();
    }
}
