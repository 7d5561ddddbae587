package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The day of a date as yyyy-MM-dd: the log's timestamp cell and the base name of the day's log.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
