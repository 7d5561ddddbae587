package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * A saved queue: UTF-8 text, one line per item, seven fields separated by tabs:
 * status, source site id, source path, target site id, target path (both empty when the item
 * has no target), transferred bytes, and the item's option string (QueueItem.toOptionString).
 * The local disk is the site id "MyComputer". The live queue's own file is
 * "&lt;instance id&gt;.queue" in the config home.
 * <p>
 * Crashed queues: while it runs, an instance holds a lock on "&lt;instance id&gt;.lock" in the
 * config home, taken with its own queue file. At that start, every other instance's ".queue" file
 * whose lock no running program holds was left by a crash (a normal close deletes the file) and
 * is renamed "&lt;instance id&gt;.crashed".
 */
public class QueueFile {
    private static Log log = LogFactory.getLog(QueueFile.class);

    /** Extension of a queue file, without the dot. */
    public static final String queueExtension = "queue";

    /** The config home this instance has locked, and the lock, kept while the program runs. */
    private static File lockedHome = null;
    private static FileLock instanceLock = null;

    private final File file;
    private List<QueueItem> items = new ArrayList<QueueItem>();

    /**
     * The queue file of this instance; the first one in a config home locks the instance there and
     * marks the crashed queues.
     */
    public QueueFile() {
        this(new File(AppDirs.getConfigHome(), TaskQueue.getInstanceId() + "." + queueExtension));
        synchronized (QueueFile.class) {
            if (AppDirs.getConfigHome().equals(lockedHome))
                return;
            lockedHome = AppDirs.getConfigHome();
            File lock = new File(lockedHome, TaskQueue.getInstanceId() + ".lock");
            lock.deleteOnExit();
            try {
                lockedHome.mkdirs();
                instanceLock = FileChannel.open(lock.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE)
                    .tryLock();
            } catch (IOException e) {
                log.error("Cannot lock " + lock + ": " + e, e);
            }
            markCrashed();
        }
    }

    /** Renames the queue files of the config home that no running instance holds to crashed queues. */
    private static void markCrashed() {
        String own = String.valueOf(TaskQueue.getInstanceId());
        File[] files = AppDirs.getConfigHome().listFiles(
            (dir, name) -> name.endsWith("." + queueExtension) && !name.startsWith(own));
        for (File f : files == null ? new File[0] : files) {
            String id = NameCodec.decode(f.getName());
            File lock = new File(f.getParentFile(), id + ".lock");
            try (FileChannel channel = FileChannel.open(lock.toPath(), StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE)) {
                if (channel.tryLock() == null)
                    continue;
                f.renameTo(new File(f.getParentFile(), id + "." + QueueRestorer.crashedExtension));
                lock.delete();
            } catch (OverlappingFileLockException e) {
                // held by this program
            } catch (IOException e) {
                log.error("Cannot check " + lock + ": " + e, e);
            }
        }
    }

    private QueueFile(File file) {
        this.file = file;
    }

    /**
     * Reads a queue file. An item of an unknown site is skipped; an item that was processing
     * comes back queued. A missing or unreadable file is reported and gives no items.
     */
    public static QueueFile load(String path) {
        QueueFile qf = new QueueFile(new File(path));
        try {
            for (String line : Files.readAllLines(qf.file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", 7);
                FileEntry source = entry(f[1], f[2]);
                FileEntry target = entry(f[3], f[4]);
                if (source == null || target == null && !f[3].isEmpty()) {
                    log.warn("Skipped a queue item of an unknown site: " + line);
                    continue;
                }
                short status = Short.parseShort(f[0]);
                qf.items.add(QueueItem.create(status == 1 ? (short) 2 : status, source, target, Long.parseLong(f[5]), f[6]));
            }
        } catch (Exception e) {
            String message = StringUtil.tran("Cannot read the queue file") + " " + path;
            log.error(message, e);
            if (!GraphicsEnvironment.isHeadless())
                JOptionPane.showMessageDialog(null, message, StringUtil.tran("Error"), JOptionPane.ERROR_MESSAGE);
            qf.items.clear();
        }
        return qf;
    }

    /** The entry of a record, or null for no or an unknown site. */
    private static FileEntry entry(String siteId, String path) {
        if ("MyComputer".equals(siteId))
            return FileEntry.fromPath(path);
        FtpSite site = AppContext2.context().getSites().get(siteId);
        return site == null ? null : RemoteFile.create(site, path);
    }

    /** The items read from the file. */
    public List<QueueItem> getItems() {
        return items;
    }

    /** Writes the items as the records of the file; no items delete the file. */
    public synchronized void save(List<QueueItem> items) {
        this.items = items;
        if (items.isEmpty()) {
            delete();
            return;
        }
        StringBuilder text = new StringBuilder();
        for (QueueItem item : items)
            text.append(item.getStatus()).append('\t').append(fields(item.getSource())).append('\t')
                .append(fields(item.getTarget())).append('\t').append(item.getTransferredBytes()).append('\t')
                .append(item.toOptionString()).append('\n');
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error("Cannot save the queue file " + file + ": " + e, e);
        }
    }

    /** Writes the items again, with their state of now. */
    public void save() {
        save(items);
    }

    private static String fields(FileEntry entry) {
        return entry == null ? "\t" : entry.getSite().getName() + "\t" + entry.getPath();
    }

    public void delete() {
        file.delete();
    }
}
