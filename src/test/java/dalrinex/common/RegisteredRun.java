package dalrinex.common;

import unnamed.AppContext2;

/**
 * Test start of the command line behind the licence check: it sets an enterprise licence in
 * memory, as only tests may, and runs Commander.
 */
public final class RegisteredRun {
    public static void main(String[] args) {
        AppContext2.context().registered = true;
        AppContext2.context().licenseType = 4;
        Commander.main(args);
    }
}
