package unnamed;

import java.util.Date;

/**
 * One compared pair of a sync: the left and right entry of the same relative path (either may be
 * missing) and what the sync does with them. An action that copies or deletes becomes a queue
 * item of its own.
 */
public class SyncAction extends TransferMessage {
    public static final int EQUAL = 0;
    public static final int LEFT_TO_RIGHT = 1;
    public static final int RIGHT_TO_LEFT = 2;
    public static final int DELETE_LEFT = 3;
    public static final int DELETE_RIGHT = 4;
    public static final int CONFLICT = 5;
    /** Nothing to do: an unmatched entry that a one-way sync keeps. */
    public static final int SKIP = 6;

    final FileEntry left;
    final FileEntry right;
    public int actionCode = SKIP;

    public SyncAction(FileEntry left, FileEntry right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Decides the action by the job's direction (0 both ways, 1 right to left, 2 left to right):
     * an entry on one side only is copied over, or on a one-way sync removed from the target
     * when unmatched entries are deleted; two directories are equal; two files that differ are
     * copied from the source of the mirror (or the newer one both ways), or left as a conflict
     * when the job does not overwrite or the dates cannot tell.
     */
    public int determineAction(SyncJob job, ErrorListener err) {
        int dir = job.getMirrorDirection();
        if (left == null) {
            if (dir != 2)
                return RIGHT_TO_LEFT;
            return job.isDeleteUnmatched() ? DELETE_RIGHT : SKIP;
        }
        if (right == null) {
            if (dir != 1)
                return LEFT_TO_RIGHT;
            return job.isDeleteUnmatched() ? DELETE_LEFT : SKIP;
        }
        if (left.isDirectory() || isSame(job, err))
            return EQUAL;
        if (dir == 2)
            return job.isOverwriteModified() ? LEFT_TO_RIGHT : CONFLICT;
        if (dir == 1)
            return job.isOverwriteModified() ? RIGHT_TO_LEFT : CONFLICT;
        long diff = time(job.getOriginalLastModified(left, err)) - time(job.getOriginalLastModified(right, err));
        if (Math.abs(diff) < 1000L)
            return CONFLICT;
        return diff > 0 ? LEFT_TO_RIGHT : RIGHT_TO_LEFT;
    }

    /**
     * Same size, the same date to the second unless dates are ignored, and the same checksum
     * when contents are compared (a checksum that cannot be had counts as different).
     */
    private boolean isSame(SyncJob job, ErrorListener err) {
        if (left.getSize() != right.getSize())
            return false;
        if (!job.isIgnoreDate()) {
            long diff = time(job.getOriginalLastModified(left, err)) - time(job.getOriginalLastModified(right, err));
            if (Math.abs(diff) >= 1000L)
                return false;
        }
        if (job.isCompareContents()) {
            String l = job.computeChecksum(left, err);
            return l != null && l.equalsIgnoreCase(job.computeChecksum(right, err));
        }
        return true;
    }

    static long time(Date date) {
        return date == null ? 0L : date.getTime();
    }

    /** The entry the action reads: the left one unless it copies right to left. */
    FileEntry getActionSource() {
        return actionCode == RIGHT_TO_LEFT || actionCode == DELETE_RIGHT || left == null ? right : left;
    }
}
