package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import resources.bundle.StringUtil;

/**
 * The Site Manager's editor of one stored site: a "General" and a "Security" page over the fields
 * of an FtpSite. Edits stay in the fields until applyTo writes them into a site. Its listeners are
 * the nested classes below, one for each control they are attached to.
 */
public class SitePanel extends JPanel {
    /** The protocols in list order, and the icon code SiteCellRenderer draws each one with. */
    private static final String[] PROTOCOLS = { "FTP", "FTPS/Implicit", "FTPS/SSL", "FTPS/TLS",
        "SFTP/SSH", "WebDav", "WebDav/HTTPS", "S3", "S3/HTTPS" };
    private static final int[] CODES = { 2, 3, 4, 5, 14, 6, 7, 8, 9 };

    private final JFrame owner;
    private final JTextField siteField = new JTextField();
    private final JLabel changedLabel = new JLabel();
    private final JTabbedPane pages = new JTabbedPane();
    private final JTextField categoryField = new JTextField();
    private final JButton categoryButton = new JButton("...");
    private final JComboBox<String> protocolBox = new JComboBox<String>(PROTOCOLS);
    private final JTextField hostField = new JTextField();
    private final JTextField portField = new JTextField();
    private final JTextField userField = new JTextField();
    private final JPasswordField passwordField = new JPasswordField();
    private final JCheckBox showPasswordBox = new JCheckBox(StringUtil.tran("Show"));
    private final JTextField pathField = new JTextField();
    private final JCheckBox encryptionBox =
        new JCheckBox(StringUtil.tran("Encrypt the files uploaded to this site"));
    private final JPasswordField encryptionPasswordField = new JPasswordField();
    private final JCheckBox showEncryptionPasswordBox = new JCheckBox(StringUtil.tran("Show"));
    /** The text fields in the order of texts(FtpSite). */
    private final JTextField[] fields = { categoryField, hostField, portField, userField, passwordField,
        pathField, encryptionPasswordField };
    private final char echoChar = passwordField.getEchoChar();
    /** The site shown, or null. */
    private FtpSite site = null;
    /** The protocol selected before the current selection, for the port default. */
    private String previousProtocol = null;

    public SitePanel(JFrame owner) {
        super(new BorderLayout(5, 5));
        this.owner = owner;
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        protocolBox.setRenderer(new SiteCellRenderer(this));
        siteField.setEditable(false);
        JPanel title = new JPanel(new BorderLayout(5, 0));
        title.add(new JLabel(StringUtil.tran("Site:")), BorderLayout.WEST);
        title.add(siteField, BorderLayout.CENTER);
        title.add(changedLabel, BorderLayout.EAST);
        add(title, BorderLayout.NORTH);
        pages.addTab(StringUtil.tran("General"), page("Category:", pair(categoryField, categoryButton),
            "Protocol:", protocolBox, "Host:", hostField, "Port:", portField, "User name:", userField,
            "Password:", pair(passwordField, showPasswordBox), "Remote path:", pathField));
        pages.addTab(StringUtil.tran("Security"), page("", encryptionBox,
            "Password:", pair(encryptionPasswordField, showEncryptionPasswordBox)));
        add(pages, BorderLayout.CENTER);

        // Typing in a field refreshes the "(changed)" mark.
        KeyListener typed = new FieldTypedListener(this);
        for (JTextField f : new JTextField[] { categoryField, hostField, portField, userField, pathField })
            f.addKeyListener(typed);
        passwordField.addKeyListener(new PasswordTypedListener(this));
        encryptionPasswordField.addKeyListener(new EncryptionPasswordTypedListener(this));
        // Enter in a field moves on to the next one.
        categoryField.addActionListener(new CategoryEnterListener(this));
        hostField.addActionListener(new HostEnterListener(this));
        portField.addActionListener(new PortEnterListener(this));
        userField.addActionListener(new UserEnterListener(this));
        passwordField.addActionListener(new PasswordEnterListener(this));
        pathField.addActionListener(new PathEnterListener(this));
        encryptionPasswordField.addActionListener(new EncryptionPasswordEnterListener(this));
        // The protocol, category and encryption controls do their job and refresh the mark.
        protocolBox.addActionListener(new ProtocolSelectionListener(this));
        protocolBox.addActionListener(new ProtocolMarkListener(this));
        categoryButton.addActionListener(new CategoryChoiceListener(this));
        categoryButton.addActionListener(new CategoryMarkListener(this));
        encryptionBox.addActionListener(new EncryptionToggleListener(this));
        encryptionBox.addActionListener(new EncryptionMarkListener(this));
        // The show boxes show a password in plain text.
        showPasswordBox.addActionListener(new ShowPasswordListener(this));
        showEncryptionPasswordBox.addActionListener(new ShowEncryptionPasswordListener(this));
        // The site's name is only shown here, so Enter in it has nothing to do.
        siteField.addActionListener(new SiteEnterListener(this));
        setSite(null);
    }

