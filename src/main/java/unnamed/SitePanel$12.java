package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener; SitePanel$13 forwards to the same handler.
 */
final class SitePanel$12 extends KeyAdapter {
  private SitePanel panel;

  SitePanel$12(SitePanel parent) {
    panel = parent;
  }

  @Override
  public void keyReleased(KeyEvent e) {
    SitePanel.access$900(panel, e);
  }
}
