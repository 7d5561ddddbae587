package unnamed;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The live queue as a table of its items: source, target, status and progress.
 */
public class QueuePanel extends JPanel {
    private final TaskQueue queue;

    public QueuePanel(TaskQueue queue) {
        super(new BorderLayout());
        this.queue = queue;
        add(new JScrollPane(new QueueTable(queue)));
    }

    public TaskQueue getQueue() {
        return queue;
    }
}
