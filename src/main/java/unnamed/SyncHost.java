package unnamed;

import javax.swing.JFrame;

/**
 * Host of a FolderSync component; holds the hosting frame and a listener.
 */
public abstract class SyncHost {

    /**
     * The listener is null until setListener is called.
     */
    Listener listener = null;
    JFrame frame = null;

    /** sets a reference to the main frame/window hosting a folder sync component */
    public final void setFrame(JFrame frame) {
        // The frame is null until set.
        this.frame = frame;
    }

    /**
     * Register a listener for this host
     */
    public final void setListener(Listener l) {
        this.listener = l;
    }
}
