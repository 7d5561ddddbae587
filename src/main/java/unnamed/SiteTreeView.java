package unnamed;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import resources.bundle.StringUtil;

/**
 * The stored sites as a tree: the categories under the root ("Sites", no category), each with
 * its sites. Selecting a site shows it in the editor, when there is one. New, Duplicate and
 * Delete change the store at once; Open connects the selected site through the Site Manager.
 * A chooser tree only picks.
 */
public class SiteTreeView extends JPanel {
    private final SiteManager manager;
    private final SitePanel editor;
    private final boolean chooser;
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode(StringUtil.tran("Sites"));
    private final JTree tree = new JTree(root);
    private boolean modified = false;

    private final Action newAction = MainController.action("New Site", () -> add(FtpSite.create(), getSelectedCategory()));
    private final Action duplicateAction = MainController.action("Duplicate", () -> {
        FtpSite copy = FtpSite.create();
        copy.loadFrom(getSelectedSite());
        add(copy, copy.getCategory());
    });
    private final Action deleteAction = MainController.action("Delete", () -> delete());
    private final Action openAction = MainController.action("Open", () -> {
        SiteManagerDialog dialog = (SiteManagerDialog) SwingUtilities.getAncestorOfClass(SiteManagerDialog.class, this);
        if (dialog != null && getSelectedSite() != null)
            dialog.connect();
    });

    public SiteTreeView(SiteManager manager, SitePanel editor, boolean chooser) {
        super(new BorderLayout());
        this.manager = manager;
        this.editor = editor;
        this.chooser = chooser;
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> selected());
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && getSelectedSite() != null)
                    openAction.actionPerformed(null);
            }
        });
        add(new JScrollPane(tree), BorderLayout.CENTER);
        refresh();
    }

    public Action getNewAction() {
        return newAction;
    }

    public Action getDuplicateAction() {
        return duplicateAction;
    }

    public Action getDeleteAction() {
        return deleteAction;
    }

    public Action getOpenAction() {
        return openAction;
    }

    /** Builds the tree again from the store, keeping the selected site. */
    public void refresh() {
        SiteNode selected = getSelectedSite();
        final TreeMap<String, List<SiteNode>> categories = new TreeMap<String, List<SiteNode>>();
        manager.traverse((tree, node) -> {
            categories.computeIfAbsent(node.get("category", ""), c -> new ArrayList<SiteNode>()).add(node);
            return false;
        });
        root.removeAllChildren();
        for (String category : categories.keySet()) {
            DefaultMutableTreeNode parent = root;
            if (!category.isEmpty())
                root.add(parent = new DefaultMutableTreeNode(category));
            for (SiteNode node : categories.get(category))
                parent.add(new DefaultMutableTreeNode(new Site(node)));
        }
        ((DefaultTreeModel) tree.getModel()).reload();
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        if (selected != null)
            setSite(AppContext2.getInstance().getSite(selected.getId()));
        selected();
    }

    /** Selects the node of the site; null selects nothing. */
    public void setSite(FtpSite site) {
        for (int i = 0; site != null && i < tree.getRowCount(); i++) {
            Object node = ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
            if (node instanceof Site && ((Site) node).node.getId().equals(site.getId()))
                tree.setSelectionRow(i);
        }
    }

    /** The selected site's node, or null. */
    public SiteNode getSelectedSite() {
        Object node = selectedObject();
        return node instanceof Site ? ((Site) node).node : null;
    }

    /** The selected category: its name, "" for the root; null when a site or nothing is selected. */
    public String getSelectedCategory() {
        Object node = selectedObject();
        return node == null || node instanceof Site ? null : node == root.getUserObject() ? "" : (String) node;
    }

    private Object selectedObject() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    private void selected() {
        SiteNode node = getSelectedSite();
        if (editor != null) {
            editor.setSite(node == null ? null : AppContext2.getInstance().getSite(node.getId()));
            editor.setEditable(node != null);
        }
        duplicateAction.setEnabled(node != null);
        deleteAction.setEnabled(node != null);
        openAction.setEnabled(node != null && !chooser);
    }

    /** Marks the store changed; a change is saved to sites.xml at once. */
    public void setModified(boolean modified) {
        this.modified |= modified;
        if (modified)
            manager.saveSites(false);
    }

    /** True when this view changed the store. */
    public boolean hasChanges() {
        return modified;
    }

    public boolean isChooser() {
        return chooser;
    }

    /** Stores the site under a free ID in the category and selects it. */
    private void add(FtpSite site, String category) {
        String base = site.getId() == null ? StringUtil.tran("New site") : site.getId();
        String id = base;
        for (int n = 2; AppContext2.getInstance().getSite(id) != null; n++)
            id = base + " " + n;
        site.setSiteId(id);
        site.setCategory(category == null ? "" : category);
        manager.addSite(site);
        AppContext2.getInstance().getSiteMap().put(id, site);
        setModified(true);
        refresh();
        setSite(site);
    }

    /** Removes the selected site from the store, once confirmed. */
    private void delete() {
        final SiteNode node = getSelectedSite();
        if (node == null || JOptionPane.showConfirmDialog(this, StringUtil.tran("Delete the site") + " " + node.getId() + "?",
                StringUtil.tran("Delete"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        manager.traverse((tree, n) -> {
            if (n == node)
                tree.remove(n);
            return n == node;
        });
        AppContext2.getInstance().getSiteMap().remove(node.getId());
        setModified(true);
        refresh();
    }

    /** A site node, shown by its ID. */
    private static final class Site {
        final SiteNode node;

        Site(SiteNode node) {
            this.node = node;
        }

        @Override
        public String toString() {
            return node.getId();
        }
    }
}
