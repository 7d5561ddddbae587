package unnamed;

import org.apache.commons.cli.CommandLine;

/**
 * The result of parsing the command line.
 */
public class ParsedArgs {
    private final CommandLine line;

    public ParsedArgs(CommandLine line) {
        this.line = line;
    }

    /**
     * @return true if the option was given; false also for a name the parsed set does not declare
     */
    public boolean hasOption(String name) {
        return line.hasOption(name);
    }

    /**
     * @return the first value of the option, or null
     */
    public String getValue(String name) {
        return line.getOptionValue(name);
    }

    /**
     * @return all values of the option, or null
     */
    public String[] getValues(String name) {
        return line.getOptionValues(name);
    }

    public boolean has(String name) {
        return hasOption(name);
    }

    public String get(String name) {
        return getValue(name);
    }

    public String[] getAll(String name) {
        return getValues(name);
    }
}
