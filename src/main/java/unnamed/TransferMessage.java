package unnamed;

import java.util.HashMap;

/**
 * Queue item under the names the command line and the item subclasses use: the type or code is
 * the item's kind, and the attributes are its option string.
 */
public class TransferMessage extends QueueItem implements SyncReceiver {

    public final void setType(short type) {
        setKind(type);
    }

    public final void setCode(short code) {
        setKind(code);
    }

    /** Subclasses read their own keys after calling this. */
    public void readAttributes(HashMap attribHash) {
        super.applyOptions(attribHash);
    }

    @Override
    protected final void applyOptions(HashMap options) {
        readAttributes(options);
    }

    /** Subclasses append their own keys to this. */
    public String toAttributeString() {
        return super.toOptionString();
    }

    @Override
    public final String toOptionString() {
        return toAttributeString();
    }
}
