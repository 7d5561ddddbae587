package unnamed;

/**
 * A file pane of the main window that files are taken from and sent to: the local pane or a
 * remote pane.
 */
public interface FileOperationTarget {
    /** True for a pane that shows a site's files, false for the local disk. */
    boolean isRemoteView();

    /** Shows the folder and file counts of the listing in the pane's status line. */
    void updateStatus();
}
