package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener that keeps a panel reference but never uses it.
 */
final class SitePanel$17 implements ActionListener {
  private SitePanel panel;

  SitePanel$17(SitePanel parent) {
    panel = parent;
  }

  // Intentionally does nothing.
  public void actionPerformed(ActionEvent e) {
  }
}
