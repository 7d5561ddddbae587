/*
 * Runs on its own thread: it prepares the owner's plan, applies a fresh SyncFilter, flags the job
 * when filtering finished uncancelled, and then finishes the sync.
 */
package unnamed;

final class SyncThread extends Thread {

	private FolderSync owner = null;

	SyncThread(FolderSync owner) {
		super();
		this.owner = owner;
	}

	public final void run() {

		FolderSync.prepare(owner.plan);
		SyncFilter filter = new SyncFilter(owner);
		owner.applyFilter(filter);

		if (owner.syncJob != null && !filter.cancelled) {
			owner.syncJob.setCanceled(true);
		}

		// sync done; update app
		owner.finishSync();
	}
}
