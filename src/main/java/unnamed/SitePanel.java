package unnamed;
public class SitePanel extends javax.swing.JPanel {
  public SitePanel(javax.swing.JFrame o) {}
  public void setSite(FtpSite s) {} public void setEditable(boolean b) {} public boolean hasCategory() {return false;} public int getCategoryIndex() {return 0;}
  public boolean hasChanges(FtpSite s) {return false;} public void applyTo(FtpSite s) {} public static int categoryOf(String s) {return 0;}
}
