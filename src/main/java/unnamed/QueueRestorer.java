package unnamed;

import java.io.IOException;

/**
 * Puts a saved queue file back into a queue: the live queue (TaskQueue) of the window. A queue
 * file is "&lt;instance id&gt;.queue" in the config home while its instance runs; one left by an
 * instance that crashed is renamed "&lt;instance id&gt;.crashed" (QueueFile.markCrashed).
 */
public interface QueueRestorer {
    /** Extension of a queue file, without the dot. */
    String queueExtension = QueueFile.queueExtension;
    /** Extension of a crashed instance's queue file, without the dot. */
    String crashedExtension = "crashed";

    /** Adds the items of the file to the queue and runs them. */
    void restore(FileEntry file) throws IOException;
}
