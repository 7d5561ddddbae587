package unnamed;

/**
 * Registry of the tasks that are active.
 */
public final class TaskRegistry {
    private final TaskTable table = new TaskTable();

    public TaskTable getTaskTable() {
        return table;
    }

    public boolean containsTask(Integer id) {
        synchronized (table) {
            return id != null && table.tasks.containsKey(id);
        }
    }
}
