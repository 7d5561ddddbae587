package unnamed;

/**
 * Called when the sync entries list is changed
 */
interface SyncListener {

	/**
	 * Re-display counts after the list changed
	 */
	void updateCounts();

	/**
	 * Redraw the view after the list changed.
	 */
	void refresh();
}
