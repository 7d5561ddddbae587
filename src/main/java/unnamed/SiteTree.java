package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One tree of stored sites, with the node that was selected last.
 */
public final class SiteTree {
    final List<SiteEntry2> nodes = new ArrayList<SiteEntry2>();
    private SiteEntry2 selected = null;

    public void select(SiteEntry2 node) {
        selected = node;
    }

    public SiteEntry2 getSelected() {
        return selected;
    }

    public void remove(SiteEntry2 node) {
        nodes.remove(node);
        if (selected == node)
            selected = null;
    }
}
