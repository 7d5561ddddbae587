package unnamed;

/**
 * The local disk, known to the command line as the site "MyComputer".
 */
public final class LocalComputer extends Endpoint {
    private static final LocalComputer instance = new LocalComputer();

    private LocalComputer() {
    }

    public static LocalComputer getInstance() {
        return instance;
    }

    @Override
    public String getName() {
        return "MyComputer";
    }

    @Override
    public String getAddress() {
        return "";
    }
}
