package unnamed;

import java.util.Date;

/**
 * Queue item (kind 14) for a transfer the server runs as a job: 0 unknown, 1 not started,
 * 2 in progress, 3 succeeded, 4 failed, 5 polling.
 */
public class ServerTransferItem extends TransferMessage {
    public boolean disabled = false;
    public short statusCode = 1;
    public Date jobCreation = null;
    public Date lastCheckDate = null;
    public String jobId = null;
}
