/*
 * Tests that QueueItem.create rebuilds an item from a saved option string. A target name holding a
 * comma and quotes survives a round trip through TransferMessage.toOptionString, "to=F" gives a
 * plain QueueItem, and "ri=100-" gives a range with a start and no end. A second test checks that
 * a cloned SyncJob keeps its flags and reports encryption per side.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Queue items read back from the option strings of a queue file's records, and the sync job a
 * sync item carries.
 */
class QueueItemTest {
    final FileEntry source = FileEntry.fromPath("/tmp/a.txt");
    final FileEntry target = FileEntry.fromPath("/tmp/b.txt");

    /**
     * Every record loads with status 2 and the same source and target, so each test varies only
     * the option string.
     */
    QueueItem load(String options) {
        return QueueItem.create((short) 2, source, target, 0, options);
    }

    @Test
    void recordsLoadAsTheyWereSaved() {
        TransferMessage named = new TransferMessage();
        named.setTargetFileName("a, \"b\".txt");
        assertEquals("a, \"b\".txt", load(named.toOptionString()).getTargetFileName());
        // not a transfer between servers: a plain item
        QueueItem plain = load("to=F");
        assertEquals(QueueItem.class, plain.getClass());
        assertEquals(source, plain.getSource());
        // a range open at its end
        QueueItem open = load("ri=100-");
        assertEquals(2, open.getStatus());
        assertEquals(100L, open.getRange().start);
        assertNull(open.getRange().end);
    }

    @Test
    void aClonedSyncJobKeepsItsOptions() {
        FtpSite site = FtpSite.create();
        site.setLocalEncryption(true);
        SyncJob job = new SyncJob();
        job.setCompareContents(true);
        job.setOverwriteModified(false);
        job.setSiteLocalSite(true);
        job.setLeftFile(source);
        job.setRightFile(RemoteFile.create(site, "/dir"));
        SyncJob copy = (SyncJob) job.clone();
        // Only the right file's site was set to local encryption, and the copy reports the right
        // side encrypted while the left path entry reports none.
        assertTrue(copy.isCompareContents() && copy.isSiteLocalSite() && copy.isRightEncrypted());
        assertFalse(copy.isOverwriteModified() || copy.isLeftEncrypted());
    }
}
