/*
 * Compares a left and a right directory tree and builds the list of sync actions between them.
 * Each performSync call scans one side with a ScanTask and marks that side scanned. Once both
 * sides are marked and the job is not canceled, computeSyncActions sorts both file lists and walks
 * them together as a merge, turning each pair with the same path, and each entry without a
 * partner, into a SyncAction. The actions go into a SyncSummary, which applies the direction,
 * delete, replace and date filters and may hand receivers to the application's sync queue.
 * Settings round-trip as comma-separated key=value text, and remote checksum and date lookups
 * retry with a cancellable wait.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

public final class SyncJob implements ScanListener
{
    static Log log = LogFactory.getLog(SyncJob.class);
    final static Collator collator = Collator.getInstance();
    public final static String separator = String.valueOf((char)1);
        
    /**
     * Sorts both scan lists before the merge walk; static, so every job shares it. Inside
     * computeSyncActions a local variable of the same name shadows it after the sort.
     */
    private static Comparator comparator = new EntrySortComparator();

	private SyncProgressListener progressListener = null;

    private boolean includeSubdirectories = false;
    /**
     * Holds 0, 1 or 2, because setMirrorDirection ignores any other value. toConfigString writes
     * only 1 and 2, so 0 is persisted by omission.
     */
    private int mirrorDirection = 0;
    private boolean deleteUnmatched = false;
    private boolean includeDirectories = true;
    private boolean compareContents = false;
    private boolean overwriteModified = true;
    /**
     * Read by isSyncAllowed only when both roots are remote, and persisted under the key lfxp.
     */
    boolean siteLocalSite = false;

    /**
     * These four switches reach SyncSummary.applyFilters inverted. computeSyncActions overwrites
     * them from the progress listener when one is set, so that choice stays in the job afterwards.
     */
    private boolean leftToRightEnabled = true;
    private boolean rightToLeftEnabled = true;
    private boolean deleteEnabled = true;
    private boolean replaceEnabled = true;
    
    private boolean filterLastModified = false;
    // whether a scan goes into linked directories and keeps linked files
    private boolean followSymLink = false;
    /**
     * Both values are used only while filterLastModified is on. timeUnit 0 means days, 1 hours and
     * 2 minutes, and any other value is treated as days.
     */
    private int lastModifiedWithin = 1;
    private int timeUnit = 0;
    
    /**
     * The two roots. The setters also refresh the matching encryption flag, but clone assigns
     * these fields directly along with the flags.
     */
    FileEntry leftFile = null;
    FileEntry rightFile = null;

	/**
	 * Taken from the root's FtpSite when the root is connected, otherwise false.
	 */
	private boolean leftEncrypted = false;
	private boolean rightEncrypted = false;
	
	private boolean caseInsensitive = true;

	boolean ignoreDate = false;
	
    /**
     * Each performSync call marks one side. Actions are computed only after both are marked, and
     * the reset methods clear a mark so a side must be scanned again.
     */
    private boolean leftScanned = false;
    private boolean rightScanned = false;

    /**
     * Replaced with a new list each time computeSyncActions gets past its guard.
     */
    private List actions = null;
    /**
     * Starts true, so a new job counts as canceled until performSync clears it. reportFileRead
     * aborts while it is set.
     */
    private boolean canceled = true;
    private boolean syncing = false;

	private String[] includePatterns = null;
	private String[] excludePatterns = null;

    /**
     * computeSyncActions reads the files list of both tasks, so each side must have been scanned
     * by performSync before actions can be built.
     */
    private ScanTask leftTask = null;
    private ScanTask rightTask = null;

    /**
     * Passed to the digest in computeChecksum while a local file is read.
     */
    private ProgressObserver observer = new ProgressObserver(this);
    
    @Override
    public final Object clone()
    {
    	// Copies settings, roots and the listener into a fresh job, but not scan state, tasks,
    	// actions or the cancel and syncing flags. The copy therefore starts canceled and
    	// unscanned. The pattern arrays and roots are shared references, which holds up because
    	// the setters replace these arrays rather than change them.
    	SyncJob sjob = new SyncJob();
    	
    	sjob.progressListener = progressListener;
    	
    	sjob.includeSubdirectories = includeSubdirectories;
    	sjob.mirrorDirection = mirrorDirection;
    	sjob.deleteUnmatched = deleteUnmatched;
    	sjob.includeDirectories = includeDirectories;
    	sjob.ignoreDate = ignoreDate;
    	sjob.excludePatterns = excludePatterns;
    	sjob.includePatterns = includePatterns;

        sjob.leftToRightEnabled = leftToRightEnabled;
        sjob.rightToLeftEnabled = rightToLeftEnabled;
        sjob.deleteEnabled = deleteEnabled;
        sjob.replaceEnabled = replaceEnabled;
        
        sjob.filterLastModified = filterLastModified;
        sjob.lastModifiedWithin = lastModifiedWithin;
        sjob.timeUnit = timeUnit;
        
        sjob.leftFile = leftFile;
        sjob.rightFile = rightFile;
        
    	sjob.caseInsensitive = caseInsensitive;
        sjob.compareContents = compareContents;
        sjob.overwriteModified = overwriteModified;
        sjob.siteLocalSite = siteLocalSite;
        sjob.leftEncrypted = leftEncrypted;
        sjob.rightEncrypted = rightEncrypted;

        return sjob;
    }
    
	public final void resetLeftScanned(boolean rescan)
	{
		// The next computeSyncActions call will return early until this side has been scanned
		// again.
		leftScanned = false;
	}
	
	public final void resetRightScanned(boolean rescan)
	{
		rightScanned = false;
	}

	public final void setCanceled(boolean b)
	{
		if(b != canceled)
		{
			canceled = b;
		}
	}
		
    public final void setFilterLastModified(boolean b)
    {
        filterLastModified = b;
    }

    public final boolean isFilterLastModified()
    {
        return filterLastModified;
    }

    public final void setLastModifiedWithin(int count)
    {
        lastModifiedWithin = count;
    }
    
    public final int getLastModifiedWithin()
    {
    	return lastModifiedWithin;
    }
    
    public final void setTimeUnit(int unit)
    {
        timeUnit = unit;
    }
    
    public final int getTimeUnit()
    {
    	return timeUnit;
    }
    
	public final boolean isCanceled()
	{
		return canceled;
	}

	public final boolean isSyncing()
	{
		return syncing;
	}

	public final void setSyncing(boolean b)
	{
		syncing = b;
	}

    public final void reportFileRead(FileEntry f)
    {
    	// This is the cancellation point. It is used as a ScanListener callback and inside the
    	// retry waits below. While canceled it tells the listener and throws SyncAbortedException
    	// without a throws clause, so every caller up the stack unwinds.
    	if(canceled)
       	{
            if(progressListener != null)
                progressListener.showMessage("User canceled");
            // thrown without being declared
    		throw SyncJob.<RuntimeException>sneakyThrow(
    				new SyncAbortedException(StringUtil.tran("Sync operation aborted")));
	    }

        if(f != null && progressListener != null)
            progressListener.showMessage("Reading " + f.getPath());
    }
 
    public final void onFileProcessed(FileEntry file)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public final void reportError(java.lang.String error)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public final void setAbortOnError(boolean abort)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public final void reportFileError(FileEntry sourceFile, java.lang.Exception ex)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    public final synchronized boolean isCaseInsensitive()
    {
        return caseInsensitive;
    }
    
    public final synchronized void setCaseInsensitive(boolean ci)
    {
        caseInsensitive = ci;
    }

	public final boolean isOverwriteModified()
    {
        return overwriteModified;
    }

    public final void setOverwriteModified(boolean overwrite)
    {
        overwriteModified = overwrite;
    }

    public final void setSiteLocalSite(boolean b)
    {
        siteLocalSite = b;
    }
    
    public final boolean isSiteLocalSite()
    {
    	return siteLocalSite;
    }
    
	public final void setProgressListener(SyncProgressListener l)
    {
        progressListener = l;
    }

	public final boolean isLeftToRightEnabled()
    {
		return leftToRightEnabled;
    }

	public final void setLeftToRightEnabled(boolean b)
	{
		leftToRightEnabled = b;
	}

	public final boolean isRightToLeftEnabled()
    {
		return rightToLeftEnabled;
    }

	public final void setRightToLeftEnabled(boolean b)
	{
		rightToLeftEnabled = b;
	}

	public final boolean isDeleteEnabled()
    {
		return deleteEnabled;
    }

	public final void setDeleteEnabled(boolean b)
	{
		deleteEnabled = b;
	}

	public final boolean isReplaceEnabled()
    {
		return replaceEnabled;
    }

	public final void setReplaceEnabled(boolean b)
	{
		replaceEnabled = b;
	}
	
	public final SyncProgressListener getProgressListener()
    {
        return progressListener;
    }

    public final void setLeftFile(FileEntry file)
    {
        leftFile = file;
		
		// Resetting the flag first keeps a null or disconnected root from inheriting the previous
		// encryption state.
		leftEncrypted = false;
		
		if(file != null && file.connected)
		{
			// A connected entry is expected to belong to an FtpSite. Any other site type fails the
			// cast.
			FtpSite connInfo = (FtpSite)file.getSite();
			
			leftEncrypted = connInfo.isEncrypted();
		}
    }
	
	public final boolean isLeftEncrypted()
	{
		return leftEncrypted;	
	}

    public final FileEntry getLeftFile()
    {
        return leftFile;
    }

	public final int getMirrorDirection()
    {
        return mirrorDirection;
    }

    public final void setMirrorDirection(int dir)
    {
    	// An unknown value is logged and dropped, and the current direction stays unchanged.
    	if(dir != 1 &&
    		dir != 2 &&
    		dir != 0)
    	{
			log.error("Mirror Direction Unknown, set as Bidirectional");
			return;
		}

        this.mirrorDirection = dir;
    }

	public final boolean isSyncAllowed()
	{
		// Both roots must be set. Direction 2 refuses only when the left root is remote, the right
		// root is local and the left side is encrypted. Direction 1 allows only a local left root
		// with an encrypted remote right root.
		if(mirrorDirection == 2)
		{
			if(leftFile.isRemote() && 
				!rightFile.isRemote() && 
				leftEncrypted)
				return false;
			else
				return true;
		}
		else if(mirrorDirection == 1)
		{
			if(!leftFile.isRemote() && 
				rightFile.isRemote() && 
				rightEncrypted)
				return true;
			else
				return false;
		}
		
		// Direction 0: local to local and local to remote are allowed, and remote to local is
		// refused. Both remote falls through to the next check.
		if(!leftFile.isRemote() && !rightFile.isRemote())
			return true;
		else if(!leftFile.isRemote() && rightFile.isRemote() )
			return true;
		else if(leftFile.isRemote() && !rightFile.isRemote())
			return false;
			
		// Remote to remote with siteLocalSite refuses only when the left side is encrypted and the
		// right side is not; every other combination is allowed.
		if(siteLocalSite)
		{
			if((!leftEncrypted && !rightEncrypted) ||
				(!leftEncrypted && rightEncrypted))
				return true;
			else if(leftEncrypted && !rightEncrypted)
				return false;
			else
				return true;
		}
		else
			return true;
	}

	public final boolean isFileEligible(FileEntry file, boolean leftSide)
	{		
		// A file is always eligible unless it lies on an encrypted side, meaning the left side
		// with leftEncrypted or the right side with rightEncrypted. On such a side, directories
		// pass and files pass only with a .aes ending in any letter case. For example, report.AES
		// passes, while report.txt and a three-letter name fail.
		String fName = file.getName();
		// only files on an encrypted side need the suffix check
		if(!(leftSide && leftEncrypted))
		{
			if(leftSide)
				return true;
				
			if(!rightEncrypted)
				return true;
		}

		// directories are always eligible
		if(file.isDirectory())
			return true;
			
		// Keeps substring from being given a negative start for names shorter than the suffix.
		if(fName.length() < ".aes".length())
			return false;
		
		String tail = fName.substring(
										fName.length() - ".aes".length(),
										fName.length());
		if(tail.compareToIgnoreCase(
										".aes") == 0)
			return true;
		else
			return false;
	}
    
    public final boolean isDeleteUnmatched()
    {
        return deleteUnmatched;
    }

    public final void setDeleteUnmatched(boolean b)
    {
        deleteUnmatched = b;
    }

    public final void setIncludeDirectories(boolean b)
    {
        includeDirectories = b;
    }

    public final boolean isIncludeDirectories()
    {
        return includeDirectories;
    }

    public final void setCompareContents(boolean b)
    {
        compareContents = b;
    }

    public final boolean isCompareContents()
    {
        return compareContents;
    }

    public final void setRightFile(FileEntry file)
    {
        rightFile = file;
		rightEncrypted = false;

		if(file != null && file.connected)
		{
			FtpSite connInfo = (FtpSite)file.getSite();
			rightEncrypted = connInfo.isEncrypted();
		}
    }
    
	public final boolean isRightEncrypted()
	{
		return rightEncrypted;
	}

    public final FileEntry getRightFile()
    {
        return rightFile;
    }
    
    public final void setIncludePatterns(String patterns)
    {
    	includePatterns = parsePatternList(patterns);
    }
    
	public final String getIncludePatterns()
	{
		return joinPatternList(includePatterns);
	}
    
    public final void setExcludePatterns(String patterns)
    {
     	excludePatterns = parsePatternList(patterns);
    }
    
	public final String getExcludePatterns()
	{
		return joinPatternList(excludePatterns);
	}

    private static String[] parsePatternList(String patterns)
    {
    	// A null or blank list gives an empty array, not null.
    	if(patterns == null || patterns.trim().equals(""))
			return new String[0];
    			
		// Splits on commas, trims each token and drops empty ones. For example, " *.txt, ,*.log "
		// becomes [*.txt, *.log].
		StringTokenizer st = new StringTokenizer(patterns, ",");
		Vector v = new Vector();
		
		while(st.hasMoreTokens())
		{
			// remove spaces before and after
			String token = st.nextToken().trim();
			
			if(!token.equals(""))
				v.add(token); 
		}
		
		String[] parsed = new String[v.size()];
		v.toArray(parsed);
		
		return parsed;
    }
    
    private static String joinPatternList(String[] patterns)
    {
    	// The reverse of parsePatternList, joining with bare commas. Null or empty gives "", so "a
    	// , b" comes back as "a,b".
    	String joined = "";
    	    	
    	if(patterns != null)
    	{
			for(int i = 0; i < patterns.length; ++i)
			{
				joined += patterns[i];
				if(i != patterns.length - 1)
					joined += ",";
			}
		}

    	return joined;
    }

    public final void performSync(boolean checkLeft, BrowserPane browser, MessagePane messages, SyncReceiver receiver) throws SyncException
    {
    	// Must happen before scanning, because reportFileRead throws for every file while the flag
    	// is still set from the job's creation or a finished queue hand-off.
    	setCanceled(false);
    	syncing = false;

        try
        {
            // Only one side is scanned per call: false scans the right root and true the left. A
            // full sync therefore needs one call per side, and only the second call produces
            // actions.
            if(!checkLeft)
            {
                rightTask = new ScanTask(this, browser, rightFile.getBasePath(), messages);
				rightTask.setIncludePatterns(includePatterns);
				rightTask.setExcludePatterns(excludePatterns);

                // The scan uses the patterns set on the job, so pattern changes take effect only
                // on the next scan.
                rightTask.scan(rightFile, rightFile.getBasePath(), false);

                computeSyncActions(checkLeft, receiver, messages);

                // The refresh happens only when no receiver is given and an active browser is
                // present. It assumes the browser is a FileBrowser and the root a RemoteFile.
                if(receiver == null && browser != null && browser.isActive())
                {
                    ((FileBrowser)browser).refresh((RemoteFile)rightFile);
                }

                return;
            }

            leftTask = new ScanTask(this, browser, leftFile.getBasePath(), messages);
			leftTask.setIncludePatterns(includePatterns);
			leftTask.setExcludePatterns(excludePatterns);

            leftTask.scan(leftFile, leftFile.getBasePath(), false);

            computeSyncActions(checkLeft, receiver, messages);

            if(receiver != null || browser == null
                    || !browser.isActive())
            {
                return;
            }

            ((FileBrowser)browser).refresh((RemoteFile)leftFile);
            return;
        }
        catch(SyncException e)
        {
            // The error is shown on the message pane when there is one and is always rethrown to
            // the caller.
            if(messages != null)
                messages.showError(e.getMessage());

            throw e;
        }
    }

    private void computeSyncActions(boolean isLeft, SyncReceiver receiver, ErrorListener errorListener)
    {
        if(isLeft)
            leftScanned = true;
        else
            rightScanned = true;

        // Returns quietly until both sides are scanned, and does nothing while canceled.
        if(!leftScanned || !rightScanned || canceled)
            return;

        actions = new ArrayList();

        // The merge below is only right if this sort orders entries the same way
        // EntryPathComparator compares them.
        Collections.sort(leftTask.files, comparator);
        Collections.sort(rightTask.files, comparator);

        int leftRootLength = leftFile.getPath().length();
        int rightRootLength = rightFile.getPath().length();

        EntryPathComparator comparator = new EntryPathComparator(this, leftRootLength, rightRootLength);

        int rightIndex = 0;
        FileEntry rightEntry = null;
        int comparisonResult = 0;

        List leftList = leftTask.files;
        List rightList = rightTask.files;

        // Each left entry ends up paired, left-only or, when canceled during the skip loop,
        // skipped. rightIndex moves forward only on a match or a skipped right-only entry.
        for(int leftIndex = 0; !canceled && leftIndex < leftList.size(); leftIndex++)
        {
            FileEntry leftEntry = (FileEntry)leftList.get(leftIndex);

        	if(rightIndex >= rightList.size())
        	{
        		// right list exhausted, the left entry has no counterpart
				SyncAction action = new SyncAction(leftEntry, null);
				action.actionCode = action.determineAction(this, errorListener);
	    	    actions.add(action);
				continue;
        	}
			
			if(rightIndex < rightList.size())
	    	    rightEntry = (FileEntry)rightList.get(rightIndex);
	    	else
	    	    rightEntry = null;
			
            // Right entries that sort before leftEntry have no left partner and each becomes a
            // right-only action. For left [a, c] and right [a, b, d]: a pairs with a; for c, b
            // compares greater than 0 and becomes right-only, then d compares less than 0, which
            // ends the loop.
            while(!canceled && (comparisonResult = comparator.compare(leftEntry, rightEntry)) > 0)
            {
                SyncAction action = new SyncAction(null, rightEntry);
				action.actionCode = action.determineAction(this, errorListener);
				actions.add(action);

            	rightIndex++;
				// When the right list runs out here, rightEntry becomes null and comparisonResult
				// keeps its last positive value. The next block reads that pair as left-only.
				if(rightIndex >= rightList.size())
				{
					rightEntry = null;
					break;
				}
            	rightEntry = (FileEntry)rightList.get(rightIndex);
            }

            if(comparisonResult != 0)
            {
                // left entry does not exist on the right
                if(comparisonResult < 0 || rightEntry == null)
                {
                    SyncAction action = new SyncAction(leftEntry, null);
					action.actionCode = action.determineAction(this, errorListener);
					actions.add(action);

                    continue;
                }
				else
				{
					// canceled while skipping right entries
					continue;
				}
            }

            // same path

            if(leftEntry.isDirectory() && rightEntry.isDirectory())
            {
                SyncAction action = new SyncAction(leftEntry, rightEntry);
				action.actionCode = action.determineAction(this, errorListener);
				actions.add(action);
            }
            else if(!leftEntry.isDirectory() && !rightEntry.isDirectory())
            {
                SyncAction action = new SyncAction(leftEntry, rightEntry);
				action.actionCode = action.determineAction(this, errorListener);
				actions.add(action);
            }
            else
            {
                // a directory on one side and a file on the other: handle both as unmatched
                SyncAction action = new SyncAction(leftEntry, null);
				action.actionCode = action.determineAction(this, errorListener);
				actions.add(action);

                action = new SyncAction(null, rightEntry);
				action.actionCode = action.determineAction(this, errorListener);
				actions.add(action);
            }

			// Advancing only after a same-path match consumes that right entry, in both the paired
			// and the mixed case.
			rightIndex++;
        }

        // right entries left over after the left list
        if(rightIndex < rightList.size())
        {
            for( int i = rightIndex; i < rightList.size(); i++)
            {
		        FileEntry remainingEntry = (FileEntry)rightList.get(i);
				SyncAction action = new SyncAction(null, remainingEntry);
				action.actionCode = action.determineAction(this, errorListener);
                actions.add(action);
            }
        }

        SyncSummary summary = null;

		if(progressListener != null)
		{
			// The listener supplies the summary, and its direction, delete and replace choices
			// replace the job's own switches.
			summary = progressListener.getSummary();

            leftToRightEnabled = progressListener.isLeftToRightEnabled();
            rightToLeftEnabled = progressListener.isRightToLeftEnabled();
		    deleteEnabled = progressListener.isDeleteEnabled();
		    replaceEnabled = progressListener.isReplaceEnabled();
		}
        else
            summary = new SyncSummary();

        // The summary receives the root path lengths along with the roots.
        summary.setRoots(leftFile.getPath().length(),
                  rightFile.getPath().length(),
                  leftFile, rightFile);
        summary.setActions(actions);
        summary.setJob(this);

        // Entries are held back relative to a cutoff that goes back lastModifiedWithin units of
        // timeUnit. For example, lastModifiedWithin 3 with timeUnit 1 gives a cutoff 3 hours ago. An
        // unknown unit falls back to days. When the option is off, 0 is passed.
        Calendar holdDate = null;
        if(filterLastModified)
        {
            holdDate = new GregorianCalendar();
            holdDate.setTimeInMillis(System.currentTimeMillis());
            
            int field = Calendar.DATE;
            
            switch(timeUnit)
            {
            	case 0:
            		field = Calendar.DATE;
            		break;
            	
            	case 1:
            		field = Calendar.HOUR;
            		break;
            	
            	case 2:
            		field = Calendar.MINUTE;
            		break;
            	
            	default:
            		break;
            }
             
            // Moves the cutoff back from now, and Calendar handles day and month boundaries. For
            // example, lastModifiedWithin 2 with timeUnit 2 gives two minutes ago, and 5 with
            // timeUnit 0 gives five days ago.
            holdDate.add(field, -1 * lastModifiedWithin);
        }

        // Each enabled switch is passed inverted. The cutoff is 0 when date filtering is off.
        summary.applyFilters(!leftToRightEnabled, !rightToLeftEnabled, !deleteEnabled, !replaceEnabled, 
        	holdDate == null ? 0L : holdDate.getTimeInMillis());

        // The left and right counts are the sizes of the scanned lists, not the number of actions.
        String info = "Summary for sync between " + leftFile.getName() + " and " + rightFile.getName() + ":\n"
                + "Num of original file(s) on left side: "
                + leftList.size() + "\n"
                + "Num of original file(s) on right side: "
                + rightList.size() + "\n"
                + "Sync actions: <=: "
                + summary.getRightToLeftCount() + ", =>: " + summary.getLeftToRightCount() + ", Delete: " + summary.getDeleteCount() + ", !=: " + summary
                .getConflictCount() + ", ==: "
                + summary.getEqualCount();

        // Uses the left task's logger when it has one, otherwise the application logger.
        if(leftTask.logger != null)
            leftTask.logger.logInfo(info);
        else
            AppContext.getInstance().getLogger(null).logInfo(info);

		// With a progress listener, the filled summary is the whole result. The queue hand-off
		// happens only with no listener and a given receiver.
		if(progressListener != null || receiver == null)
			return;
		
        if(!canceled)
        {
			// The receivers built by the summary are queued behind the given receiver, and a
			// snapshot of the summary is added to the queue's history.
			SyncReceiver[] receivers = summary.getReceivers(this);
			AppContext.getInstance().getSyncQueue().addReceivers(receiver, receivers);
			AppContext.getInstance().getSyncQueue().getHistory().add(summary.snapshot(true));
            // Setting canceled after queuing makes later reportFileRead calls on this job throw
            // until performSync runs again.
            setCanceled(true);
		}
    }

    public final void setIgnoreDate(boolean b)
    {
    	ignoreDate = b;
    }
    
    public final boolean isIgnoreDate()
    {
    	return ignoreDate;
    }
    
    public final boolean isConfigured()
    {
    	// computeSyncActions, isSyncAllowed and the summary text dereference both roots, so this
    	// should hold before they are used.
    	if(leftFile == null || rightFile == null)
    		return false;
    	else
    		return true;
    }
    
    public final String toConfigString()
    {
    	String config = "";
    	
    	// Flags are written only when set, keys follow a fixed order, and a comma goes before
    	// every key except the first. For example, one include list, case-insensitivity and
    	// direction 2 give "im=" plus the encoded list, then ",ics=T,md=2".
    	String patterns = joinPatternList(includePatterns);
    	if(!patterns.equals(""))
    	{
    		patterns = NumberParser.encode(patterns);
    		config += "im="+ patterns;
    	}
    	
    	patterns = getExcludePatterns();
    	if(!patterns.equals(""))
    	{
    		patterns = NumberParser.encode(patterns);
    		if(config.length() > 0)
    			config += ",";
    		config += "em=" + patterns;
    	}
    	
    	if(isIncludeSubdirectories())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "isd=T";
    	}
    	
    	// ignoreDate is stored under fsl, and loadSettings reads fsl back into ignoreDate.
    	if(ignoreDate)
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "fsl=T";
    	}
    	
    	if(isCaseInsensitive())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "ics=T";
    	}
    	
    	// Direction 0 is never written. A loaded string without md leaves whatever direction the
    	// job already has.
    	if(mirrorDirection == 1 || 
    		mirrorDirection == 2 )
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "md=" + mirrorDirection;
    	}
    	
    	if(isDeleteUnmatched())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "du=T";
    	}
    	
    	if(isIncludeDirectories())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "id=T";
    	}
    	
    	if(isCompareContents())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "cc=T";
    	}
    	
    	if(isOverwriteModified())
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "owm=T";
    	}
    	
    	if(isFilterLastModified())
    	{
			if(config.length() > 0)
    			config += ",";
    		config += "ifl=T";

    		// ifl is always written just before lic and lit, so these commas never lead the
    		// string.
    		config += ",";
    		config += "lic=" + lastModifiedWithin;
    		
    		config += ",";
    		config += "lit=" + timeUnit;
    	}
    	
    	if(siteLocalSite)
    	{
    		if(config.length() > 0)
    			config += ",";
    		config += "lfxp=T";
    	}
    		    	
    	return config;
    }
    
    public final void loadSettings(HashMap settings)
    {
    	// Keys read through parseBoolean get false as their default. A missing id, owm or ics
    	// therefore turns that option off, even though includeDirectories and overwriteModified
    	// start true. Keys checked with containsKey keep the current value when they are absent.
    	String val = (String) settings.get("isd");
    	includeSubdirectories = NumberParser.parseBoolean(val, false);
    	
    	val = (String) settings.get("fsl");
    	ignoreDate = NumberParser.parseBoolean(val, false);
    	
    	val = (String) settings.get("ics");
    	setCaseInsensitive(NumberParser.parseBoolean(val, false));
    	
        // the legacy "am" flag maps to mirror direction 2
        if(settings.containsKey("am"))
        {
            // An older key that only switches direction 2 on. md is read after it, so md wins when
            // both are present.
            val = (String)settings.get("am");
            boolean oldVal = NumberParser.parseBoolean(val, false);
            if(oldVal)
			{
        		setMirrorDirection(2);
			}
        }
        if(settings.containsKey("md"))
        {
	    	val = (String) settings.get("md");
	    	// The value goes through setMirrorDirection, so a number other than 0, 1 or 2 leaves
	    	// the direction unchanged.
	    	setMirrorDirection(
    	    	NumberParser.parseInt(val, 0));
        }
        
    	val = (String) settings.get("du");
    	deleteUnmatched = NumberParser.parseBoolean(val, false);
    	
    	val = (String) settings.get("id");
    	includeDirectories = NumberParser.parseBoolean(val, false);
    	
    	val = (String) settings.get("cc");
    	compareContents = NumberParser.parseBoolean(val, false);
    	
    	val = (String) settings.get("owm");
    	overwriteModified = NumberParser.parseBoolean(val, false);
    	
    	if(settings.containsKey("im"))
    	{
    		val = (String) settings.get("im");
	    	// The stored pattern text is split again with parsePatternList, giving the same array
	    	// form the setters produce.
	    	includePatterns = parsePatternList(
    	    	NumberParser.parseString(val, ""));
        }
    	
    	if(settings.containsKey("em"))
    	{
    		val = (String) settings.get("em");
	    	excludePatterns = parsePatternList(
    	    	NumberParser.parseString(val, ""));
        }
    	
    	val = (String) settings.get("ifl");
    	setFilterLastModified(NumberParser.parseBoolean(val, false));
    	
    	// lic and lit are read even when ifl is off, so the count and unit survive until filtering
    	// is switched back on.
    	if(settings.containsKey("lic"))
    	{
    		val = (String) settings.get("lic");
    		setLastModifiedWithin(
    	    	NumberParser.parseInt(val, 1));
        }
    	
    	if(settings.containsKey("lit"))
    	{
    		val = (String) settings.get("lit");
	    	setTimeUnit(
    	    	NumberParser.parseInt(val, 0));
        }
    	
    	if(settings.containsKey("lfxp"))
    	{
    		val = (String) settings.get("lfxp");
    		siteLocalSite = NumberParser.parseBoolean(val, false);
    	}
    }

	/**
	 * Computes the MD5 checksum of a file.
	 */
	public final String computeChecksum(FileEntry sourceFile, ErrorListener err)
	{
		// Null means no checksum could be obtained: a local read failed, no stored value exists,
		// or every remote attempt failed or was canceled.
		String checksum = null;
		
		if(sourceFile.isLocal())
		{
			InputStream stream = null;
			try
			{
				// Reads the whole local file through the digest, with the observer attached, and
				// hex-encodes the result. Any failure is logged and leaves null.
				stream = new BufferedInputStream(sourceFile.getInputStream());
				
				checksum = TextCodec.toHex(TextCodec.digest(stream, observer));
			}
			catch(Exception ex)
			{
				log.error(ex);
			}
			finally
			{
				// The stream is closed on every path, and a failure while closing is ignored.
				try
				{
					if(stream != null)
						stream.close();
				}
				catch(IOException ex2)
				{
				}
			}
		}
		else
		{
			FtpSite connInfo = (FtpSite)sourceFile.getSite();
			RemoteFile remoteFile = (RemoteFile)sourceFile;
			
			// Storage and cloud sites return the checksum stored on the file object, with no
			// connection and no retry.
			boolean storageOrCloud = connInfo.isStorageService() || connInfo.isCloudService();
			
			if(storageOrCloud)
				checksum = remoteFile.getStoredChecksum();
			else
			{
				int attempts = 0;
				// With the post-increment, a retry count of 3 allows attempts 0, 1 and 2, and a
				// count of 0 makes no attempt. A wait follows every failed attempt, including the
				// last one.
				while(checksum == null && attempts++ < connInfo.getRetryCount())
				{
					IOConnect ioConnect = null;
					try
					{
						ioConnect = IOConnect.acquire(remoteFile, null);
						
						if(ioConnect != null)
						{
                            if(err != null)
                                ioConnect.addErrorListener(err);

							checksum = ioConnect.getChecksum("MD5", remoteFile);
						}
	            	}
            		catch(Exception ex)
            		{
            			// A failed connection is released and discarded, then nulled so that
            			// finally does not release it a second time.
            			if(ioConnect != null)
            			{
            				ioConnect.release();
            				
            				IOConnect.discard(ioConnect, false);
            			}
            			ioConnect = null;
            		}
					finally
					{
						// After a successful attempt the error listener is detached before the
						// connection is released, so it doesn't receive later errors.
						if(ioConnect != null)
						{
                            if(err != null)
                                ioConnect.removeErrorListener(err);
											
							ioConnect.setLogTarget(null);
							ioConnect.release();
						}
					}
					
					if(checksum == null)
					{
	                    try
	                    {
	                    	// reportFileRead throws SyncAbortedException without declaring it
	                    	if(false)
	                    		throw (SyncAbortedException)null;
	                    		
							// Waits getRetryDelay seconds in one-second steps. Each step first
							// calls reportFileRead, so canceling during the wait ends the method
							// with null. An interrupt cuts the wait short, but the attempt loop
							// goes on.
							for(int t = 0; t < connInfo.getRetryDelay(); t++)
							{
                            	reportFileRead(sourceFile);
                            	synchronized(this)
                            	{
									wait(1000); // 1 sec
								}
	                        }
						}
						catch(InterruptedException ex1)
	                    {
	                    }
	                    catch(SyncAbortedException ex1)
	                    {
	                    	return null;
	                    }
					}
				}
			}
    	}
    	
        return checksum;
    }

	public final Date getOriginalLastModified(FileEntry sourceFile, ErrorListener err)
	{
		// Local entries and ordinary remote entries use their own date. For storage and cloud
		// sites, the original date is read from object metadata, with the same attempt and wait
		// rules as computeChecksum.
		Date lastMod = null;

		if(sourceFile.isLocal())
			lastMod = sourceFile.getLastModified();
		else
		{
			FtpSite connInfo = (FtpSite)sourceFile.getSite();

			boolean storageOrCloud = connInfo.isStorageService() || connInfo.isCloudService();

			if(!storageOrCloud)
				lastMod = sourceFile.getLastModified();
            else
            {
            	RemoteFile remoteFile = (RemoteFile)sourceFile;

                int attempts = 0;
				while(lastMod == null && attempts++ < connInfo.getRetryCount())
                {
                    IOConnect ioConnect = null;

                    try
                    {
                        ioConnect = IOConnect.acquire(remoteFile, null);

                        if(ioConnect != null)
                        {
                            if(err != null)
                                ioConnect.addErrorListener(err);

                            FileMetadata metaData = ioConnect.getMetadata(remoteFile.getPath());
							// The first metadata key is preferred, and the second is tried only
							// when the first is absent.
							String isoDate = (String)metaData.get("jets3t-original-file-date-iso8601");
							if(isoDate == null)
								isoDate = (String)metaData.get("dalrinex-original-file-date-iso8601");
							
							// A missing or unparsable date leaves lastMod null, so the attempt is
							// repeated until the retry count is used up. An unparsable value is
							// logged on every attempt.
							if(isoDate != null)
							{
								try
								{
									lastMod = new Date(
											TextCodec.parseIsoDate(isoDate).getTime());
								}
								catch(Exception ex2)
								{
									log.error(
                                        	"Failed to Restoring original Last Modified date for object"
                                        		+ metaData.getKey());
								}
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        if(ioConnect != null)
                        {
                            ioConnect.release();

                            IOConnect.discard(ioConnect, false);
                        }
                        ioConnect = null;
                    }
                    finally
                    {
                        if(ioConnect != null)
                        {
                            if(err != null)
                                ioConnect.removeErrorListener(err);

                            ioConnect.setLogTarget(null);
                            ioConnect.release();
                        }
                    }

                    // Same cancellable one-second wait as in computeChecksum. A cancel returns
                    // null even if an earlier attempt partly succeeded.
                    if(lastMod == null)
                    {
                        try
                        {
                            // reportFileRead throws SyncAbortedException without declaring it
                            if(false)
                                throw (SyncAbortedException)null;

                            for(int t = 0; t < connInfo.getRetryDelay();
                                    t++)
                            {
                                reportFileRead(sourceFile);
                                synchronized(this)
                                {
                                    wait(1000); // 1 sec
                                }
                            }
                        }
                        catch(InterruptedException ex1)
                        {
                        }
                        catch(SyncAbortedException ex1)
                        {
                            return null;
                        }
                    }
				}
			}
		}

		return lastMod;
	}
	
    public final void setFollowSymLink(boolean b)
    {
        followSymLink = b;
    }

    public final boolean isFollowSymLink()
    {
        return followSymLink;
    }

    public final boolean isIncludeSubdirectories()
	{
		return includeSubdirectories;
    }

    public final void setIncludeSubdirectories(boolean b)
    {
       includeSubdirectories = b;
    }

    // rethrows any throwable without the compiler requiring a declaration
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged
        // whatever its checked type.
        throw (T) thrown;
    }
}// SyncJob
