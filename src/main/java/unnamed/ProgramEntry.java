package unnamed;

import java.io.Serializable;

/**
 * An outside program bound to a file type: its name, path and parameters (%file stands for the
 * file), and how a file is opened: 0 with this program, 1 run itself, 2 by the desktop.
 */
public final class ProgramEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String path;
    public String parameters;
    public int mode;

    public ProgramEntry(String name, String path, String parameters, int mode) {
        this.name = name;
        this.path = path;
        this.parameters = parameters;
        this.mode = mode;
    }
}
