package unnamed;

import java.util.Comparator;

/**
 * A file pane of the main window that files are taken from and sent to: the local pane or a
 * remote pane. The defaults serve the local pane, whose listings are immediate and never handed
 * to a queue thread.
 */
public interface FileOperationTarget {
    /** True for a pane that shows a site's files, false for the local disk. */
    boolean isRemoteView();

    /** Shows the folder and file counts of the listing in the pane's status line. */
    void updateStatus();

    /** The folder shown. */
    FileEntry getCurrentFile();

    default FileEntry getSelectedFile() {
        return getCurrentFile();
    }

    /** True while a queue thread uses the pane's connection. */
    default boolean isBundled() {
        return false;
    }

    /** Shows a site's folder; only a remote pane shows one. */
    default void showDirectory(RemoteFile directory, boolean isLocalFile) {
    }

    /** Takes the table's selection again. */
    default void copySelectedEntries() {
    }

    default void cancelListing() {
    }

    default Comparator getComparator() {
        return null;
    }
}
