package unnamed;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Lists a folder of a site on its own thread and hands the result to the listing model on the
 * event thread, unless it was cancelled or its pane was taken away (target null).
 */
public class ListingCommand extends Thread {
    private final RemoteListingModel model;
    private final RemoteFile dir;
    private volatile RemoteDirectoryPanel target;

    ListingCommand(RemoteListingModel model, RemoteFile dir, RemoteDirectoryPanel target) {
        super("listing " + dir.getPath());
        setDaemon(true);
        this.model = model;
        this.dir = dir;
        this.target = target;
    }

    public void setTarget(RemoteDirectoryPanel target) {
        this.target = target;
    }

    @Override
    public void run() {
        List<FileEntry> files = null;
        Exception error = null;
        try {
            files = dir.listFiles();
        } catch (Exception e) {
            error = e;
        }
        final List<FileEntry> result = files;
        final Exception failure = error;
        SwingUtilities.invokeLater(() -> {
            if (target != null)
                model.listed(this, dir, result, failure);
        });
    }
}
