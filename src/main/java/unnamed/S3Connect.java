package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Placeholder until the protocol is written.
 */
final class S3Connect extends IOConnect {
    S3Connect(FtpSite site) throws IOException {
        super(site);
        throw new IOException("Protocol " + site.getProtocol() + " is not supported for site " + site.getId());
    }

    @Override protected void close() { }
    @Override protected boolean isAlive() { return false; }
    @Override public RemoteFile stat(String path) { return null; }
    @Override public List<FileEntry> list(RemoteFile dir) { return null; }
    @Override public InputStream retrieve(String path) { return null; }
    @Override public OutputStream store(String path) { return null; }
    @Override public void completeTransfer() { }
    @Override public void delete(String path, boolean directory) { }
    @Override public void mkdirs(String path) { }
    @Override public void setLastModified(String path, Date date) { }
    @Override public String getChecksum(String algorithm, RemoteFile file) { return null; }
    @Override public FileMetadata getMetadata(String name) { return null; }
}
