package unnamed;

import java.util.HashMap;

public final class CommandItem extends TransferMessage {
    public String command = null;

    public CommandItem() {
        // Type code 10 marks a command item.
        this.setType((short) 10);
    }

    
    /**
     * Fills this CommandItem from the given attributes.
     * @param attribHash The HashMap to read the attributes from
     *
     */
    @Override
    public void readAttributes(HashMap attribHash) {
        super.readAttributes(attribHash);
        String key = "cmd";
        // The command stays null when the "cmd" key is absent. An earlier value is kept.
        if (attribHash.containsKey(key)) {
            this.command = (String) attribHash.get(key);
        }
    }

    
    /**
     * Creates a String representation of the CommandItem in the format
     * <p>
     * <i>key=value[,key=value[,...]]</i>
     *
     * @return the String representation of this command item
     */
    @Override
    public String toAttributeString() {
        String result = "" + super.toAttributeString();

        // Null or empty commands are left out entirely. A comma is added only when the parent
        // wrote attributes.
        if (command != null && !command.equals("")) {
            if (result.length() > 0)
                result += ",";
            // Encoded, so separators in the command can't break the key=value list.
            result += "cmd=" + NumberParser.encode(command);
        }
        return result;
    }
}
