package unnamed;

/**
 * Visits the site nodes of the SiteManager; returning true stops the traversal.
 */
public interface SiteVisitor {
    boolean visit(SiteTree tree, SiteNode node);
}
