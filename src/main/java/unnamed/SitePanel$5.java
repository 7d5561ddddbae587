package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that forwards the event to its panel.
 */
final class SitePanel$5 implements ActionListener {
  private SitePanel panel;

  SitePanel$5(SitePanel parent) {
    panel = parent;
  }

  public void actionPerformed(ActionEvent e) {
    SitePanel.access$1800(panel, e);
  }
}
