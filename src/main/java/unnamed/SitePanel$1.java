package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that forwards key releases to its panel.
 */
final class SitePanel$1 extends KeyAdapter {
  private SitePanel panel;

  SitePanel$1(SitePanel parent) {
    panel = parent;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    SitePanel.access$800(panel, e);
  }
}
