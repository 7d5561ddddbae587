package unnamed;

/**
 * The metadata cell of a log line: the item's options, such as its kind and move flag.
 */
public final class ReportBuilder {

    private ReportBuilder() {
    }

    public static String build(QueueItem item, ReportWriter writer) {
        return item.toOptionString();
    }
}
