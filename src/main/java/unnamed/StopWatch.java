package unnamed;

/**
 * Times a step: set start, then read elapsed().
 */
public final class StopWatch {
    public long start = System.currentTimeMillis();

    public String elapsed() {
        return (System.currentTimeMillis() - start) + " ms";
    }
}
