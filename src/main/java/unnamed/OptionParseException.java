package unnamed;

import java.text.ParseException;

/**
 * Thrown when the command line does not match the option set. Keeps the message of the
 * commons-cli exception and carries it as the cause.
 */
public class OptionParseException extends ParseException {

    public OptionParseException(org.apache.commons.cli.ParseException cause) {
        super(cause.getMessage(), 0);
        initCause(cause);
    }
}
