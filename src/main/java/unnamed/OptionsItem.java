package unnamed;

import java.util.HashMap;

/**
 * A TransferMessage item that carries a set of options read from its
 * attributes.
 *
 */
public final class OptionsItem extends TransferMessage {
    /**
     * The options read from the attributes.
     */
    public SyncJob options = null;

    public OptionsItem() {
        // Type code 1 marks an options item.
        this.setType((short) 1);
    }

    
    @Override
    public void readAttributes(HashMap attribHash) {
        super.readAttributes(attribHash);

        // A new SyncJob is built from the full attribute map on every read, replacing any earlier
        // options.
        SyncJob so=new SyncJob();
        so.loadSettings(attribHash);
        this.options=so;
        
    }

    /**
     * Creates a String representation of the OptionsItem, followed by the
     * string form of its options.
     *
     * @return the String representation of this options item
     * @see SyncJob#toConfigString()
     */
    @Override
    public String toAttributeString() {
        String result = "" + super.toAttributeString();

        if (this.options != null) {
            if (result.length() > 0) {
                result += ",";
            }

            // The options string is appended as-is with no "key=" prefix, so its own key/value
            // pairs join the parent's list.
            result += this.options.toConfigString();
        }
        return result;
    }
    

}
