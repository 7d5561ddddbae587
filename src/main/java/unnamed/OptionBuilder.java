package unnamed;

/**
 * Builds command options step by step. The settings are kept in static state, so each
 * name(...) ... build() sequence must finish before the next one starts.
 */
public final class OptionBuilder {
    private static String name = null;
    private static String argName = null;
    private static String description = null;
    private static boolean hasArgs = false;

    private OptionBuilder() {
    }

    /**
     * Sets the option name, typed after a single dash.
     */
    public static void name(String value) {
        name = value;
    }

    /**
     * Sets the name of the option's value shown in the usage.
     */
    public static void argName(String value) {
        argName = value;
    }

    /**
     * Sets the description shown in the usage.
     */
    public static void description(String value) {
        description = value;
    }

    /**
     * Marks the option as taking one or more values. Options built without it are flags.
     */
    public static void finish() {
        hasArgs = true;
    }

    /**
     * Creates the option from the current settings and resets them.
     */
    public static CommandOption build() {
        try {
            return new CommandOption(name, argName, description, hasArgs);
        } finally {
            name = null;
            argName = null;
            description = null;
            hasArgs = false;
        }
    }
}
