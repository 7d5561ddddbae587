package unnamed;

/**
 * Rarely used state of a queue item.
 */
final class ItemExtras {
    FileEntry tempFile = null;
    boolean move = false;
    SegmentSpec segment = null;
    ByteRange range = null;
    String targetFileName = null;
}
