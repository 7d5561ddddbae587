/*
 * Adapts the commons-cli default parser to ArgParser, wrapping its ParseException in an
 * OptionParseException.
 */
package unnamed;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.ParseException;

/**
 * ArgParser over the commons-cli default parser.
 */
public class DefaultArgParser implements ArgParser {

    @Override
    public ParsedArgs parse(OptionSet options, String[] args) throws OptionParseException {
        // With stopAtNonOption false, an unrecognised option is an error rather than the start of
        // the remaining arguments.
        return parse(options, args, false);
    }

    @Override
    public ParsedArgs parse(OptionSet options, String[] args, boolean stopAtNonOption)
            throws OptionParseException {
        try {
            // A new parser is made on each call, so no parsing state carries over between calls.
            return new ParsedArgs(new DefaultParser().parse(options, args, stopAtNonOption));
        } catch (ParseException e) {
            throw new OptionParseException(e);
        }
    }
}
