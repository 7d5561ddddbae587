package unnamed;

import org.apache.commons.cli.Options;

/**
 * The set of options one parse accepts.
 */
public class OptionSet extends Options {

    /**
     * Adds an option to the set.
     */
    public void add(CommandOption option) {
        addOption(option);
    }

    /**
     * Adds an option with a short and a long name, taking one value or none.
     */
    public void add(String opt, String longOpt, boolean hasArg, String description) {
        addOption(opt, longOpt, hasArg, description);
    }
}
