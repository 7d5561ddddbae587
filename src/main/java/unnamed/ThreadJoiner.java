package unnamed;

public class ThreadJoiner {
    ConnectionHost host = null;
    boolean[] flags = new boolean[5];

    public ThreadJoiner(final ConnectionHost host) {
        this.host = host;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    private ThreadJoiner() {
    }

    public static void runWithTimeout(Thread thread, long timeout) throws ThreadTimeoutException {
    	// timeout = 0 indefinitely waits for a thread (see method join() in java.lang.Thread)
        thread.start();
        try {
            thread.join(timeout);  // wait for thread
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // throw a timeout exception if the thread has not finished after user-specified time
        if (thread.isAlive()) {
            thread.interrupt();
            throw new ThreadTimeoutException();
        }
    }
}
