/*
 * Maps task IDs to active tasks; lookups lock the table, and a null ID finds none.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Active tasks by task ID.
 */
public final class TaskTable {
    public final Map<Integer, ActiveTask> tasks = new HashMap<Integer, ActiveTask>();

    public synchronized ActiveTask getTask(Integer id) {
        return id == null ? null : tasks.get(id);
    }
}
