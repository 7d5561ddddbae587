package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jets3t.service.Constants;
import org.jets3t.service.Jets3tProperties;
import org.jets3t.service.ServiceException;
import org.jets3t.service.StorageObjectsChunk;
import org.jets3t.service.impl.rest.httpclient.RestS3Service;
import org.jets3t.service.model.S3Object;
import org.jets3t.service.model.StorageBucket;
import org.jets3t.service.model.StorageObject;
import org.jets3t.service.security.AWSCredentials;
import org.jets3t.service.utils.ServiceUtils;

/**
 * Connection to an S3 site (S3, or S3/HTTPS with the certificates the CertificateHolder trusts).
 * The username and password are the access key and secret key; the first name of a path is the
 * bucket and the rest the object key. Directories are common prefixes of keys and "dir/"
 * placeholder objects; "/" lists the buckets. Buckets are made from the window (createBucket),
 * never removed.
 */
final class S3Connect extends IOConnect {
    /** The metadata key of the file's date before the upload, as SyncJob reads it. */
    private static final String ORIGINAL_DATE = Constants.METADATA_JETS3T_LOCAL_FILE_DATE;

    private final RestS3Service service;
    private File upload = null;
    private String uploadPath = null;

    S3Connect(FtpSite site) throws IOException {
        super(site);
        boolean https = "S3/HTTPS".equals(site.getProtocol());
        Jets3tProperties props = new Jets3tProperties();
        props.setProperty("s3service.s3-endpoint", site.getHost());
        props.setProperty(https ? "s3service.s3-endpoint-https-port" : "s3service.s3-endpoint-http-port",
            Integer.toString(site.getPort()));
        props.setProperty("s3service.https-only", Boolean.toString(https));
        props.setProperty("s3service.disable-dns-buckets", "true");
        props.setProperty("httpclient.retry-max", "0");
        props.setProperty("storage-service.internal-error-retry-max", "0");
        props.setProperty("httpclient.proxy-autodetect", "false");
        props.setProperty("httpclient.connection-timeout-ms", "15000");
        final SSLContext ssl = https ? sslContext() : null;
        try {
            service = new RestS3Service(new AWSCredentials(site.getUsername(), site.getPassword()), null, null, props) {
                /** Secure connections trust what the CertificateHolder trusts. */
                @Override
                protected HttpClient initHttpConnection() {
                    HttpClient client = super.initHttpConnection();
                    if (ssl == null)
                        return client;
                    HttpClient secure = HttpsSchemeRegistrar.registerHttpsScheme(client, ssl);
                    if (secure == null)
                        throw new IllegalStateException("Cannot register the trusted certificates");
                    // the new client keeps the retries set above
                    ((DefaultHttpClient) secure).setHttpRequestRetryHandler(
                        ((DefaultHttpClient) client).getHttpRequestRetryHandler());
                    return secure;
                }
            };
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private static SSLContext sslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new CertificateHolder().getTrustManager() }, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load the trusted certificates: " + e.getMessage(), e);
        }
    }

    /** The bucket of a path, or null for the root. */
    private static String bucket(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        return p.isEmpty() ? null : slash < 0 ? p : p.substring(0, slash);
    }

    /** The object key of a path, "" for a bucket or the root. */
    private static String key(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        int slash = p.indexOf('/');
        String key = slash < 0 ? "" : p.substring(slash + 1);
        return key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
    }

    /** A message a user understands, from the server's answer. */
    private IOException failure(String what, String path, ServiceException e) {
        if ("NoSuchBucket".equals(e.getErrorCode()))
            return new IOException("The bucket " + bucket(path) + " does not exist on " + site.getAddress(), e);
        String reason = e.getErrorMessage();
        if (e.getResponseCode() == HttpStatus.SC_FORBIDDEN)
            reason = "access denied, check the access key and secret key"
                + (e.getErrorCode() == null ? "" : " (" + e.getErrorCode() + ")");
        else if (reason == null && e.getResponseCode() > 0)
            reason = e.getResponseCode() + " " + e.getResponseStatus();
        else if (reason == null)
            reason = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
        return new IOException(what + " " + path + " failed on " + site.getAddress() + ": " + reason, e);
    }

    private static String etag(StorageObject o) {
        return o.getETag() == null ? null : o.getETag().replace("\"", "");
    }

    private RemoteFile directory(String path) {
        RemoteFile entry = new RemoteFile(site, path);
        entry.setDetails((short) 2, 0L, null, null);
        return entry;
    }

    /** Whether the bucket exists; a refused request throws. */
    private boolean bucketExists(String bucket) throws IOException {
        try {
            service.listObjectsChunked(bucket, null, "/", 1, null);
            return true;
        } catch (ServiceException e) {
            if (e.getResponseCode() == HttpStatus.SC_NOT_FOUND)
                return false;
            throw failure("Listing", "/" + bucket, e);
        }
    }

    /** The object's details, or null when there is no such object. */
    private StorageObject details(String path) throws IOException {
        try {
            return service.getObjectDetails(bucket(path), key(path));
        } catch (ServiceException e) {
            if (e.getResponseCode() == HttpStatus.SC_NOT_FOUND)
                return null;
            throw failure("Reading", path, e);
        }
    }

    /** The original date kept in the object's metadata, or else its upload date. */
    private static Date originalDate(StorageObject o) {
        Object date = o.getMetadata(ORIGINAL_DATE);
        try {
            if (date != null)
                return ServiceUtils.parseIso8601Date(date.toString());
        } catch (java.text.ParseException e) {
            // fall back to the upload date
        }
        return o.getLastModifiedDate();
    }

    @Override
    protected void close() throws IOException {
        if (upload != null)
            upload.delete();
        try {
            service.shutdown();
        } catch (ServiceException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /** HTTP needs no session: the service answers until it is shut down. */
    @Override
    protected boolean isAlive() {
        return !service.isShutdown();
    }

    /** A file has the original date kept in its metadata, when there is one. */
    @Override
    public RemoteFile stat(String path) throws IOException {
        String bucket = bucket(path);
        if (bucket == null)
            return directory("/");
        String key = key(path);
        if (key.isEmpty())
            return bucketExists(bucket) ? directory(path) : null;
        StorageObject o = details(path);
        if (o != null) {
            RemoteFile entry = new RemoteFile(site, path);
            entry.setDetails((short) 1, o.getContentLength(), originalDate(o), etag(o));
            return entry;
        }
        try {
            StorageObjectsChunk chunk = service.listObjectsChunked(bucket, key + "/", "/", 1, null);
            return chunk.getObjects().length + chunk.getCommonPrefixes().length > 0 ? directory(path) : null;
        } catch (ServiceException e) {
            throw failure("Reading", path, e);
        }
    }

    /** Files carry the listed (upload) date and their ETag as checksum. */
    @Override
    public List<FileEntry> list(RemoteFile dir) throws IOException {
        List<FileEntry> list = new ArrayList<FileEntry>();
        String bucket = bucket(dir.getPath());
        try {
            if (bucket == null) {
                for (StorageBucket b : service.listAllBuckets()) {
                    RemoteFile entry = (RemoteFile) dir.getChild(b.getName());
                    entry.setDetails((short) 2, 0L, b.getCreationDate(), null);
                    list.add(entry);
                }
                return list;
            }
            String prefix = key(dir.getPath()).isEmpty() ? "" : key(dir.getPath()) + "/";
            StorageObjectsChunk chunk = service.listObjectsChunked(bucket, prefix, "/", 1000, null, true);
            Set<String> names = new HashSet<String>();
            for (String p : chunk.getCommonPrefixes()) {
                String name = p.substring(prefix.length(), p.length() - 1);
                if (!name.isEmpty() && names.add(name))
                    list.add(directory(dir.getChild(name).getPath()));
            }
            for (StorageObject o : chunk.getObjects()) {
                String name = o.getKey().substring(prefix.length());
                if (name.endsWith("/"))
                    name = name.substring(0, name.length() - 1);
                if (name.isEmpty() || !names.add(name))
                    continue;
                RemoteFile entry = (RemoteFile) dir.getChild(name);
                if (o.getKey().endsWith("/"))
                    entry.setDetails((short) 2, 0L, null, null);
                else
                    entry.setDetails((short) 1, o.getContentLength(), o.getLastModifiedDate(), etag(o));
                list.add(entry);
            }
            return list;
        } catch (ServiceException e) {
            throw failure("Listing", dir.getPath(), e);
        }
    }

    @Override
    public InputStream retrieve(String path) throws IOException {
        try {
            return service.getObject(bucket(path), key(path)).getDataInputStream();
        } catch (ServiceException e) {
            throw failure("Download of", path, e);
        }
    }

    /** The data goes to a temp file and is uploaded when the stream is closed. */
    @Override
    public OutputStream store(String path) throws IOException {
        if (key(path).isEmpty())
            throw new IOException("Cannot store a file as the bucket " + path);
        upload = File.createTempFile("s3upload", ".tmp");
        uploadPath = path;
        return new FileOutputStream(upload);
    }

    @Override
    public void completeTransfer() throws IOException {
        if (upload == null)
            return;
        try {
            S3Object o = new S3Object(upload);
            o.setKey(key(uploadPath));
            service.putObject(bucket(uploadPath), o);
        } catch (ServiceException e) {
            throw failure("Upload of", uploadPath, e);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            upload.delete();
            upload = null;
        }
    }

    /** A directory loses its placeholder object, if it has one; a bucket stays. */
    @Override
    public void delete(String path, boolean directory) throws IOException {
        if (key(path).isEmpty())
            return;
        try {
            service.deleteObject(bucket(path), key(path) + (directory ? "/" : ""));
        } catch (ServiceException e) {
            throw failure("Delete of", path, e);
        }
    }

    /**
     * Moves the object, or every object under a directory's prefix, to the new key; buckets
     * keep their names.
     */
    @Override
    public void rename(String from, String to) throws IOException {
        String key = key(from);
        if (key.isEmpty() || key(to).isEmpty())
            throw new IOException("Cannot rename " + from + " to " + to + ": a bucket cannot be renamed");
        boolean found = false;
        try {
            for (StorageObject o : service.listObjects(bucket(from), key, null)) {
                String rest = o.getKey().substring(key.length());
                if (rest.isEmpty() || rest.startsWith("/")) {
                    service.moveObject(bucket(from), o.getKey(), bucket(to), new S3Object(key(to) + rest), false);
                    found = true;
                }
            }
        } catch (ServiceException e) {
            throw failure("Renaming", from + " to " + to, e);
        }
        if (!found)
            throw new IOException("Renaming " + from + " to " + to + " failed: there is no such file or directory");
    }

    /** Makes the bucket of the path in the location (a code of S3Locations). */
    void createBucket(String path, String location) throws IOException {
        if (bucket(path) == null || !key(path).isEmpty())
            throw new IOException(path + " is not a bucket at the root of " + site.getAddress());
        try {
            service.createBucket(bucket(path), location);
        } catch (ServiceException e) {
            throw failure("Creating the bucket", path, e);
        }
    }

    /** Makes a "dir/" placeholder object; a missing bucket is not made but reported. */
    @Override
    protected void mkdir(String path) throws IOException {
        if (key(path).isEmpty())
            throw new IOException("The bucket " + bucket(path) + " does not exist on " + site.getAddress());
        try {
            service.putObject(bucket(path), new S3Object(key(path) + "/"));
        } catch (ServiceException e) {
            throw failure("Creating the directory", path, e);
        }
    }

    /**
     * Keeps the date in the object's metadata (the object is copied onto itself), since S3 sets
     * the object's own date at upload.
     */
    @Override
    public void setLastModified(String path, Date date) throws IOException {
        StorageObject o = details(path);
        if (o == null || date == null)
            return;
        o.addMetadata(ORIGINAL_DATE, ServiceUtils.formatIso8601Date(date));
        try {
            service.copyObject(bucket(path), key(path), bucket(path), o, true);
        } catch (ServiceException e) {
            throw failure("Setting the date of", path, e);
        }
    }

    /** The object's ETag (the MD5 of an object uploaded in one part). */
    @Override
    public String getChecksum(String algorithm, RemoteFile file) throws IOException {
        StorageObject o = details(file.getPath());
        return o == null ? null : etag(o);
    }

    /**
     * The object's metadata. An object without a kept original date (one that another program
     * uploaded) has its upload date as original date.
     */
    @Override
    public FileMetadata getMetadata(String name) throws IOException {
        FileMetadata metadata = new FileMetadata(name);
        StorageObject o = details(name);
        if (o == null)
            return metadata;
        for (Map.Entry<String, Object> e : o.getMetadataMap().entrySet())
            metadata.put(e.getKey(), e.getValue());
        if (metadata.get(ORIGINAL_DATE) == null && o.getLastModifiedDate() != null)
            metadata.put(ORIGINAL_DATE, ServiceUtils.formatIso8601Date(o.getLastModifiedDate()));
        return metadata;
    }
}
