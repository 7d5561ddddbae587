/*
 * Maps the connection's file operations onto WebDAV requests through the Sardine client, each path
 * becoming an encoded URL under a base built from the site's protocol, host and port. HTTP errors
 * become IOExceptions naming the action and path. Downloads stream from the server, while an
 * upload goes through a temp file: store() opens it and completeTransfer() sends it with one PUT,
 * so they must be called in that order.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpStatus;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

import com.github.sardine.DavResource;
import com.github.sardine.impl.SardineException;
import com.github.sardine.impl.SardineImpl;

/**
 * Connection to a WebDAV site over HTTP (WebDav) or HTTPS (WebDav/HTTPS), with basic
 * authentication. Collections are directories. Server certificates are checked by the
 * CertificateHolder.
 */
final class WebDavConnect extends IOConnect {
    private final SardineImpl sardine;
    /**
     * Scheme, host and port with no trailing slash; every request URL starts with it.
     */
    private final String base;
    /** The upload in progress: its path and the temp file that holds the written bytes. */
    private String uploadPath = null;
    /**
     * Both stay null except between store() and completeTransfer(), so a connection holds one
     * pending upload at a time.
     */
    private File uploadFile = null;

    WebDavConnect(FtpSite site) throws IOException {
        super(site);
        // Only the protocol name WebDav/HTTPS selects https; the port is always written out, even
        // when it is the scheme's default.
        base = (site.getProtocol().equals("WebDav/HTTPS") ? "https" : "http") + "://" + site.getHost() + ":"
            + site.getPort();
        final SSLContext ssl;
        try {
            ssl = SSLContext.getInstance("TLS");
            // With no key managers no client certificate is offered; server certificates go
            // through the holder's trust manager.
            ssl.init(null, new TrustManager[] { new CertificateHolder().getTrustManager() }, null);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load the trusted certificates: " + e.getMessage(), e);
        }
        // SardineImpl's constructor calls the factory, before a subclass field is set: ssl is captured
        sardine = new SardineImpl(site.getUsername(), site.getPassword()) {
            @Override
            protected ConnectionSocketFactory createDefaultSecureSocketFactory() {
                return new SSLConnectionSocketFactory(ssl);
            }
        };
        // Sends the credentials with the first request to the base instead of waiting for a 401
        // challenge.
        sardine.enablePreemptiveAuthentication(base);
    }

