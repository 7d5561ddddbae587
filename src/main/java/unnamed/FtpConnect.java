/*
 * Opens and logs in one FTP or FTPS session for a site and maps the IOConnect calls onto commands
 * of the Apache Commons Net client. The constructor chooses the client from the site's protocol,
 * connects, logs in, protects the data channel for FTPS, and then sets passive mode and binary
 * type. Each later call sends one command and turns a negative reply into an IOException that
 * carries the server's reply text. A download or upload hands back a stream; the caller must close
 * it and then call completeTransfer to read the server's final reply.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Connection to an FTP site: plain FTP, FTPS/Implicit (TLS from the start), or FTPS/SSL and
 * FTPS/TLS (AUTH SSL or AUTH TLS on the plain port), with protected data connections. Server
 * certificates are checked by the CertificateHolder.
 */
final class FtpConnect extends IOConnect {
    private final FTPClient client;

    FtpConnect(FtpSite site) throws IOException {
        super(site);
        String protocol = site.getProtocol();
        if (protocol.startsWith("FTPS")) {
            // The first argument is SSL only for FTPS/SSL, and TLS otherwise. The second is true
            // only for FTPS/Implicit, where the socket starts in TLS; the other modes switch to
            // TLS after the plain connect.
            FTPSClient ftps = new FTPSClient("FTPS/SSL".equals(protocol) ? "SSL" : "TLS", "FTPS/Implicit".equals(protocol));
            // By default the client sends AUTH TLS, so FTPS/SSL needs AUTH SSL set explicitly.
            if ("FTPS/SSL".equals(protocol))
                ftps.setAuthValue("SSL");
            try {
                ftps.setTrustManager(new CertificateHolder().getTrustManager());
            } catch (GeneralSecurityException e) {
                throw new IOException("Cannot load the trusted certificates: " + e.getMessage(), e);
            }
            client = ftps;
        } else {
            client = new FTPClient();
        }
        // The connect timeout is 15 s and the socket read timeout is 60 s, so a silent server
        // fails the call and does not hang it.
        client.setConnectTimeout(15000);
        client.setDefaultTimeout(60000);
        try {
            client.connect(site.getHost(), site.getPort());
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
                throw new IOException("Connection refused by " + site.getAddress() + ": " + client.getReplyString().trim());
            // The account is sent only when the site has one, using the three-argument login that
            // issues ACCT.
            if (!(site.getAccount() == null ? client.login(site.getUsername(), site.getPassword())
                : client.login(site.getUsername(), site.getPassword(), site.getAccount())))
                throw new IOException("Login failed on " + site.getAddress() + ": " + client.getReplyString().trim());
            // PBSZ 0 followed by PROT P makes the data connections use TLS as well, not just the
            // control connection.
            if (client instanceof FTPSClient) {
                ((FTPSClient) client).execPBSZ(0);
                ((FTPSClient) client).execPROT("P");
            }
            // In passive mode the client opens each data connection. Binary type keeps file bytes
            // unchanged, with no line-ending conversion.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
        } catch (IOException e) {
            // Any failure after the socket opened disconnects it before the error is rethrown, so
            // a failed constructor leaves no open connection.
            close();
            throw e;
        }
    }

    private IOException failure(String what, String path) {
        // Uses the last reply the server sent, so it must be built right after the command that
        // failed.
        return new IOException(what + " " + path + " failed: " + client.getReplyString().trim());
    }

    private RemoteFile toEntry(String path, FTPFile f) {
        RemoteFile entry = new RemoteFile(site, path);
        // Directories get type 2 and everything else gets 1. A missing timestamp stays null rather
        // than becoming a date.
        entry.setDetails((short) (f.isDirectory() ? 2 : 1), f.getSize(),
            f.getTimestamp() == null ? null : f.getTimestamp().getTime(), null);
        return entry;
    }

    @Override
    protected void close() throws IOException {
        if (client.isConnected())
            client.disconnect();
    }

    @Override
    protected boolean isAlive() {
        try {
            // NOOP counts as alive only when the server answers with a positive reply. A broken
            // socket returns false, so the pool drops the connection.
            return client.sendNoOp();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public RemoteFile stat(String path) throws IOException {
        // Uses MLST; a null result means the path does not exist and gives null here rather than
        // an exception.
        FTPFile f = client.mlistFile(path);
        return f == null ? null : toEntry(path, f);
    }

    @Override
    public List<FileEntry> list(RemoteFile dir) throws IOException {
        FTPFile[] files = client.mlistDir(dir.getPath());
        // The reply code is checked separately from the array, so a failed listing cannot pass as
        // an empty folder.
        if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
            throw failure("Listing", dir.getPath());
        List<FileEntry> list = new ArrayList<FileEntry>();
        for (FTPFile f : files) {
            // The self and parent entries that MLSD may list are skipped, so each entry built is a
            // real child of the folder.
            if (!".".equals(f.getName()) && !"..".equals(f.getName()))
                list.add(toEntry(dir.getChild(f.getName()).getPath(), f));
        }
        return list;
    }

    @Override
    public InputStream retrieve(String path) throws IOException {
        // A null stream means the data connection or the command failed. After a successful call
        // the caller owes completeTransfer.
        InputStream in = client.retrieveFileStream(path);
        if (in == null)
            throw failure("Download of", path);
        return in;
    }

    @Override
    public OutputStream store(String path) throws IOException {
        OutputStream out = client.storeFileStream(path);
        if (out == null)
            throw failure("Upload of", path);
        return out;
    }

    @Override
    public void completeTransfer() throws IOException {
        // Reads the final reply of the pending RETR or STOR, so it must run after the stream is
        // closed and before the next command.
        if (!client.completePendingCommand())
            throw failure("Transfer of", "file");
    }

    @Override
    public void delete(String path, boolean directory) throws IOException {
        // Folders are removed with RMD and files with DELE.
        if (!(directory ? client.removeDirectory(path) : client.deleteFile(path)))
            throw failure("Delete of", path);
    }

    @Override
    public void rename(String from, String to) throws IOException {
        if (!client.rename(from, to))
            throw failure("Renaming", from + " to " + to);
    }

    @Override
    protected void mkdir(String path) throws IOException {
        if (!client.makeDirectory(path))
            throw failure("Creating the directory", path);
    }

    @Override
    public void setLastModified(String path, Date date) throws IOException {
        // MFMT expects a 14-digit timestamp from year to second, in UTC. The zone is set
        // explicitly so the local time zone does not shift the value.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        client.setModificationTime(path, f.format(date));
    }

    /** The server's checksum (the MD5 command), or null when it gives none. */
    @Override
    public String getChecksum(String algorithm, RemoteFile file) throws IOException {
        // The algorithm name is sent as the command itself. Only reply 251 counts; any other code
        // gives null.
        if (client.sendCommand(algorithm, file.getPath()) != 251)
            return null;
        String[] words = client.getReplyString().trim().split(" ");
        // The checksum is the last word of the reply; for example "251 a.txt 3f2a" gives "3f2a".
        return words[words.length - 1];
    }

    /** FTP keeps no metadata with a file. */
    @Override
    public FileMetadata getMetadata(String name) {
        return new FileMetadata(name);
    }
}
