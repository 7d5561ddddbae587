/*
 * Orders programs by name with the default locale's Collator, so the order follows language rules
 * rather than raw character codes; null elements sort after all others.
 */
package unnamed;

import java.text.Collator;
import java.util.Comparator;

public final class ProgramNameComparator implements Comparator {
  private Collator collator = Collator.getInstance();

  public ProgramNameComparator(ProgramChooserDialog dialog) {}

  public final int compare(Object o1, Object o2) {

    if (o1 == null) {
      if (o2 == null) {
        return 0;
      }
      return 1;

    } else {
      if (o2 == null) {
        return -1;
      }
    }

    ProgramEntry p1 = (ProgramEntry) o1;
    ProgramEntry p2 = (ProgramEntry) o2;
    return collator.compare(p1.name, p2.name);
  }
}
