/*
 * Keeps bookmarked FTP sites in step between the persistent tree held by SiteManager and the site
 * map in AppContext2. Each method walks the tree with an anonymous SiteVisitor. For add, update,
 * select and delete, the visitor returns true for the node whose ID matches. The change is saved
 * only when traverse reports that match; otherwise an IllegalArgumentException carries the ID. The
 * constructor must load the store first, so a failed load stops construction.
 */
package unnamed;

public final class BookmarkManager {
  /**
   * Created lazily by getInstance() on the first call and reused after that.
   */
  private static BookmarkManager instance = null;
  private SiteManager store;

  public BookmarkManager() {
    store = SiteManager.getInstance();
    // A false result from load() aborts construction, so no instance ever exists with an unloaded
    // store.
    if (!store.load()) {
      throw new IllegalStateException("Cannot load the bookmarks");
    }
  }

  public static BookmarkManager getInstance() {
    if (instance == null) {
      instance = new BookmarkManager();
    }
    return instance;
  }

  /**
   * Success is reported as true; a failure is thrown as an exception rather than returned as
   * false.
   */
  public final boolean addSite(final FtpSite site) {
    // Fills the site map from the stored tree first, so the duplicate check below also sees sites
    // that were saved earlier.
    loadSites(false);

    String id = site.getId();
    if (AppContext2.getInstance().getSiteMap().containsKey(id)) {
      throw new IllegalArgumentException("FTP site ID already existed: " + id);
    } else {
      store.addSite(site);
      store.saveSites(false);
      return true;
    }
  }

  public final boolean updateSite(final FtpSite site) {
    SiteVisitor visitor = new SiteVisitor() {
      @Override
      public final boolean visit(SiteTree stree, SiteNode snode) {
        if (site.getId().equals(snode.getId())) {
          // The matching node and the given site are tied with updateFrom(snode, true) before the
          // save.
          site.updateFrom(snode, true);
          return true;
        }
        return false;
      }
    };
    if (store.traverse(visitor)) {
      store.saveSites(false);
      return true;
    } else {
      throw new IllegalArgumentException("Cannot find the site with ID " + site.getId());
    }
  }

  public final boolean selectSite(final String id) {
    SiteVisitor visitor = new SiteVisitor() {
      public final boolean visit(SiteTree stree, SiteNode snode) {
        if (id.equals(snode.getId())) {
          stree.select(snode);
          return true;
        }
        return false;
      }
    };
    if (store.traverse(visitor)) {
      store.saveSites(false);
      return true;
    } else {
      throw new IllegalArgumentException("Cannot find the site with ID " + id);
    }
  }

  public final boolean deleteSite(final String id) {
    SiteVisitor visitor = new SiteVisitor() {
      @Override
      public final boolean visit(SiteTree stree, SiteNode snode) {
        if (id.equals(snode.getId())) {
          stree.remove(snode);
          return true;
        }
        return false;
      }
    };
    if (store.traverse(visitor)) {
      // Drops the ID from the context's site map too, so a later addSite with the same ID passes
      // the duplicate check.
      AppContext2.getInstance().getSiteMap().remove(id);
      store.saveSites(false);
      return true;
    } else {
      throw new IllegalArgumentException("Cannot find the site with ID " + id);
    }
  }

  public final void loadSites(final boolean verbose) {
    SiteVisitor visitor = new SiteVisitor() {
      @Override
      public final boolean visit(SiteTree stree, SiteNode snode) {
        FtpSite site = FtpSite.create();
        site.loadFrom(snode);
        // When two nodes share an ID, the first one visited is kept and each later one is logged
        // to stderr and skipped.
        if (AppContext2.getInstance().getSiteMap().containsKey(site.getId())) {
          System.err.println("Skip the duplicated site with ID " + site.getId());
        } else {
          AppContext2.getInstance().getSiteMap().put(site.getId(), site);
        }
        // In verbose mode the line is printed even for a skipped duplicate, using the values read
        // from that node.
        if (verbose) {
          System.out.println(site.getId() + "\t" + site.describe(false, false));
        }
        // The visitor returns false for every node, so no node counts as a match.
        return false;
      }
    };

    store.traverse(visitor);

  }
}
