package unnamed;

/**
 * State kept while the program runs: the time of the newest queue file a scan has reported, so
 * that a scan that is not forced reports only newer ones.
 */
public final class PluginLoader {
    private static final PluginLoader instance = new PluginLoader();
    private long lastQueueTimestamp = 0;

    public static PluginLoader getInstance() {
        return instance;
    }

    public synchronized long getLastQueueTimestamp() {
        return lastQueueTimestamp;
    }

    public synchronized void setLastQueueTimestamp(long time) {
        lastQueueTimestamp = time;
    }
}