    /** The icon code of a protocol name for SiteCellRenderer; 0 for any other name. */
    public static int categoryOf(String name) {
        int i = Arrays.asList(PROTOCOLS).indexOf(name);
        return i < 0 ? 0 : CODES[i];
    }

    /** Shows the site's fields; null clears them and makes the panel read-only. */
    public void setSite(FtpSite site) {
        this.site = site;
        String[] values = site == null ? new String[9] : texts(site);
        // The port is filled after the protocol, so the old site's port gets no default.
        previousProtocol = values[7];
        protocolBox.setSelectedItem(values[7]);
        for (int i = 0; i < fields.length; i++)
            fields[i].setText(values[i]);
        encryptionBox.setSelected(Boolean.parseBoolean(values[8]));
        siteField.setText(site == null ? "" : site.getId());
        setEditable(site != null);
        updateMark();
    }

    /** Read-only when false. */
    public void setEditable(boolean editable) {
        for (JTextField f : fields)
            f.setEditable(editable);
        protocolBox.setEnabled(editable);
        categoryButton.setEnabled(editable);
        encryptionBox.setEnabled(editable);
        encryptionToggled();
    }

    /** True while a site is shown. */
    public boolean hasSite() {
        return site != null;
    }

    /** The 0-based index of the settings page shown. */
    public int getPageIndex() {
        return pages.getSelectedIndex();
    }

    /** True when the edited values differ from the site's. */
    public boolean hasChanges(FtpSite site) {
        FtpSite edited = FtpSite.create();
        applyTo(edited);
        return !Arrays.equals(texts(edited), texts(site));
    }

    /** Writes the edited values into the site; an empty or bad port gives the protocol's default. */
    public void applyTo(FtpSite site) {
        String selected = (String) protocolBox.getSelectedItem();
        site.setCategory(categoryField.getText());
        site.setProtocol(selected);
        site.setHost(hostField.getText());
        site.setPort(NumberParser.parseInt(portField.getText(), FtpSite.defaultPort(selected, 21)));
        site.setUsername(userField.getText());
        site.setPassword(new String(passwordField.getPassword()));
        site.setDefaultPath(pathField.getText());
        site.setLocalEncryption(encryptionBox.isSelected());
        site.setLocalEncryptionPassword(new String(encryptionPasswordField.getPassword()));
    }

    /** The site's values in the order of the text fields, then its protocol and local encryption. */
    private static String[] texts(FtpSite s) {
        return new String[] { s.getCategory(), s.getHost(), String.valueOf(s.getPort()), s.getUsername(),
            s.getPassword(), s.getDefaultPath(), s.getEncryptionPassword(), s.getProtocol(),
            String.valueOf(s.isLocalEncryption()) };
    }

    private void updateMark() {
        changedLabel.setText(site != null && hasChanges(site) ? StringUtil.tran("(changed)") : "");
    }

    /** A new protocol brings its default port when the port was empty or the old protocol's default. */
    private void protocolSelected() {
        String selected = (String) protocolBox.getSelectedItem();
        String port = portField.getText().trim();
        if (port.isEmpty() || port.equals(String.valueOf(FtpSite.defaultPort(previousProtocol, 21)))) {
            portField.setText(String.valueOf(FtpSite.defaultPort(selected, 21)));
            updateMark();
        }
        previousProtocol = selected;
    }

    /** Puts the category picked in the category selection dialog into the category field. */
    private void chooseCategory() {
        SiteSelectionDialog dialog = new SiteSelectionDialog(owner, site, true);
        dialog.setVisible(true);
        if (dialog.result == JOptionPane.OK_OPTION) {
            categoryField.setText(dialog.siteTree.getSelectedCategory());
            updateMark();
        }
    }

