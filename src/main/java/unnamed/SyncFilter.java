/*
 * Rebuilds the owner's filtered list from its items. Each entry that passes the cutoff time is
 * kept or dropped by its type and the owner's disabled flags, and left, right and per-type
 * counters are tallied. Separator strings from buildSeparator are then inserted before the first
 * entry and wherever compareGroup puts neighbours in different groups. Setting cancelled stops
 * both loops, and only an uncancelled run marks the job syncing and notifies its progress
 * listener.
 */
package unnamed;

import java.util.ArrayList;

final class SyncFilter {

	private FolderSync owner = null;
	boolean cancelled = false;

	SyncFilter(FolderSync owner) {
		this.owner = owner;
		this.cancelled = false;
	}

	public final void filter() {

		if (owner.leftDirectory == null) {
			FolderSync.log.error("Left directory is null in sync filter");
			return;
		} else if (owner.rightDirectory == null) {
			FolderSync.log.error("Right directory is null in sync filter");
			return;
		}

		if (!owner.initialized) {
			owner.initialize();
		}

		// Lists and counters are replaced rather than appended to, so each run starts from zero.
		owner.filteredEntries = new ArrayList();
		owner.separators = new ArrayList();
		owner.rightCount = 0;
		owner.leftCount = 0;
		owner.leftOnlyCount = 0;
		owner.rightOnlyCount = 0;
		owner.conflictCount = 0;
		owner.modifiedCount = 0;
		owner.equalCount = 0;

		int i = 0;
		while (!cancelled && i < owner.items.size()) {
			FileEntry e = (FileEntry) owner.items.get(i);
			// without a cutoff every entry passes; otherwise one side must be modified at or after it
			if ( (owner.cutoffTime <= 0) || ( (e.leftFile != null && e.leftFile.getLastModified().getTime() >= owner.cutoffTime) || (e.rightFile != null && e.rightFile.getLastModified().getTime() >= owner.cutoffTime)) ) {

				byte type = e.type;
				// left only
				if (type == 1 && !owner.leftDisabled) {
					owner.filteredEntries.add(e);
					owner.leftCount++;
					owner.leftOnlyCount++;
				}
				// conflict, resolved by the job's mirror direction
				if (type == 4 && owner.syncJob != null) {
					// Conflicts are kept only when the mirror direction is 1 or 2 and that side is
					// enabled; any other direction drops them.
					if (owner.syncJob.getMirrorDirection() == 1 && !owner.leftDisabled) {
						owner.filteredEntries.add(e);
						owner.leftCount++;
						owner.conflictCount++;
					} else if (owner.syncJob.getMirrorDirection() == 2 && !owner.rightDisabled) {
						owner.filteredEntries.add(e);
						owner.rightCount++;
						owner.conflictCount++;
					}
				}
				// Type -1 entries are kept if either side is enabled, and they are counted on the
				// left when it is enabled, otherwise on the right.
				if (type == -1 && (!owner.leftDisabled || !owner.rightDisabled)) {
					owner.filteredEntries.add(e);
					if (!owner.leftDisabled) {
						owner.leftCount++;
					} else if (!owner.rightDisabled) {
						owner.rightCount++;
					}
				}
				// right only
				if (type == 2 && !owner.rightDisabled) {
					owner.filteredEntries.add(e);
					owner.rightCount++;
					owner.rightOnlyCount++;
				}
				// equal
				if (type == 0 && !owner.equalDisabled) {
					owner.filteredEntries.add(e);
					owner.rightCount++;
					owner.leftCount++;
					owner.equalCount++;
				}
				// modified
				if (type == 3 && !owner.modifiedDisabled) {
					owner.filteredEntries.add(e);
					owner.rightCount++;
					owner.leftCount++;
					owner.modifiedCount++;
				}
			}

			i++;
		}

		String separator = null;

		// i indexes filteredEntries, which grows as separators are inserted; starting past a
		// leading separator keeps the casts below on FileEntry values.
		i = 0;
		// add beginning separator
		if (owner.filteredEntries.size() > 0) {
			FileEntry e = (FileEntry) owner.filteredEntries.get(0);
			if ( (separator = FolderSync.buildSeparator(owner, e)) != null) {
				owner.filteredEntries.add(0,separator);
				owner.separators.add(separator);
				i++;
			}
		}

		// add separators between groups
		while (!cancelled && i < owner.filteredEntries.size()) {
			FileEntry previous = (FileEntry) owner.filteredEntries.get(i);
			if (i + 1 < owner.filteredEntries.size()) {
				FileEntry next = (FileEntry) owner.filteredEntries.get(i+1);
				if (owner.compareGroup(previous, next) != 0) {
					if ( (separator = FolderSync.buildSeparator(owner, next)) != null) {
						owner.filteredEntries.add(i+1,separator);
						owner.separators.add(separator);
						// This extra step skips the separator just inserted. For entries A and B
						// in different groups, the separator goes at i+1, and after both
						// increments i lands on B, which is then compared with its successor.
						i++;
					}
				}
			}
			i++;
		}

		// done. update app
		if (owner.syncJob != null && !cancelled) {
			owner.syncJob.setSyncing(true);
			if (owner.syncJob.getProgressListener() != null) {
				owner.syncJob.getProgressListener().onFilterComplete(owner);
			}
		}
	}
}
