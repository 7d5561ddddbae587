package unnamed;

/**
 * Told of each entry a scan reads; it may stop the scan by throwing.
 */
public interface ScanListener {
    void reportFileRead(FileEntry file);
}
