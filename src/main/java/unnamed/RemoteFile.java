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
        String p = path.startsWith("/") ? path : "/" + path;
        this.path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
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

    /**
     * The entry that a name or path typed in the remote pane stands for: an absolute path, or one
     * relative to the base, with "." and ".." resolved; null when it goes above the root.
     */
    public static RemoteFile resolve(RemoteFile base, String name) {
        java.util.LinkedList<String> names = new java.util.LinkedList<String>();
        for (String n : ((name.startsWith("/") ? "" : base.path) + "/" + name.trim()).split("/")) {
            if (n.equals("..")) {
                if (names.pollLast() == null)
                    return null;
            } else if (!n.isEmpty() && !n.equals("."))
                names.add(n);
        }
        RemoteFile file = new RemoteFile(base.site, "/" + String.join("/", names));
        file.type = 2;
        return file;
    }

    public static RemoteFile createChild(RemoteFile parent, String name) {
        return (RemoteFile) parent.getChild(name.trim());
    }

    /** The folder holding the entry, null at the root. */
    public RemoteFile getParentFile() {
        if (path.equals("/"))
            return null;
        RemoteFile parent = new RemoteFile(site, path.substring(0, Math.max(1, path.lastIndexOf('/'))));
        parent.type = 2;
        return parent;
    }

    public String getAbsolutePath() {
        return path;
    }

    public String getRootPath() {
        return "/";
    }

    /** Listings give no link entries, so no entry has a link target. */
    public String getLinkTarget() {
        return null;
    }

    public boolean isDirectoryLink() {
        return false;
    }

    public boolean isWritable() {
        return true;
    }

    @Override
    public RemoteFile getInfo() {
        return this;
    }

    /** A site folder has no local folder mapped to it. */
    public String getLocalPath() {
        return "";
    }

    public boolean isS3Storage() {
        return site.getProtocol().startsWith("S3");
    }

    /** The panes keep no history, so the folder gone to from this one is not kept. */
    public void setLastDirectory(RemoteFile dir) {
    }

    /** Entries of the same site share their connections. */
    public Object getConnectionKey() {
        return site;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteFile && ((RemoteFile) o).site == site && ((RemoteFile) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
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
    public void setLastModified(final Date date) throws IOException {
        withConnection(c -> {
            c.setLastModified(path, date);
            return lastModified = date;
        });
    }

    /** Asks the site whether the entry exists, and of what type it is. */
    @Override
    public boolean exists() throws IOException {
        RemoteFile found = withConnection(c -> c.stat(path));
        if (found != null)
            setDetails(found.type, found.size, found.lastModified, found.storedChecksum);
        return found != null;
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
            withConnection(c -> {
                c.delete(path, isDirectory());
                return null;
            });
        } catch (IOException e) {
            throw new TransferException("Cannot delete " + path + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean mkdirs() throws IOException {
        withConnection(c -> {
            c.mkdirs(path);
            return null;
        });
        type = 2;
        return true;
    }

    /** Renames the entry within its folder; the renamed entry keeps type, size and date. */
    public RemoteFile renameTo(String newName) throws IOException {
        if (newName.isEmpty() || newName.indexOf('/') >= 0)
            throw new IOException("Cannot rename " + path + ": \"" + newName + "\" is not a valid name");
        final RemoteFile target = new RemoteFile(site, path.substring(0, path.lastIndexOf('/') + 1) + newName);
        if (target.exists())
            throw new IOException("Cannot rename " + path + ": " + target.path + " already exists");
        withConnection(c -> {
            c.rename(path, target.path);
            return null;
        });
        target.setDetails(type, size, lastModified, storedChecksum);
        return target;
    }

    /** Makes this entry, a name at the root of an S3 site, as a bucket in the location code. */
    public void createBucket(final String location) throws IOException {
        if (!site.getProtocol().startsWith("S3"))
            throw new IOException("Cannot create the bucket " + path + ": " + site.getId() + " is not an S3 site");
        withConnection(c -> {
            ((S3Connect) c).createBucket(path, location);
            return null;
        });
        type = 2;
    }

    @Override
    public List<FileEntry> listFiles() throws IOException {
        return withConnection(c -> c.list(this));
    }

    /** Work on a pooled connection; one that failed is dropped rather than reused. */
    private <T> T withConnection(Work<T> work) throws IOException {
        IOConnect c = IOConnect.acquire(this, null);
        try {
            T result = work.run(c);
            c.release();
            return result;
        } catch (IOException | RuntimeException e) {
            IOConnect.discard(c, true);
            throw e;
        }
    }

    private interface Work<T> {
        T run(IOConnect c) throws IOException;
    }

    /** The connection stays taken until the stream is closed. */
    @Override
    public InputStream getInputStream() throws IOException {
        final IOConnect c = IOConnect.acquire(this, null);
        try {
            return new FilterInputStream(c.retrieve(path)) {
                @Override
                public void close() throws IOException {
                    finish(c, x -> {
                        super.close();
                        return null;
                    });
                }
            };
        } catch (IOException | RuntimeException e) {
            IOConnect.discard(c, true);
            throw e;
        }
    }

    /** Makes the missing parent directories first; the size counts the bytes written. */
    @Override
    public OutputStream getOutputStream() throws IOException {
        final IOConnect c = IOConnect.acquire(this, null);
        try {
            int slash = path.lastIndexOf('/');
            if (slash > 0)
                c.mkdirs(path.substring(0, slash));
            size = 0L;
            return new FilterOutputStream(c.store(path)) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    size += len;
                }

                @Override
                public void close() throws IOException {
                    finish(c, x -> {
                        super.close();
                        return null;
                    });
                }
            };
        } catch (IOException | RuntimeException e) {
            IOConnect.discard(c, true);
            throw e;
        }
    }

    /** Closes a transfer stream and ends the transfer on its connection. */
    private static void finish(IOConnect c, Work<Void> close) throws IOException {
        try {
            close.run(c);
            c.completeTransfer();
            c.release();
        } catch (IOException | RuntimeException e) {
            IOConnect.discard(c, true);
            throw e;
        }
    }

    @Override
    public FileEntry getChild(String name) {
        return new RemoteFile(site, path.endsWith("/") ? path + name : path + "/" + name);
    }
}
