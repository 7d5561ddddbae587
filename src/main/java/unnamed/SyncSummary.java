package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a compared sync, the filters that drop some of them, their counts, and the
 * queue items that carry out the rest.
 */
public class SyncSummary {
    private int leftRootLength;
    private int rightRootLength;
    private FileEntry leftRoot;
    private FileEntry rightRoot;
    private List<SyncAction> actions = new ArrayList<SyncAction>();
    private SyncJob job;

    public void setRoots(int leftRootLength, int rightRootLength, FileEntry left, FileEntry right) {
        this.leftRootLength = leftRootLength;
        this.rightRootLength = rightRootLength;
        this.leftRoot = left;
        this.rightRoot = right;
    }

    public void setActions(List actions) {
        this.actions = new ArrayList<SyncAction>(actions);
    }

    public void setJob(SyncJob job) {
        this.job = job;
    }

    /**
     * Drops the actions of each disabled kind ("replace" is a copy over an existing file), and
     * the actions on files whose date is before the cutoff (0 for none).
     */
    public void applyFilters(boolean noLeftToRight, boolean noRightToLeft, boolean noDelete, boolean noReplace,
        long cutoff) {
        List<SyncAction> kept = new ArrayList<SyncAction>();
        for (SyncAction a : actions) {
            int code = a.actionCode;
            boolean copy = code == SyncAction.LEFT_TO_RIGHT || code == SyncAction.RIGHT_TO_LEFT;
            if ((noLeftToRight && code == SyncAction.LEFT_TO_RIGHT)
                || (noRightToLeft && code == SyncAction.RIGHT_TO_LEFT)
                || (noDelete && (code == SyncAction.DELETE_LEFT || code == SyncAction.DELETE_RIGHT))
                || (noReplace && copy && a.left != null && a.right != null))
                continue;
            FileEntry f = a.getActionSource();
            if (cutoff > 0 && !f.isDirectory() && SyncAction.time(job.getOriginalLastModified(f, null)) < cutoff)
                continue;
            kept.add(a);
        }
        actions = kept;
    }

    private int count(int code) {
        int n = 0;
        for (SyncAction a : actions) {
            if (a.actionCode == code)
                n++;
        }
        return n;
    }

    public int getLeftToRightCount() {
        return count(SyncAction.LEFT_TO_RIGHT);
    }

    public int getRightToLeftCount() {
        return count(SyncAction.RIGHT_TO_LEFT);
    }

    public int getDeleteCount() {
        return count(SyncAction.DELETE_LEFT) + count(SyncAction.DELETE_RIGHT);
    }

    public int getConflictCount() {
        return count(SyncAction.CONFLICT);
    }

    public int getEqualCount() {
        return count(SyncAction.EQUAL);
    }

    /**
     * Makes each copy or delete action a queue item: a copy goes to the same relative path on
     * the other side, a delete (kind 2) removes its entry.
     */
    public SyncReceiver[] getReceivers(SyncJob job) {
        List<SyncAction> items = new ArrayList<SyncAction>();
        for (SyncAction a : actions) {
            switch (a.actionCode) {
                case SyncAction.LEFT_TO_RIGHT:
                    a.setSource(a.left);
                    a.setTarget(a.right != null ? a.right
                        : rightRoot.getChild(EntryPathComparator.relative(a.left, leftRootLength)));
                    break;
                case SyncAction.RIGHT_TO_LEFT:
                    a.setSource(a.right);
                    a.setTarget(a.left != null ? a.left
                        : leftRoot.getChild(EntryPathComparator.relative(a.right, rightRootLength)));
                    break;
                case SyncAction.DELETE_LEFT:
                case SyncAction.DELETE_RIGHT:
                    a.setKind((short) 2);
                    a.setSource(a.getActionSource());
                    break;
                default:
                    continue;
            }
            items.add(a);
        }
        return items.toArray(new SyncReceiver[items.size()]);
    }

    /**
     * A line of counts for the queue's messages; with details, one more line per action that
     * does something.
     */
    public Object snapshot(boolean details) {
        StringBuilder text = new StringBuilder("Sync between " + leftRoot.getPath() + " and " + rightRoot.getPath()
            + ": =>: " + getLeftToRightCount() + ", <=: " + getRightToLeftCount() + ", Delete: "
            + getDeleteCount() + ", !=: " + getConflictCount() + ", ==: " + getEqualCount());
        final String[] signs = { "==", "=>", "<=", "Delete", "Delete", "!=", "" };
        for (SyncAction a : details ? actions : new ArrayList<SyncAction>()) {
            if (a.actionCode != SyncAction.EQUAL && a.actionCode != SyncAction.SKIP)
                text.append("\n").append(signs[a.actionCode]).append(' ').append(a.getActionSource().getPath());
        }
        return text.toString();
    }
}
