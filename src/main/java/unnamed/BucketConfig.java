package unnamed;

/**
 * What the bucket dialog chose for a new bucket: its location.
 */
public class BucketConfig {
    public String location;
}
