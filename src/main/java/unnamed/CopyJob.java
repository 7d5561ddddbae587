package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins files into one, in order, showing the progress in a ProgressDialog.
 */
public final class CopyJob {
    private ProgressDialog progress = null;

    public void setProgress(ProgressDialog progress) {
        this.progress = progress;
    }

    /**
     * Writes the files one after the other into the local target, after what it holds when
     * append is true. Throws CancelException once the progress dialog was canceled.
     */
    public void copyFiles(List<FileEntry> files, FileEntry target, boolean append) throws IOException, CancelException {
        long total = 0;
        long done = 0;
        for (FileEntry f : files)
            total += f.getSize();
        byte[] buffer = new byte[65536];
        try (OutputStream out = new FileOutputStream(target.getFile(), append)) {
            for (FileEntry f : files) {
                try (InputStream in = f.getInputStream()) {
                    for (int n; (n = in.read(buffer)) > 0;) {
                        if (progress != null && !progress.isActive())
                            throw new CancelException();
                        out.write(buffer, 0, n);
                        done += n;
                        if (progress != null)
                            progress.setProgress(done, total);
                    }
                }
            }
        }
    }
}
