package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A helper thread that scans the configuration directory for existing
 * queue files and passes them to the given listener.
 */
public final class QueueFileScanner extends Thread
{
    String prefix=null;
    /**
     * a flag whether to notify the queue list to change even if there are no
     * entries found
     */
    private boolean forced=false;
    
    private EntryListener listener;
    
    /**
     * Creates a new QueueFileScanner.
     * @param instanceId The id of this instance; queue files whose name starts with
     * it are skipped.
     * @param listener The listener to notify if new queue files have been found.
     * @param forced Whether to issue a notify to the listener object in the
     * case that no entries are found.
     */
    public QueueFileScanner(long instanceId,EntryListener listener,boolean forced)
    {
        // Files whose names start with this id are treated as this instance's own queue and
        // skipped.
        this.prefix=String.valueOf(instanceId);
        this.forced=forced;
        this.listener=listener;
    }

    @Override
    public final void run()
    {
        // set filter to ignore queue files with the prefix of this instance
        FileEntry configHome=null;
        
        // With no config directory, the scan ends without notifying the listener, even when
        // forced.
        configHome=FileEntry.fromFile(AppDirs.getConfigHome());
        if (configHome==null) return;
        FileEntry[] files=configHome.listFiles(new FilenameFilter(){

            public final boolean accept(File dir, String name)
            {
                // ignore own queue
                if (name.startsWith(QueueFileScanner.this.prefix))
                    return false;
                // accept running queue
                if (name.endsWith("."+QueueRestorer.queueExtension))
                    return true;
                // accept crashed queue only if the 'Show crashed' option
                // is set
                else if ( AppContext.getInstance().isShowCrashed() 
                        && name.endsWith("."+QueueRestorer.crashedExtension))
                    return true;
                else
                    return false;
            }
        });
        // When not forced, an empty result ends the scan quietly.
        if (files.length==0)
        {
            if (!forced)
                return;
        }
        
        List<FileEntry> filesList=new ArrayList<FileEntry>();
        // Copies the specified array into the specified list.
        filesList.addAll(Arrays.asList(files));
        Collections.sort(filesList,RestoreQueueDialog.getSortComparator());
        if (filesList.size()>0)
        {
            FileEntry newestFile=filesList.get(0);
            // The decoded name of the first sorted file is parsed as a timestamp, with 0 if
            // parsing fails.
            long newest=NumberParser.parseLong(NameCodec.decode(newestFile.getName()),0);
            // When not forced, an unchanged newest timestamp means nothing new, so the listener is
            // skipped. Otherwise the timestamp is stored for the next comparison.
            if (!forced&&newest==PluginLoader.getInstance().getLastQueueTimestamp())
            {
                return;
            }
            else
                PluginLoader.getInstance().setLastQueueTimestamp(newest);
        }
        
        // The listener is called on the Swing event thread, in order: entries first, then run.
        if (listener!=null)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public final void run()
                {
                    listener.setEntries(filesList);
                    listener.run();
                }
            });
        }
    }
}
