package unnamed;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A helper thread to asynchronously load the specified queue file into the 
 * table model of the queue panel and show the queue to be restored to the 
 * user. 
 *
 */
final class EntryLoaderThread extends Thread
{
    private FileEntry entry=null;
    private RestoreQueueDialog dialog;
/**
 * Each selected entry gets its own thread. Several loads can overlap on the same table model.
 */
public EntryLoaderThread(RestoreQueueDialog dialog, FileEntry e)
{
    this.dialog=dialog;
    this.entry=e;
}
 @Override
 public final void run()
 {
     try
     {
        // Loads into the dialog's shared table model from this worker thread. Load errors are only
        // logged.
        dialog.tableModel.load(this.entry,false);
        dialog.restoreButton.requestFocus();
     }
     catch (FileNotFoundException fnfx)
     {
         RestoreQueueDialog.log.error(fnfx);
     }
     catch (IOException iox)
     {
RestoreQueueDialog.log.error(iox);

     }
 }
}
