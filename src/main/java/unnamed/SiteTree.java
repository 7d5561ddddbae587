package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One tree of stored sites, with the node that was selected last.
 */
public final class SiteTree {
    final List<SiteNode> nodes = new ArrayList<SiteNode>();
    private SiteNode selected = null;

    public void select(SiteNode node) {
        selected = node;
    }

    public SiteNode getSelected() {
        return selected;
    }

    public void remove(SiteNode node) {
        nodes.remove(node);
        if (selected == node)
            selected = null;
    }
}
