package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

/**
 * Connection to an SFTP site (JSch): one SSH session with one SFTP channel, logged in with the
 * site's password. Host keys are kept in known_hosts of the config home: a new host is
 * remembered, a host whose key changed is refused.
 */
final class SftpConnect extends IOConnect {
    private final Session session;
    private ChannelSftp channel;

    SftpConnect(FtpSite site) throws IOException {
        super(site);
        JSch jsch = new JSch();
        try {
            File knownHosts = new File(AppDirs.getConfigHome(), "known_hosts");
            // JSch saves new hosts only into a file that exists
            knownHosts.getParentFile().mkdirs();
            knownHosts.createNewFile();
            jsch.setKnownHosts(knownHosts.getPath());
            session = jsch.getSession(site.getUsername(), site.getHost(), site.getPort());
        } catch (JSchException e) {
            throw new IOException("Cannot read the known hosts: " + e.getMessage(), e);
        }
        session.setPassword(site.getPassword());
        // JSch has no "accept-new": "ask" with answers that take a new host and refuse a changed key
        session.setConfig("StrictHostKeyChecking", "ask");
        session.setUserInfo(new HostKeyAnswers());
        session.setConfig("PreferredAuthentications", "password");
        // pooled connections stay open to the end: their reader thread must not hold the program
        session.setDaemonThread(true);
        try {
            session.connect(15000);
            session.setTimeout(60000);
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect(15000);
        } catch (JSchException e) {
            close();
            if (e.getMessage().startsWith("Auth"))
                throw new IOException("Login failed on " + site.getAddress() + ": the server refused user "
                    + site.getUsername() + " with this password", e);
            throw new IOException("Cannot connect to " + site.getAddress() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Answers JSch's questions without a user: yes to remembering a host seen for the first time,
     * no to anything else (a changed host key ends the login with JSch's message).
     */
    private static final class HostKeyAnswers implements UserInfo {
        @Override public boolean promptYesNo(String message) { return message.startsWith("The authenticity of host"); }
        @Override public String getPassphrase() { return null; }
        @Override public String getPassword() { return null; }
        @Override public boolean promptPassword(String message) { return false; }
        @Override public boolean promptPassphrase(String message) { return false; }
        @Override public void showMessage(String message) { }
    }

    /** JSch expands * and ? in paths: escape them so that a path names one file. */
    private static String quote(String path) {
        return path.replaceAll("[*?\\\\]", "\\\\$0");
    }

    private static IOException failure(String what, String path, SftpException e) {
        return new IOException(what + " " + path + " failed: " + e.getMessage(), e);
    }

    private RemoteFile toEntry(String path, SftpATTRS a) {
        RemoteFile entry = new RemoteFile(site, path);
        entry.setDetails((short) (a.isDir() ? 2 : 1), a.getSize(), new Date(a.getMTime() * 1000L), null);
        return entry;
    }

    @Override
    protected void close() throws IOException {
        if (channel != null)
            channel.disconnect();
        session.disconnect();
    }

    @Override
    protected boolean isAlive() {
        try {
            channel.realpath(".");
            return true;
        } catch (SftpException | RuntimeException e) {
            return false;
        }
    }

    /** The entry at the path; a link is followed, a broken link is given as itself. */
    @Override
    public RemoteFile stat(String path) throws IOException {
        try {
            return toEntry(path, channel.stat(quote(path)));
        } catch (SftpException e) {
            if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE)
                throw failure("Reading", path, e);
        }
        try {
            return toEntry(path, channel.lstat(quote(path)));
        } catch (SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE)
                return null;
            throw failure("Reading", path, e);
        }
    }

    @Override
    public List<FileEntry> list(RemoteFile dir) throws IOException {
        List<FileEntry> list = new ArrayList<FileEntry>();
        try {
            for (ChannelSftp.LsEntry e : channel.ls(quote(dir.getPath()))) {
                if (".".equals(e.getFilename()) || "..".equals(e.getFilename()))
                    continue;
                String path = dir.getChild(e.getFilename()).getPath();
                list.add(e.getAttrs().isLink() ? stat(path) : toEntry(path, e.getAttrs()));
            }
        } catch (SftpException e) {
            throw failure("Listing", dir.getPath(), e);
        }
        return list;
    }

    @Override
    public InputStream retrieve(String path) throws IOException {
        try {
            return channel.get(quote(path));
        } catch (SftpException e) {
            throw failure("Download of", path, e);
        }
    }

    @Override
    public OutputStream store(String path) throws IOException {
        try {
            return channel.put(quote(path));
        } catch (SftpException e) {
            throw failure("Upload of", path, e);
        }
    }

    /** The SFTP streams end the transfer when they are closed. */
    @Override
    public void completeTransfer() {
    }

    @Override
    public void delete(String path, boolean directory) throws IOException {
        try {
            if (directory)
                channel.rmdir(quote(path));
            else
                channel.rm(quote(path));
        } catch (SftpException e) {
            throw failure("Delete of", path, e);
        }
    }

    @Override
    public void rename(String from, String to) throws IOException {
        try {
            channel.rename(quote(from), quote(to));
        } catch (SftpException e) {
            throw failure("Renaming", from + " to " + to, e);
        }
    }

    @Override
    protected void mkdir(String path) throws IOException {
        try {
            channel.mkdir(quote(path));
        } catch (SftpException e) {
            throw failure("Creating the directory", path, e);
        }
    }

    /** SFTP keeps dates in whole seconds. */
    @Override
    public void setLastModified(String path, Date date) throws IOException {
        try {
            channel.setMtime(quote(path), (int) (date.getTime() / 1000));
        } catch (SftpException e) {
            throw failure("Setting the date of", path, e);
        }
    }

    /** SFTP computes no checksum: the file is read and hashed here. */
    @Override
    public String getChecksum(String algorithm, RemoteFile file) throws IOException {
        return digest(file.getPath());
    }

    /** SFTP keeps no metadata with a file. */
    @Override
    public FileMetadata getMetadata(String name) {
        return new FileMetadata(name);
    }
}
