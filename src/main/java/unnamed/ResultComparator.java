/*
 * Orders result entries by passing each pair of FileEntry objects to the owning FolderSync's
 * compareFiles, after placing null entries behind all non-null ones.
 */
package unnamed;

import java.util.Comparator;

final class ResultComparator implements Comparator {

	private FolderSync owner = null;
	SyncJob syncJob = null;

	public ResultComparator(FolderSync owner) {
		this.owner = owner;
		syncJob = null;
	}


	public final int compare(Object o1, Object o2) {

		// null entries sort last
		if (o1 == null) {
			if (o2 == null) {
				return 0;
			}
			return 1;
		} else if (o2 == null) {
			return -1;
		}

		FileEntry e1 = (FileEntry) o1;
		FileEntry e2 = (FileEntry) o2;

		return owner.compareFiles(e1, e2);
	}
}
