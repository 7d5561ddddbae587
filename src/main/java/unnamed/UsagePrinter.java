package unnamed;

import org.apache.commons.cli.HelpFormatter;

/**
 * Prints the usage of an option set to standard output.
 */
public class UsagePrinter {

    /**
     * @param cmdName command name shown in the usage
     * @param options options to list
     * @param autoUsage true to print a usage line built from the options
     */
    public void print(String cmdName, OptionSet options, boolean autoUsage) {
        new HelpFormatter().printHelp(cmdName, options, autoUsage);
    }
}
