package unnamed;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * A file or directory on a stored site. Its type is 0 while unknown, 1 for a file and 2 for a
 * directory. Every operation goes through a pooled IOConnect to the site.
 */
public class RemoteFile extends FileEntry {
    private final FtpSite site;
    private final String path;
    private short type = 0;
    private long size = 0L;
    private Date lastModified = null;
    private String localName = null;
    private String storedChecksum = null;

    public RemoteFile(FtpSite site, String path) {
        this.site = site;
        this.path = path.startsWith("/") ? path : "/" + path;
        this.connected = true;
    }

    public static RemoteFile create(FtpSite site, String path) {
        return new RemoteFile(site, path);
    }

    public final void setType(short type) {
        this.type = type;
    }

    public final short getEntryType() {
        return type;
    }

    /** Sets what a listing tells of the entry. */
    public final void setDetails(short type, long size, Date lastModified, String checksum) {
        this.type = type;
        this.size = size;
        this.lastModified = lastModified;
        this.storedChecksum = checksum;
    }

    public final void setLocalName(String name) {
        localName = name;
    }

    public final String getLocalName() {
        return localName;
    }

    @Override
    public boolean hasLocalName() {
        return true;
    }

    /** Checksum the site keeps for the object, or null. */
    public final String getStoredChecksum() {
        return storedChecksum;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public FtpSite getSite() {
        return site;
    }

    @Override
    public boolean isDirectory() {
        return type == 2;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void setLastModified(Date date) throws IOException {
        IOConnect c = IOConnect.acquire(this, null);
        try {
            c.setLastModified(path, date);
            lastModified = date;
        } finally {
            c.release();
        }
    }

    /** Asks the site whether the entry exists, and of what type it is. */
    @Override
    public boolean isAvailable() {
        try {
            IOConnect c = IOConnect.acquire(this, null);
            try {
                RemoteFile found = c.stat(path);
                if (found != null)
                    setDetails(found.type, found.size, found.lastModified, found.storedChecksum);
                return found != null;
            } finally {
                c.release();
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean createFile() throws IOException {
        getOutputStream().close();
        return true;
    }

    @Override
    public void delete() throws TransferException {
        try {
            if (isDirectory()) {
                for (FileEntry child : listFiles())
                    child.delete();
            }
            IOConnect c = IOConnect.acquire(this, null);
            try {
                c.delete(path, isDirectory());
            } finally {
                c.release();
            }
        } catch (IOException e) {
            throw new TransferException("Cannot delete " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean mkdirs() throws IOException {
        IOConnect c = IOConnect.acquire(this, null);
        try {
            c.mkdirs(path);
            type = 2;
            return true;
        } finally {
            c.release();
        }
    }

    @Override
    public List<FileEntry> listFiles() throws IOException {
        IOConnect c = IOConnect.acquire(this, null);
        try {
            return c.list(this);
        } finally {
            c.release();
        }
    }

    /** The connection stays taken until the stream is closed. */
    @Override
    public InputStream getInputStream() throws IOException {
        final IOConnect c = IOConnect.acquire(this, null);
        try {
            return new FilterInputStream(c.retrieve(path)) {
                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        c.completeTransfer();
                    } finally {
                        c.release();
                    }
                }
            };
        } catch (IOException e) {
            c.release();
            throw e;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        final IOConnect c = IOConnect.acquire(this, null);
        try {
            return new FilterOutputStream(c.store(path)) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    try {
                        super.close();
                        c.completeTransfer();
                    } finally {
                        c.release();
                    }
                }
            };
        } catch (IOException e) {
            c.release();
            throw e;
        }
    }

    @Override
    public FileEntry getChild(String name) {
        return new RemoteFile(site, path.endsWith("/") ? path + name : path + "/" + name);
    }
}
