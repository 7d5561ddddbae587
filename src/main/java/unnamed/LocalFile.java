/*
 * Wraps a java.io.File, held as an absolute path, and answers size, dates, links and listings
 * straight from the disk. Paths are reported with forward slashes. Children and listed entries are
 * new LocalFile objects, so the tree is walked only as it is asked for. Delete recurses through
 * listFiles, and opening a stream for writing creates missing parent folders first.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A file or directory on the local disk.
 */
public final class LocalFile extends FileEntry {
    private final File file;

    @Override
    public File getFile() {
        return file;
    }

    public LocalFile(File file) {
        // Made absolute once, so getPath and getChild do not change with the working directory.
        this.file = file.getAbsoluteFile();
    }

    @Override
    public String getPath() {
        // For example, C:\data\a.txt becomes C:/data/a.txt; where the separator is already '/',
        // the path is unchanged.
        return file.getPath().replace(File.separatorChar, '/');
    }

    @Override
    public Endpoint getSite() {
        return LocalComputer.getInstance();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public long getSize() {
        return file.isFile() ? file.length() : 0L;
    }

    @Override
    public Date getLastModified() {
        return new Date(file.lastModified());
    }

    @Override
    public void setLastModified(Date date) {
        file.setLastModified(date.getTime());
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isLink() {
        return Files.isSymbolicLink(file.toPath());
    }

    @Override
    public boolean createFile() throws IOException {
        return file.createNewFile();
    }

    @Override
    public void delete() throws TransferException {
        try {
            // A symbolic link to a folder is not followed, so only the link goes and its target's
            // contents stay. Children are removed first, since a folder must be empty before it
            // can be deleted.
            if (file.isDirectory() && !isLink()) {
                for (FileEntry child : listFiles())
                    child.delete();
            }
            Files.deleteIfExists(file.toPath());
        } catch (IOException e) {
            throw new TransferException("Cannot delete " + getPath() + ": " + e.getMessage(), e);
        }
    }

    @Override
    public boolean mkdirs() {
        // Also true when the folder already existed, for which mkdirs alone returns false.
        return file.mkdirs() || file.isDirectory();
    }

    @Override
    public List<FileEntry> listFiles() throws IOException {
        File[] files = file.listFiles();
        // File.listFiles gives null for a non-folder or on an I/O error; raising here makes delete
        // fail rather than skip the contents.
        if (files == null)
            throw new IOException("Cannot list " + getPath());
        List<FileEntry> list = new ArrayList<FileEntry>();
        for (File f : files)
            list.add(new LocalFile(f));
        return list;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        File parent = file.getParentFile();
        if (parent != null)
            parent.mkdirs();
        return new FileOutputStream(file);
    }

    @Override
    public FileEntry getChild(String name) {
        return new LocalFile(new File(file, name));
    }
}
