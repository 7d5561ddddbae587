package unnamed;

/**
 * A screen that follows a sync: it shows messages, keeps the summary and chooses which kinds of
 * action are carried out.
 */
public interface SyncProgressListener {
    void showMessage(String message);

    SyncSummary getSummary();

    boolean isLeftToRightEnabled();

    boolean isRightToLeftEnabled();

    boolean isDeleteEnabled();

    boolean isReplaceEnabled();
}
