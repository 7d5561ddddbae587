package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs a TaskQueue on a number of threads. Each thread takes the next queued item and carries
 * out its operation; a finished item is logged and leaves the queue, a failed one is tried again
 * until its site's attempt limit (once for local work) and then stays failed.
 */
public class QueueRunner {
    private static Log log = LogFactory.getLog(QueueRunner.class);

    private final TaskQueue queue;
    private final List<Thread> threads = new ArrayList<Thread>();
    private final ReportWriter reportWriter = new ReportWriter();
    private TransferObserver observer = null;

    public QueueRunner(TaskQueue queue) {
        this.queue = queue;
    }

    /**
     * Starts the threads; the observer, when given, is told of every change of an item.
     */
    public void start(int threadCount, TransferObserver observer) {
        this.observer = observer;
        for (int i = 0; i < Math.max(1, threadCount); i++) {
            final short index = (short) i;
            Thread t = new Thread(() -> work(index), "queue-" + (i + 1));
            threads.add(t);
            t.start();
        }
    }

    /**
     * Waits until the queue has nothing left to run, then mails the report when notification is
     * on; a report that cannot be sent is logged.
     */
    public void awaitCompletion() throws InterruptedException {
        for (Thread t : threads)
            t.join();
        try {
            TransferReporter.getInstance().sendReport(queue);
        } catch (Exception e) {
            log.error("The transfer report was not sent: " + e, e);
        }
    }

    private void work(short index) {
        try {
            QueueItem item;
            while ((item = queue.take()) != null)
                run(item, index);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void run(QueueItem item, short index) {
        item.setStatus((short) 1);
        item.setThreadIndex(index);
        item.setStartTime(System.currentTimeMillis());
        item.setTransferredBytes(0L);
        changed(item);
        boolean finished = false;
        try {
            execute(item);
            finished = true;
            reportWriter.write(item);
            String line = "Done: " + describe(item);
            TransferRegistry.record(item, line, true);
            System.out.println(line);
        } catch (Exception e) {
            log.debug(e, e);
            item.setErrorMessage(e.getMessage());
            item.setStatus((short) 2);
            short op = item.getOperation();
            if (op == 0 || op == 1 || op == 3)
                item.checkAttemptLimit(0);
            else
                item.setStatus((short) 4);
            if (item.getStatus() == 4) {
                String line = "Failed: " + describe(item) + ": " + e.getMessage();
                TransferRegistry.record(item, line, false);
                System.out.println(line);
            } else
                pause(item);
        } finally {
            queue.release(item, finished);
            changed(item);
        }
    }

    private void changed(QueueItem item) {
        if (observer != null)
            observer.itemChanged(item);
    }

    private static String describe(QueueItem item) {
        String text = item.getDescription() + " " + item.getSource();
        return item.getTarget() != null && item.getOperation() != 5 ? text + " -> " + item.getTarget() : text;
    }

    /** Waits the site's retry delay before the item is tried again. */
    private static void pause(QueueItem item) {
        Endpoint site = item.getSource().isRemote() ? item.getSource().getSite() : item.getTarget().getSite();
        try {
            Thread.sleep(site instanceof FtpSite ? ((FtpSite) site).getRetryDelay() * 1000L : 0L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void execute(QueueItem item) throws Exception {
        FileEntry source = item.getSource();
        switch (item.getOperation()) {
            case 4:
                sync((OptionsItem) item);
                break;
            case 5:
                if (source.exists())
                    source.delete();
                else if (!(item instanceof SyncAction))
                    throw new TransferException("Cannot find " + source.getPath(), null);
                break;
            case 0:
            case 1:
            case 2:
            case 3:
                if (!source.exists())
                    throw new TransferException("Cannot find " + source.getPath(), null);
                if (item instanceof SyncAction && source.isDirectory())
                    item.getTarget().mkdirs();
                else
                    copy(item, source, item.getTarget());
                if (item.isMove())
                    source.delete();
                break;
            default:
                throw new TransferException("Operation " + item.getOperation() + " is not supported", null);
        }
    }

    /**
     * Copies a file, or a directory with everything in it, keeping the dates.
     */
    private void copy(QueueItem item, FileEntry source, FileEntry target) throws Exception {
        if (source.isDirectory()) {
            target.mkdirs();
            for (FileEntry child : source.listFiles())
                copy(item, child, target.getChildFor(child));
            return;
        }
        if (item.getKind() == 16) {
            // site-local-site: through a local temp file
            FileEntry temp = item.createTempFile();
            try {
                stream(item, source.getInputStream(), temp, null);
                stream(null, temp.getInputStream(), target, null);
            } finally {
                item.releaseTempFile();
            }
        } else if (item.requiresTempFile()) {
            // the site keeps its files encrypted: an upload is encrypted into a temp file first
            FileEntry temp = item.createTempFile();
            try {
                AesCipher cipher = item.getOperation() == 1
                    ? QueueItem.createEncryptionSetting((FtpSite) target.getSite(), target.getPath()).getCipher() : null;
                stream(item, source.getInputStream(), item.getEffectiveTarget(), cipher);
                stream(null, item.getEffectiveSource().getInputStream(), target, null);
            } finally {
                item.releaseTempFile();
            }
        } else {
            stream(item, source.getInputStream(), target, null);
        }
        target.setLastModified(source.getLastModified());
    }

    /**
     * Writes the stream to the target, encrypted when a cipher is given; the bytes are added to
     * the item's count, when an item is given.
     */
    private void stream(final QueueItem item, InputStream input, FileEntry target, AesCipher cipher) throws Exception {
        try (InputStream in = input; OutputStream out = target.getOutputStream()) {
            if (cipher != null) {
                cipher.encrypt(in, out);
                return;
            }
            byte[] buf = new byte[65536];
            long total = item == null ? 0L : item.getTransferredBytes() - item.getResumeOffset();
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                total += n;
                if (item != null) {
                    item.setTransferredBytes(total);
                    item.setCheckpointBytes(total);
                    item.updateCheckpoint(System.currentTimeMillis());
                }
            }
        }
    }

    /**
     * Scans and compares both sides; the actions join the queue after the sync item. The side a
     * one-way sync copies to is created when missing. The directions SyncJob allows are checked
     * when a side is encrypted.
     */
    private void sync(OptionsItem item) throws Exception {
        SyncJob job = item.options;
        if (job.getLeftFile() == null) {
            job.setLeftFile(item.getSource());
            job.setRightFile(item.getTarget());
        }
        if ((job.isLeftEncrypted() || job.isRightEncrypted()) && !job.isSyncAllowed())
            throw new TransferException("Sync in this direction is not allowed with an encrypted site", null);
        if (job.getMirrorDirection() != 1 && !job.getRightFile().exists())
            job.getRightFile().mkdirs();
        if (job.getMirrorDirection() != 2 && !job.getLeftFile().exists())
            job.getLeftFile().mkdirs();
        MessagePane messages = System.err::println;
        job.resetLeftScanned(false);
        job.resetRightScanned(false);
        job.performSync(true, null, messages, item);
        job.performSync(false, null, messages, item);
    }
}
