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
    private static String longOpt = null;
    private static boolean oneArg = false;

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
     * Same as finish(): the option takes one or more values; it is not made mandatory.
     */
    public static void required() {
        finish();
    }

    /**
     * Marks the option as taking exactly one value.
     */
    public static void hasArg() {
        oneArg = true;
    }

    /**
     * Sets the long name of the option.
     */
    public static void longOpt(String value) {
        longOpt = value;
    }

    /**
     * Creates the option of the given name from the current settings and resets them.
     */
    public static CommandOption create(String value) {
        name(value);
        String longName = longOpt;
        boolean one = oneArg;
        longOpt = null;
        oneArg = false;
        CommandOption option = build();
        option.setLongOpt(longName);
        if (one)
            option.setArgs(1);
        return option;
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
