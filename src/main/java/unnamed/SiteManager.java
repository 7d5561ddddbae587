/*
 * Keeps one shared site tree in memory and stores it as sites.xml in the config home. load parses
 * the file with SAX into a fresh tree and swaps it in only when parsing succeeds. saveSites writes
 * the tree back as one site element per node under a sites root, with the selected node's id on
 * that root. Every method that touches the tree locks the single instance, so loading, adding,
 * visiting and saving never overlap.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Store of the site tree, kept as sites.xml in the config home.
 */
public final class SiteManager {
    private static Log log = LogFactory.getLog(SiteManager.class);
    private static SiteManager instance = null;
    private SiteTree tree = new SiteTree();

    public static synchronized SiteManager getInstance() {
        // The instance is created lazily under the class lock, so callers on different threads all
        // get the same one.
        if (instance == null)
            instance = new SiteManager();
        return instance;
    }

    private File getFile() {
        return new File(AppDirs.getConfigHome(), "sites.xml");
    }

    /**
     * Reads the stored sites. A missing file is an empty tree; an unreadable one gives false.
     */
    public synchronized boolean load() {
        final SiteTree loaded = new SiteTree();
        File file = getFile();
        if (file.isFile()) {
            try {
                // A reader from AppContext2 is used when one is set; otherwise a new SAX parser
                // supplies its reader.
                XMLReader reader = AppContext2.xmlReader != null ? AppContext2.xmlReader
                    : SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                reader.setContentHandler(new DefaultHandler() {
                    private String selected = null;

                    @Override
                    public void startElement(String uri, String localName, String qName, Attributes atts) {
                        // The root element arrives before its children, so the selected id is
                        // known by the time each site is checked against it.
                        if ("sites".equals(qName)) {
                            selected = atts.getValue("selected");
                        } else if ("site".equals(qName)) {
                            SiteNode node = new SiteNode(atts.getValue("id"));
                            for (int i = 0; i < atts.getLength(); i++) {
                                // The id goes to the constructor; every other attribute becomes a
                                // node field under its own name, which is the form saveSites
                                // writes.
                                if (!"id".equals(atts.getQName(i)))
                                    node.set(atts.getQName(i), atts.getValue(i));
                            }
                            loaded.nodes.add(node);
                            // A node without an id is never selected.
                            if (node.getId() != null && node.getId().equals(selected))
                                loaded.select(node);
                        }
                    }
                });
                reader.parse(new InputSource(file.toURI().toString()));
            } catch (Exception e) {
                log.error("Cannot read " + file, e);
                return false;
            }
        }
        // A missing file also lands here, so sites held only in memory are dropped.
        tree = loaded;
        return true;
    }

    /** Drops the tree in memory for the one stored, as another instance may have changed it. */
    public void reset() {
        // The result is ignored, so after a failed read the tree in memory stays as it was.
        load();
    }

    public synchronized void addSite(FtpSite site) {
        SiteNode node = new SiteNode(site.getId());
        site.updateFrom(node, true);
        // The new node exists only in memory until saveSites is called.
        tree.nodes.add(node);
    }

    /**
     * Visits every node until a visitor returns true.
     *
     * @return true if a visitor returned true
     */
    public synchronized boolean traverse(SiteVisitor visitor) {
        // Iterating over a copy lets a visitor add or remove nodes without a
        // ConcurrentModificationException.
        for (SiteNode node : new ArrayList<SiteNode>(tree.nodes)) {
            if (visitor.visit(tree, node))
                return true;
        }
        return false;
    }

    /**
     * Writes the tree to sites.xml; verbose also prints how many sites were saved.
     */
    public synchronized void saveSites(boolean verbose) {
        File file = getFile();
        // The directories are created so that the first save works even before the config home
        // exists.
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sites");
            if (tree.getSelected() != null)
                out.write(" selected=\"" + escape(tree.getSelected().getId()) + "\"");
            out.write(">\n");
            for (SiteNode node : tree.nodes) {
                out.write("  <site id=\"" + escape(node.getId()) + "\"");
                for (java.util.Map.Entry<String, String> field : node.fields.entrySet())
                    out.write(" " + field.getKey() + "=\"" + escape(field.getValue()) + "\"");
                out.write("/>\n");
            }
            out.write("</sites>\n");
        } catch (IOException e) {
            // A write failure is thrown unchecked, not returned as false the way load reports it.
            throw new IllegalStateException("Cannot save the sites to " + file, e);
        }
        if (verbose)
            System.out.println("Saved " + tree.nodes.size() + " site(s) to " + file);
    }

    private static String escape(String s) {
        // & is replaced first so that the entities added afterwards are not escaped again: a&"b
        // becomes a&amp;&quot;b. A newline is written as &#10; because XML turns a literal newline
        // inside an attribute into a space.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("\n", "&#10;");
    }
}