    private void encryptionToggled() {
        encryptionPasswordField.setEnabled(encryptionBox.isSelected());
    }

    private void reveal(JCheckBox box, JPasswordField field) {
        field.setEchoChar(box.isSelected() ? (char) 0 : echoChar);
    }

    private void nextField(ActionEvent e) {
        ((Component) e.getSource()).transferFocus();
    }

    /** A page of label and control rows. */
    private static JPanel page(Object... rows) {
        JPanel page = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 6, 4, 6);
        c.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < rows.length; i += 2) {
            c.gridy = i / 2;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            page.add(new JLabel(StringUtil.tran((String) rows[i])), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            page.add((Component) rows[i + 1], c);
        }
        c.gridy++;
        c.weighty = 1;
        page.add(new JLabel(), c);
        return page;
    }

    private static JPanel pair(Component field, Component button) {
        JPanel pair = new JPanel(new BorderLayout(5, 0));
        pair.add(field, BorderLayout.CENTER);
        pair.add(button, BorderLayout.EAST);
        return pair;
    }

    /**
     * Key listener that forwards key releases to its panel.
     */
    private static final class FieldTypedListener extends KeyAdapter {
        private SitePanel panel;

        FieldTypedListener(SitePanel parent) {
            panel = parent;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            panel.updateMark();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class ProtocolSelectionListener implements ActionListener {
        private SitePanel panel;

        ProtocolSelectionListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.protocolSelected();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class CategoryChoiceListener implements ActionListener {
        private SitePanel panel;

        CategoryChoiceListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.chooseCategory();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class EncryptionToggleListener implements ActionListener {
        private SitePanel panel;

        EncryptionToggleListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.encryptionToggled();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class ShowPasswordListener implements ActionListener {
        private SitePanel panel;

        ShowPasswordListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.reveal(panel.showPasswordBox, panel.passwordField);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class ShowEncryptionPasswordListener implements ActionListener {
        private SitePanel panel;

        ShowEncryptionPasswordListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.reveal(panel.showEncryptionPasswordBox, panel.encryptionPasswordField);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class CategoryEnterListener implements ActionListener {
        private SitePanel panel;

        CategoryEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class HostEnterListener implements ActionListener {
        private SitePanel panel;

        HostEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class PortEnterListener implements ActionListener {
        private SitePanel panel;

        PortEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class UserEnterListener implements ActionListener {
        private SitePanel panel;

        UserEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class PasswordEnterListener implements ActionListener {
        private SitePanel panel;

        PasswordEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Key listener; EncryptionPasswordTypedListener forwards to the same handler.
     */
    private static final class PasswordTypedListener extends KeyAdapter {
        private SitePanel panel;

        PasswordTypedListener(SitePanel parent) {
            panel = parent;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            panel.updateMark();
        }
    }

    /**
     * Key listener; PasswordTypedListener forwards to the same handler.
     */
    private static final class EncryptionPasswordTypedListener extends KeyAdapter {
        private SitePanel panel;

        EncryptionPasswordTypedListener(SitePanel parent) {
            panel = parent;
        }

        @Override
        public void keyReleased(KeyEvent e) {
            panel.updateMark();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class PathEnterListener implements ActionListener {
        private SitePanel panel;

        PathEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class EncryptionPasswordEnterListener implements ActionListener {
        private SitePanel panel;

        EncryptionPasswordEnterListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.nextField(e);
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class EncryptionMarkListener implements ActionListener {
        private SitePanel panel;

        EncryptionMarkListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.updateMark();
        }
    }

    /**
     * Listener that keeps a panel reference but never uses it.
     */
    private static final class SiteEnterListener implements ActionListener {
        private SitePanel panel;

        SiteEnterListener(SitePanel parent) {
            panel = parent;
        }

        // Intentionally does nothing.
        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class ProtocolMarkListener implements ActionListener {
        private SitePanel panel;

        ProtocolMarkListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.updateMark();
        }
    }

    /**
     * Action listener that forwards the event to its panel.
     */
    private static final class CategoryMarkListener implements ActionListener {
        private SitePanel panel;

        CategoryMarkListener(SitePanel parent) {
            panel = parent;
        }

        public void actionPerformed(ActionEvent e) {
            panel.updateMark();
        }
    }
}
