package unnamed;

/**
 * Parses command line arguments against an option set.
 */
public interface ArgParser {

    /**
     * Same as parse(options, args, false).
     */
    ParsedArgs parse(OptionSet options, String[] args) throws OptionParseException;

    /**
     * @param stopAtNonOption if true, an unknown token ends option parsing instead of failing
     */
    ParsedArgs parse(OptionSet options, String[] args, boolean stopAtNonOption)
            throws OptionParseException;
}
