package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The programs bound to each file type, kept in openers.ser in the config home.
 */
public final class OpenerTable {
    private static Log log = LogFactory.getLog(OpenerTable.class);
    private static OpenerTable instance = null;

    private final File file;
    private Hashtable<String, Vector<ProgramEntry>> table = new Hashtable<String, Vector<ProgramEntry>>();

    @SuppressWarnings("unchecked")
    private OpenerTable(File file) {
        this.file = file;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                table = (Hashtable<String, Vector<ProgramEntry>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                log.error("Cannot read " + file + ": " + e, e);
            }
        }
    }

    /** The table of the config home, read from there the first time. */
    public static synchronized OpenerTable getInstance() {
        File file = new File(AppDirs.getConfigHome(), "openers.ser");
        if (instance == null || !instance.file.equals(file))
            instance = new OpenerTable(file);
        return instance;
    }

    public Hashtable<String, Vector<ProgramEntry>> getTable() {
        return table;
    }

    /** A copy of the type's programs, so that edits reach the table only when put back; or null. */
    public Vector<ProgramEntry> getPrograms(String key) {
        Vector<ProgramEntry> programs = table.get(key);
        if (programs == null)
            return null;
        Vector<ProgramEntry> copy = new Vector<ProgramEntry>();
        for (ProgramEntry p : programs)
            copy.add(new ProgramEntry(p.name, p.path, p.parameters, p.mode));
        return copy;
    }

    public void save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(table);
        } catch (IOException e) {
            log.error("Cannot save " + file + ": " + e, e);
        }
    }
}
