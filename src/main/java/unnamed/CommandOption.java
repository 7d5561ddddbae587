package unnamed;

import org.apache.commons.cli.Option;

/**
 * A command line option whose name is typed after a single dash, e.g. "-action".
 */
public class CommandOption extends Option {

    /**
     * @param name option name
     * @param argName value name for the usage, may be null
     * @param description description for the usage
     * @param hasArgs true if the option takes one or more values
     */
    public CommandOption(String name, String argName, String description, boolean hasArgs) {
        super(name, description);
        if (argName != null) {
            setArgName(argName);
        }
        if (hasArgs) {
            setArgs(Option.UNLIMITED_VALUES);
        }
    }
}
