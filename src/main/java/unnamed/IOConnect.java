package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A logged-in connection to a site, kept in a pool per site between uses. Each protocol
 * supplies a subclass; paths are absolute, with "/" between names.
 */
public abstract class IOConnect {
    private static final Map<FtpSite, List<IOConnect>> idle = new HashMap<FtpSite, List<IOConnect>>();

    protected final FtpSite site;
    private final List<ErrorListener> errorListeners = new ArrayList<ErrorListener>();
    private LogTarget logTarget = null;

    protected IOConnect(FtpSite site) {
        this.site = site;
    }

    /**
     * Takes an idle connection to the file's site, or opens a new one.
     */
    public static IOConnect acquire(RemoteFile file, ErrorListener listener) throws IOException {
        FtpSite site = file.getSite();
        IOConnect connect = null;
        while (connect == null) {
            synchronized (idle) {
                List<IOConnect> list = idle.get(site);
                if (list == null || list.isEmpty())
                    break;
                connect = list.remove(list.size() - 1);
            }
            if (!connect.isAlive()) {
                discard(connect, true);
                connect = null;
            }
        }
        if (connect == null)
            connect = open(site);
        if (listener != null)
            connect.addErrorListener(listener);
        return connect;
    }

    private static IOConnect open(FtpSite site) throws IOException {
        String protocol = site.getProtocol();
        if (protocol.startsWith("FTP"))
            return new FtpConnect(site);
        if (protocol.equals("SFTP/SSH"))
            return new SftpConnect(site);
        if (protocol.startsWith("WebDav"))
            return new WebDavConnect(site);
        if (protocol.startsWith("S3"))
            return new S3Connect(site);
        throw new IOException("Protocol " + site.getProtocol() + " is not supported for site " + site.getId());
    }

    /** Gives the connection back to the pool. */
    public void release() {
        errorListeners.clear();
        logTarget = null;
        synchronized (idle) {
            List<IOConnect> list = idle.get(site);
            if (list == null)
                idle.put(site, list = new ArrayList<IOConnect>());
            if (!list.contains(this))
                list.add(this);
        }
    }

    /** Drops a broken connection from the pool and closes it. */
    public static void discard(IOConnect connect, boolean quiet) {
        synchronized (idle) {
            List<IOConnect> list = idle.get(connect.site);
            if (list != null)
                list.remove(connect);
        }
        try {
            connect.close();
        } catch (IOException e) {
            if (!quiet)
                connect.reportError("Cannot close the connection to " + connect.site.getId() + ": " + e.getMessage());
        }
    }

    /** Closes the idle connections to the site. */
    public static void closeIdle(FtpSite site) {
        List<IOConnect> list;
        synchronized (idle) {
            list = idle.remove(site);
        }
        for (IOConnect c : list == null ? new ArrayList<IOConnect>() : list)
            discard(c, true);
    }

    public void addErrorListener(ErrorListener l) {
        errorListeners.add(l);
    }

    public void removeErrorListener(ErrorListener l) {
        errorListeners.remove(l);
    }

    public void setLogTarget(LogTarget target) {
        logTarget = target;
    }

    protected void reportError(String message) {
        for (ErrorListener l : new ArrayList<ErrorListener>(errorListeners))
            l.showError(message);
        if (logTarget != null)
            logTarget.logInfo(message);
    }

    protected abstract void close() throws IOException;

    /** Whether an idle connection still answers. */
    protected abstract boolean isAlive();

    /** The entry at the path, or null when there is none. */
    public abstract RemoteFile stat(String path) throws IOException;

    public abstract List<FileEntry> list(RemoteFile dir) throws IOException;

    public abstract InputStream retrieve(String path) throws IOException;

    /** Writes a file whose parent directory exists (RemoteFile makes it first). */
    public abstract OutputStream store(String path) throws IOException;

    /** Ends the transfer whose stream was just closed. */
    public abstract void completeTransfer() throws IOException;

    public abstract void delete(String path, boolean directory) throws IOException;

    /** Renames a file or directory to a path that is free. */
    public abstract void rename(String from, String to) throws IOException;

    /** Creates the directory and its missing parents. */
    public void mkdirs(String path) throws IOException {
        if (stat(path) != null)
            return;
        int slash = path.lastIndexOf('/');
        if (slash > 0)
            mkdirs(path.substring(0, slash));
        mkdir(path);
    }

    /** Creates one directory whose parent exists. */
    protected abstract void mkdir(String path) throws IOException;

    public abstract void setLastModified(String path, Date date) throws IOException;

    /**
     * MD5 of a file read through this connection, for sites that compute no checksum.
     */
    protected String digest(String path) throws IOException {
        try (InputStream in = retrieve(path)) {
            return TextCodec.toHex(TextCodec.digest(in, null));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        } finally {
            completeTransfer();
        }
    }

    /** Checksum from the site, or null when it offers none. */
    public abstract String getChecksum(String algorithm, RemoteFile file) throws IOException;

    public abstract FileMetadata getMetadata(String name) throws IOException;
}
