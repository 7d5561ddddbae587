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
}
