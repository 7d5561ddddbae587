package unnamed;

public class ThreadJoiner {
    ConnectionHost host = null;
    boolean[] flags = new boolean[5];

    public ThreadJoiner(final ConnectionHost h) {
        host = h;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
    }

    private ThreadJoiner() {
    }

    public static void runWithTimeout(Thread t0, long timeout) throws ThreadTimeoutException {
    	// timeout = 0 indefinitely waits for a thread (see method join() in java.lang.Thread)
        t0.start();
        try {
            t0.join(timeout);  // wait for t0
        }
        catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        // throw a timeout exception if the thread has not finished after user-specified time
        if (t0.isAlive()) {
            t0.interrupt();
            throw new ThreadTimeoutException();
        }
    }
}
