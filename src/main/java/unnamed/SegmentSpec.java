package unnamed;

/**
 * Where a resumed transfer starts: a start time or offset, and for a remote restart the index.
 */
public final class SegmentSpec {
    public int index = -1;
    public long start = 0L;
    public boolean remoteRestart = false;
    public int indexType = 1;
}
