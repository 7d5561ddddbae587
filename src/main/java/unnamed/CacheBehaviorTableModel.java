/*
 * Shows a list of cache behaviors plus one default behavior as a read-only Swing table with six
 * text columns. The list rows come first and the default behavior is always the extra last row, at
 * index behaviors.size(). Row-based getters and setters use that same mapping, so the last row
 * reads or replaces the default. Every change is made through this model's methods, which fire a
 * full data-changed event so the table repaints.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

import resources.bundle.StringUtil;

final class CacheBehaviorTableModel extends DefaultTableModel {

  /**
   * Shown as the last row; it never enters the behaviors list, so it cannot be moved or removed.
   */
  private CacheBehavior defaultBehavior = new CacheBehavior();
  private List behaviors = new ArrayList();

  public static final String[] columnNames = {
          StringUtil.tran("Path Pattern"),
          StringUtil.tran("Origin"),
          StringUtil.tran("Viewer Protocol Policy"),
          StringUtil.tran("Forward Query String"),
          StringUtil.tran("Min TTL"),
          StringUtil.tran("Trusted Signers"),
  };

  @Override
  public final Class getColumnClass(int column) {

    return String.class;

  }

  /**
   * The array's elements are copied into the existing list, so later changes to the array do not
   * reach the model.
   */
  public final void setBehaviors(CacheBehavior defaultBehavior, CacheBehavior[] behaviorArray) {

    this.defaultBehavior = defaultBehavior;

    behaviors.clear();

    for (int i = 0; i < behaviorArray.length; i++) {
      behaviors.add(behaviorArray[i]);
    }

    fireTableDataChanged();

  }

  public final void addBehavior(CacheBehavior behavior) {

    // New behaviors go to the top, at row 0, pushing all others down by one.
    behaviors.add(0, behavior);

    fireTableDataChanged();

  }

  public final void removeBehavior(int row) {

    if (row >= 0 && row < behaviors.size()) {
      behaviors.remove(row);

      fireTableDataChanged();
    }

  }

  /**
   * Rows past the list map to the default; for example, with 3 behaviors, row 3 returns the
   * default and row 4 returns null.
   */
  public final CacheBehavior getBehavior(int row) {

    if (row >= 0 && row < behaviors.size()) {

      return (CacheBehavior) behaviors.get(row);
    } else if (row == behaviors.size()) {

      return defaultBehavior;
    }

    return null;

  }

  /**
   * Row index behaviors.size() replaces the default behavior; any other out-of-range row is
   * ignored without an event.
   */
  public final void setBehavior(int row, CacheBehavior behavior) {

    if (row >= 0 && row < behaviors.size()) {

      behaviors.set(row, behavior);

      fireTableDataChanged();
    } else if (row == behaviors.size()) {

      defaultBehavior = behavior;

      fireTableDataChanged();
    }

  }

  public final CacheBehavior getDefaultBehavior() {

    return defaultBehavior;

  }

  /**
   * Returns the live list, so changes made through it fire no table event.
   */
  public final List getBehaviors() {

    return behaviors;

  }

  @Override
  public final int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public final String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public final int getRowCount() {

    // The DefaultTableModel constructor calls getRowCount before this class's field initializers
    // have run, when behaviors is still null.
    if (behaviors == null) {
      return 0;
    }

    return behaviors.size() + 1;

  }

  @Override
  public final boolean isCellEditable(int row, int column) {
    return false;
  }

  public final boolean moveUp(int row) {

    // Row 0 and the default row cannot move up.
    if (row > 0 && row < behaviors.size()) {

      CacheBehavior previous = (CacheBehavior) behaviors.get(row - 1);
      behaviors.set(row - 1, behaviors.get(row));
      behaviors.set(row, previous);

      fireTableDataChanged();

      return true;

    }

    return false;

  }

  public final boolean moveDown(int row) {

    // The last list row cannot move down, because the default row must stay last.
    if (row >= 0 && row < behaviors.size() - 1) {

      CacheBehavior next = (CacheBehavior) behaviors.get(row + 1);
      behaviors.set(row + 1, behaviors.get(row));
      behaviors.set(row, next);

      this.fireTableDataChanged();

      return true;

    }

    return false;

  }

  public final String[] getTrustedSigners() {

    String[] signers;

    // The set merges signers from all rows, so a signer used by several behaviors appears once;
    // the result has no set order.
    Set signerSet = new HashSet();

    for (int row = 0; row < this.behaviors.size(); row++) {

      if ((signers = ((CacheBehavior) this.behaviors.get(row)).trustedSigners) != null) {
        for (int i = 0; i < signers.length; i++) {
          signerSet.add(signers[i]);
        }
      }

    }

    if ((signers = this.defaultBehavior.trustedSigners) != null) {
      for (int i = 0; i < signers.length; i++) {
        signerSet.add(signers[i]);
      }
    }

    return (String[]) signerSet.toArray(new String[signerSet.size()]);

  }

  @Override
  public final Object getValueAt(int row, int column) {
    String text = "";
    CacheBehavior behavior;

    if (row >= 0 && row < this.behaviors.size() + 1) {

      if (row < this.behaviors.size()) {
        behavior = (CacheBehavior) this.behaviors.get(row);
      } else {
        behavior = this.defaultBehavior;
      }

      switch (column) {
        case 0:
          // The default row has no path pattern of its own, so it shows a translated label
          // instead.
          if (row == this.behaviors.size()) {
            return StringUtil.tran("Default") + " (*)";
          }

          return behavior.pathPattern;
        case 1:
          return behavior.origin;
        case 2:
          // Any policy other than the three known values shows an empty cell.
          return behavior.viewerProtocolPolicy == ViewerProtocolPolicy.ALLOW_ALL ? StringUtil.tran("Allow All") : (behavior.viewerProtocolPolicy == ViewerProtocolPolicy.HTTPS_ONLY ? StringUtil.tran("HTTPS Only") :
                  (behavior.viewerProtocolPolicy == ViewerProtocolPolicy.REDIRECT_TO_HTTPS ? StringUtil.tran("Redirect to HTTPS") : ""));
        case 3:
          return behavior.forwardQueryString ? StringUtil.tran("Yes") : StringUtil.tran("No");
        case 4:
          return behavior.minTtl != null ? behavior.minTtl.toString() : "";
        case 5:
          // Signers are joined with commas and no spaces; for example, {"a", "b"} becomes "a,b".
          for (int i = 0; behavior.hasSigners() && i < behavior.trustedSigners.length; i++) {

            text = text + behavior.trustedSigners[i];

            if (i < behavior.trustedSigners.length - 1) {
              text = text + ",";
            }

          }

          return text;
        default:
          return text;
      }

    } else {
      return text;
    }
  }

}
