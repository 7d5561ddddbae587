package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * A list renderer that reuses one label for every cell, so every property must be set again on
 * each call.
 */
final class SiteCellRenderer extends JLabel implements ListCellRenderer {

  private Border emptyBorder;
  private SitePanel sitePanel;

  public SiteCellRenderer(SitePanel parent) {

    sitePanel = parent;
    // Don't paint behind the component.
    this.setOpaque(true);

    this.setHorizontalAlignment(LEFT);
    // Without opaque painting, the label's background would not be drawn behind it.
    this.setVerticalAlignment(CENTER);

    // An empty border required to indent the component a bit all around.
    this.emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 0);

  }

  // Picks the icon by the category code of the given name.
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
    // The border is set again on each call because the label is shared by all cells.
    this.setBorder(this.emptyBorder);

    // Values must be Strings, or the cast throws ClassCastException.
    String key = (String) value;
    int category = SitePanel.categoryOf(key);
    switch (category) {
      case 1:
        setIcon(AppContext2.categoryIcon);
        break;
      case 2:
      case 3:
      case 4:
      case 5:
       setIcon(AppContext2.siteIcon);
        break;
      case 6:
      case 7:
        setIcon(AppContext2.folderIcon);
        break;
      case 8:
      case 9:
        setIcon(AppContext2.cloudIcon);
        break;
      case 10:
      case 11:
        setIcon(AppContext2.storageIcon);
        break;
      case 12:
      case 13:
        setIcon(AppContext2.bucketIcon);
        break;
      case 14:
        // Category 14 clears the icon, so an icon left from a previous cell does not show through.
        setIcon(null);
        break;
      // For any other category, a key other than the three names here has no icon.
      default:
        if("iDisk".equals(key)) {
          setIcon(AppContext2.iDiskIcon);
        } else if("Walrus".equals(key)) {
          setIcon(AppContext2.walrusIcon);
        } else if("DreamObjects".equals(key)) {
          setIcon(AppContext2.dreamObjectsIcon);
        } else {
          setIcon(null);
        }
        break;
    }
    this.setText(key);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    setForeground(selected ? list.getSelectionForeground() : list.getForeground());

    return this;
  }
}
