package unnamed;

/**
 * The S3 locations a new bucket can be made in: { name shown in the dialog, location code }. The
 * first is the default, US Standard, whose code "US" JetS3t sends as no location.
 */
public final class S3Locations {
    public static final String[][] LOCATIONS = {
        { "US Standard", "US" },
        { "US West (Oregon)", "us-west-2" },
        { "US West (N. California)", "us-west-1" },
        { "EU (Ireland)", "eu-west-1" },
        { "EU (Frankfurt)", "eu-central-1" },
        { "Asia Pacific (Singapore)", "ap-southeast-1" },
        { "Asia Pacific (Sydney)", "ap-southeast-2" },
        { "Asia Pacific (Tokyo)", "ap-northeast-1" },
        { "South America (Sao Paulo)", "sa-east-1" } };

    private S3Locations() {
    }
}
