package unnamed;

import java.util.List;

/**
 * A helper interface to notify an observer that a set of (queue) entries has
 * been found and added to a list.
 *
 */
public interface EntryListener extends Runnable
{
	/**
	 * Called before run(), with the sorted files, newest first by the shared comparator.
	 */
	public void setEntries(List<FileEntry> entries);
}
