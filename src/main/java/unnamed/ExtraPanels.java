/*
 * Adds a Messages tab to the queue tabs and copies the task queue's message list into it once a
 * second. The list model only grows: each tick appends the messages beyond the model's current
 * size.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import resources.bundle.StringUtil;

/**
 * The panels beside the queue: the messages of the live queue's run, such as sync summaries.
 */
public class ExtraPanels {

    public ExtraPanels(MainController controller) {
        final DefaultListModel<String> model = new DefaultListModel<String>();
        // This is the queue's own list, shared with the code that adds messages, so it is read
        // only while holding its lock.
        final java.util.List<String> messages = AppContext2.context().getTaskQueue().getMessages();
        controller.getQueueTabs().addTab(StringUtil.tran("Messages"), new JScrollPane(new JList<String>(model)));
        new Timer(1000, (ActionEvent e) -> {
            synchronized (messages) {
                // Starting at the model's size adds each message once; for example, with 3 shown
                // and 5 queued, items 3 and 4 are copied. A Swing Timer runs this on the event
                // thread.
                for (int i = model.size(); i < messages.size(); i++)
                    model.addElement(messages.get(i));
            }
        }).start();
    }
}