    /** The URL of a path, each name URL-encoded; a collection's ends with "/". */
    private String url(String path, boolean directory) {
        StringBuilder url = new StringBuilder(base);
        for (String name : path.split("/")) {
            if (!name.isEmpty())
                url.append('/').append(URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        // A path with no names, such as /, yields the base plus a slash whatever the directory
        // flag says.
        return directory || url.length() == base.length() ? url + "/" : url.toString();
    }

    private IOException failure(String what, String path, IOException e) {
        // Errors without an HTTP status, such as network failures, pass through unchanged.
        if (!(e instanceof SardineException))
            return e;
        SardineException s = (SardineException) e;
        String phrase = s.getResponsePhrase();
        if (phrase == null || phrase.isEmpty())
            phrase = EnglishReasonPhraseCatalog.INSTANCE.getReason(s.getStatusCode(), null);
        String reply = s.getStatusCode() + " " + phrase;
        // A 401 is reported as a login failure on the site rather than as a failure of the path.
        if (s.getStatusCode() == HttpStatus.SC_UNAUTHORIZED)
            return new IOException("Login failed on " + site.getAddress() + ": " + reply, e);
        return new IOException(what + " " + path + " failed: " + reply, e);
    }

    private RemoteFile toEntry(String path, DavResource r) {
        RemoteFile entry = new RemoteFile(site, path);
        // An unknown (negative) content length becomes 0, as does every directory's size; kind 2
        // marks a directory and 1 a file.
        long size = r.isDirectory() || r.getContentLength() < 0 ? 0 : r.getContentLength();
        entry.setDetails((short) (r.isDirectory() ? 2 : 1), size, r.getModified(), null);
        return entry;
    }

    @Override
    protected void close() throws IOException {
        sardine.shutdown();
    }

    /** HTTP connects again for each request, so a connection stays usable. */
    @Override
    protected boolean isAlive() {
        return true;
    }

    @Override
    public RemoteFile stat(String path) throws IOException {
        try {
            // Depth 0 asks for the resource alone; an empty answer is also treated as not found.
            List<DavResource> found = sardine.list(url(path, false), 0);
            return found.isEmpty() ? null : toEntry(path, found.get(0));
        } catch (SardineException e) {
            // A missing path is not an error: null tells the caller nothing is there. Only Sardine
            // errors are caught, so other IOExceptions propagate unchanged.
            if (e.getStatusCode() == HttpStatus.SC_NOT_FOUND)
                return null;
            throw failure("Reading", path, e);
        }
    }

    @Override
    public List<FileEntry> list(RemoteFile dir) throws IOException {
        List<DavResource> found;
        try {
            // Depth 1 returns the collection itself along with its direct children.
            found = sardine.list(url(dir.getPath(), true), 1);
        } catch (IOException e) {
            throw failure("Listing", dir.getPath(), e);
        }
        // The root's own entry comes back as /, which the slash stripping below turns into an
        // empty string matching this.
        String self = dir.getPath().equals("/") ? "" : dir.getPath();
        List<FileEntry> list = new ArrayList<FileEntry>();
        for (DavResource r : found) {
            String p = r.getPath();
            // Skips the collection's own entry: for dir /docs, the server's /docs/ loses its slash
            // and equals self, while /docs/a.txt is kept; child paths are built from the directory
            // and the name.
            if (!(p.endsWith("/") ? p.substring(0, p.length() - 1) : p).equals(self))
                list.add(toEntry(dir.getChild(r.getName()).getPath(), r));
        }
        return list;
    }

    @Override
    public InputStream retrieve(String path) throws IOException {
        try {
            return sardine.get(url(path, false));
        } catch (IOException e) {
            throw failure("Download of", path, e);
        }
    }

    /** Writes to a temp file, which completeTransfer() uploads. */
    @Override
    public OutputStream store(String path) throws IOException {
        // The caller writes and closes this stream before calling completeTransfer(), which sends
        // the file and deletes it.
        uploadFile = File.createTempFile("webdav", ".part");
        uploadPath = path;
        return new FileOutputStream(uploadFile);
    }

    @Override
    public void completeTransfer() throws IOException {
        // Without a pending store() there is nothing to send, so the call does nothing.
        if (uploadFile == null)
            return;
        try {
            sardine.put(url(uploadPath, false), uploadFile, null);
        } catch (IOException e) {
            throw failure("Upload of", uploadPath, e);
        } finally {
            // Runs whether or not the PUT succeeded, so a failed upload leaves no temp file and
            // needs a new store().
            uploadFile.delete();
            uploadFile = null;
            uploadPath = null;
        }
    }

    @Override
    public void delete(String path, boolean directory) throws IOException {
        try {
            // The directory flag adds the trailing slash of a collection URL.
            sardine.delete(url(path, directory));
        } catch (IOException e) {
            throw failure("Delete of", path, e);
        }
    }

    @Override
    public void rename(String from, String to) throws IOException {
        try {
            // Both ends are built as non-collection URLs, so a directory is moved by its path
            // without a trailing slash.
            sardine.move(url(from, false), url(to, false));
        } catch (IOException e) {
            throw failure("Renaming", from + " to " + to, e);
        }
    }

    @Override
    protected void mkdir(String path) throws IOException {
        try {
            sardine.createDirectory(url(path, true));
        } catch (IOException e) {
            throw failure("Creating the directory", path, e);
        }
    }

    /** Ignored: WebDAV servers keep their own date and let no client set it. */
    @Override
    public void setLastModified(String path, Date date) {
    }

    /** WebDAV computes no checksum: the file is downloaded and hashed. */
    @Override
    public String getChecksum(String algorithm, RemoteFile file) throws IOException {
        return digest(file.getPath());
    }

    /** WebDAV keeps no metadata with a file. */
    @Override
    public FileMetadata getMetadata(String name) {
        return new FileMetadata(name);
    }
}
