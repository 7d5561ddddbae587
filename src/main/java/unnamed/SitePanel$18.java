package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that forwards the event to its panel.
 */
final class SitePanel$18 implements ActionListener {
  private SitePanel panel;

  SitePanel$18(SitePanel parent) {
    panel = parent;
  }

  public void actionPerformed(ActionEvent e) {
    SitePanel.access$1300(panel, e);
  }
}
