package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * A file or directory, on the local disk (LocalFile) or on a site (RemoteFile). Paths use "/"
 * between names.
 */
public abstract class FileEntry {
    /** True for entries reached through a connection to a site. */
    public boolean connected = false;

    public static FileEntry fromFile(File file) {
        return new LocalFile(file);
    }

    public static FileEntry fromPath(String path) {
        return fromFile(new File(path));
    }

    public abstract String getPath();

    /** The site the entry is on; the local computer for local files. */
    public abstract Endpoint getSite();

    public abstract boolean isDirectory();

    /** Size in bytes, 0 for a directory or a missing file. */
    public abstract long getSize();

    public abstract Date getLastModified();

    /** Keeps the source's date on a copy; an entry that cannot store dates ignores it. */
    public abstract void setLastModified(Date date) throws IOException;

    /** True when the entry exists; a site that cannot be reached throws. */
    public abstract boolean exists() throws IOException;

    /** True when the entry exists and can be reached. */
    public final boolean isAvailable() {
        try {
            return exists();
        } catch (IOException e) {
            return false;
        }
    }

    public abstract boolean createFile() throws IOException;

    /** Deletes the entry, a directory with everything in it. */
    public abstract void delete() throws TransferException;

    public abstract boolean mkdirs() throws IOException;

    public abstract List<FileEntry> listFiles() throws IOException;

    /** The local files in this directory that the filter accepts; none when it cannot be listed. */
    public FileEntry[] listFiles(FilenameFilter filter) {
        return Stream.of(Objects.requireNonNullElse(getFile().listFiles(filter), new File[0])).map(FileEntry::fromFile)
            .toArray(FileEntry[]::new);
    }

    public abstract InputStream getInputStream() throws IOException;

    /** Writes the file from the start, creating its parent directories. */
    public abstract OutputStream getOutputStream() throws IOException;

    /** The entry of the given name inside this directory. */
    public abstract FileEntry getChild(String name);

    /**
     * The entry that a file or folder sent into this directory takes: its own name, with ".aes"
     * added to a file sent to a site whose files are encrypted.
     */
    public final FileEntry getChildFor(FileEntry source) {
        String name = source.getName();
        return getChild(isEncrypted() && !source.isDirectory() && !name.endsWith(".aes") ? name + ".aes" : name);
    }

    public String getName() {
        String path = getPath();
        while (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The directory a scan of this entry starts from: the entry itself. */
    public String getBasePath() {
        return getPath();
    }

    public boolean isRemote() {
        return connected;
    }

    public final boolean isLocal() {
        return !isRemote();
    }

    /** True when the entry is on a site whose files are encrypted locally before upload. */
    public final boolean isEncrypted() {
        return getSite() instanceof FtpSite && ((FtpSite) getSite()).isLocalEncryption();
    }

    public final long getLength() {
        return getSize();
    }

    public boolean isLink() {
        return false;
    }

    public final boolean isFile() {
        return !isDirectory();
    }

    /** What the panes show of the entry: the entry itself. */
    public FileEntry getInfo() {
        return this;
    }

    /** The file on the local disk, or null for an entry on a site. */
    public File getFile() {
        return null;
    }

    /** The folder holding the local entry, or null for a root or an entry on a site. */
    public FileEntry getParent() {
        File parent = getFile() == null ? null : getFile().getParentFile();
        return parent == null ? null : fromFile(parent);
    }

    public boolean isArchive() {
        return false;
    }

    public boolean hasLocalName() {
        return false;
    }

    @Override
    public String toString() {
        return getPath();
    }
}
