/*
 * Message item of type 5 that reads an optional category from the "cat" attribute, passing it
 * through NumberParser.orDefault with "0" as the fallback, and writes it back as an encoded cat=
 * pair.
 */
package unnamed;

import java.util.HashMap;

/**
 * A TransferMessage item that carries a category.
 */

public final class CategoryItem extends TransferMessage {
    public String category = null;

    public CategoryItem() {
        setType((short) 5);
    }

    @Override
    public void readAttributes(HashMap attribHash) {
        super.readAttributes(attribHash);
        String key = "cat";
        if (attribHash.containsKey(key)) {
            String catStr = (String) attribHash.get(key);
            catStr = NumberParser.orDefault(catStr, "0");
            category = catStr;
        }
    }

    @Override
    public String toAttributeString() {
        String result = "" + super.toAttributeString();

        if (category != null) {
            // The comma goes in only when the parent already produced pairs, so the result never
            // starts with a separator.
            if (result.length() > 0) {
                result += ",";
            }
            result += "cat=" + NumberParser.encode(category);
        }
        return result;
    }
}
