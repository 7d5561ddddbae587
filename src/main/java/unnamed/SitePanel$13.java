package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener; SitePanel$12 forwards to the same handler.
 */
final class SitePanel$13 extends KeyAdapter {
  private SitePanel panel;

  SitePanel$13(SitePanel parent) {
    panel = parent;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    SitePanel.access$900(panel, e);
  }
}
