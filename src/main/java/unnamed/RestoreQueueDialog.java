/*
 * Shows saved task queue files in a list and previews the tasks of the selected one in a table, so
 * the user can restore or delete an entry. A QueueFileScanner thread finds the files and, through
 * the listener from createRefreshListener, fills listModel on the Swing event thread and previews
 * the first entry if there is one. Previewing clears tableModel and loads the file on an
 * EntryLoaderThread, which reaches back into the package-visible tableModel, restoreButton and
 * log. listModel must exist before initComponents, and tableModel is created inside it, so the
 * first scan starts only after both are built.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * The dialog to restore a task queue that was saved to disk before.
 *
 */
public class RestoreQueueDialog extends JDialog
{
/**
 * Package-visible so EntryLoaderThread can log load failures through this dialog's logger.
 */
static Log log = LogFactory.getLog(RestoreQueueDialog.class);
    
/**
 * Created on the first call to getSortComparator and reused by every later call, including calls
 * from scanner threads.
 */
private static Comparator sortComparator=null;
    /**
     * The object that puts a selected queue file back into the task queue.
     */
    QueueRestorer queue=null;
    
    /**
     * A table model for the table that lists the tasks of the entry that
     * is selected in the queue list.
     */
    TaskQueue tableModel;
    /**
     * Field initializers run before the constructor body, so this action exists by the time it is
     * registered on the root pane.
     */
    private RestoreQueueCloseAction closeAction=new RestoreQueueCloseAction(this);
    
    /**
     * The list model holding the queue files found.
     */
    QueueListModel listModel=null;
    private JButton closeButton;
    private JButton deleteButton;
    private JButton helpButton;
    /**
     * Package-visible because EntryLoaderThread moves the focus to this button once a queue file
     * has been loaded into the table.
     */
    JButton restoreButton;
    JCheckBox showCrashedBox;
    JCheckBox showOnStartupBox;
    JList queueList;
    private JPanel buttonPanel;
    private JPanel leftButtonPanel;
    private JPanel rightButtonPanel;
    private JPanel leftPanel;
    private JPanel listPanel;
    private JPanel optionsPanel;
    private JScrollPane listScrollPane;
    private JScrollPane tableScrollPane;
    private JSplitPane splitPane;
    /**
     * Assigned from createTable's return value; the table's focus listener repaints through this
     * field rather than through its local variable.
     */
    JTable table;
    
    /**
     * Used by the QueueFileScanners to sort the queue files found.
     * @return The shared comparator for the queue files, created on first use.
     */
    public static Comparator getSortComparator()
    {
        if (sortComparator==null)
            sortComparator=new EntryComparator();
        return sortComparator;
    }
    
    /**
     * Creates a new RestoreQueueDialog.
     * @param queue The instance of the Queue to use to put the queue file back
     * into the queue.
     */
    public RestoreQueueDialog(QueueRestorer queue)
    {
        // The owner is the main frame, and the final false makes the dialog non-modal, so the main
        // window stays usable while it is open.
        super(AppContext2.getInstance().getMainFrame(),StringUtil.tran("Restore Queue"),false);
        
        // Has to come before initComponents, because the JList built there is constructed directly
        // on this model.
        listModel=new QueueListModel(new Vector());
        
        this.queue=queue;
        // Besides building the layout, this creates tableModel through createTable, which
        // showEntry and EntryLoaderThread both rely on.
        this.initComponents();
                
        // bind the close action to the root pane
        // Escape-style close binding on the root pane, active while any child component has the
        // focus.
        ToolbarAction.registerKeyBinding(this.getRootPane(), closeAction,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        
        // forced=true means the listener is notified even when no queue file matches, and the
        // timestamp check that could otherwise skip the notification is bypassed; results arrive
        // later on the event thread.
        new QueueFileScanner(TaskQueue.getInstanceId(), createRefreshListener(), true).start();
        
        // Replaces the true set in initComponents with the stored preference; setSelected fires no
        // ActionEvent, so this neither saves settings nor starts a second scan.
        this.showCrashedBox.setSelected(AppContext.getInstance().isShowCrashed());
        this.showOnStartupBox.setSelected(AppSettings.getInstance().isRestoreQueue());
        this.tableScrollPane.getViewport().setBackground(AppContext.getInstance().getBackgroundColor());
        this.queueList.setBackground(AppContext.getInstance().getBackgroundColor());
        // Runs after initComponents has already packed the dialog, so its final size is known when
        // it is placed relative to the main frame.
        CommandExecutor.placeRelativeTo( AppContext2.getInstance().getMainFrame(), this);
       
       
    }

    /**
     * Display the given entry in the queue table on the right side of the
     * dialog.
     */
    protected final void showEntry(FileEntry e)
    {
        // The preview is emptied at once on the calling thread, so passing null simply leaves an
        // empty table.
        tableModel.clear();
        if (e!=null)
        {
            // Loading the file runs off the event thread; EntryLoaderThread fills tableModel, then
            // focuses the restore button and logs any I/O failure instead of rethrowing it.
            new EntryLoaderThread(this,e).start();
        }
        
    }

    /**
     * Initialize the GUI components of this dialog.
     */
    private void initComponents()
    {
        
        // All components are created first and configured below; createTable also assigns
        // tableModel as a side effect.
        this.splitPane=new JSplitPane();    
        this.leftPanel=new JPanel();
        this.optionsPanel=new JPanel();
        this.showOnStartupBox=new JCheckBox();
        this.showCrashedBox=new JCheckBox();
        this.listPanel=new JPanel();
        this.listScrollPane=new JScrollPane();
        this.queueList=new JList(listModel);
        this.tableScrollPane=new JScrollPane();
        this.table=this.createTable();
        this.buttonPanel=new JPanel();
        this.rightButtonPanel=new JPanel();
        this.closeButton=new JButton();
        this.restoreButton=new JButton();
        this.leftButtonPanel=new JPanel();
        this.helpButton=new JButton();
        this.deleteButton=new JButton();
        
        // dialog
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // splitPane
        this.splitPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        // Puts the divider 180 pixels from the left with a 2-pixel handle, giving the queue list a
        // narrow column beside the task table.
        this.splitPane.setDividerLocation(180);
        this.splitPane.setDividerSize(2);
        
        // leftPanel
        this.leftPanel.setLayout(new BorderLayout());
        
        // option panel
        ResourceBundle bundle=ResourceBundle.getBundle("resources/bundle/strings");
        // getString throws MissingResourceException for a key absent from the strings bundle,
        // which would abort building the dialog.
        this.optionsPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("Options")));
        this.optionsPanel.setLayout(new BorderLayout());
        this.showOnStartupBox.setText(bundle.getString("Show_on_startup"));
        this.showOnStartupBox.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                // Settings are written and saved only when the box actually differs from the
                // stored value.
                if (AppSettings.getInstance().isRestoreQueue()!=showOnStartupBox.isSelected())
                {
                    AppSettings.getInstance().setRestoreQueue(showOnStartupBox.isSelected());
                    AppContext.getInstance().save();
                }
            }
            
        });
        this.optionsPanel.add(this.showOnStartupBox, BorderLayout.PAGE_END);
        
        // Only a starting value; the constructor later replaces it with the stored show-crashed
        // preference.
        this.showCrashedBox.setSelected(true);
        this.showCrashedBox.setText(bundle.getString("Show_crashed"));
        this.showCrashedBox.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                // Stored before the rescan starts, because the scanner's file filter reads
                // isShowCrashed to decide whether crashed queue files are accepted.
                AppContext.getInstance().setShowCrashed(showCrashedBox.isSelected());
                AppContext.getInstance().save();
                // forced=true so the listener is still called, with an empty list, when the
                // changed filter matches no file.
                new QueueFileScanner(TaskQueue.getInstanceId(),
                        createRefreshListener(),true).start();
                
            }
            
        });
        this.optionsPanel.add(this.showCrashedBox, BorderLayout.PAGE_START);
        // add option panel to the southern area
        this.leftPanel.add(optionsPanel, BorderLayout.SOUTH);
        
        // listPanel
        this.listPanel.setLayout(new BorderLayout());
        
        // listScrollPane
        this.listScrollPane.setPreferredSize(new Dimension(250,200));
        
        // list
        this.queueList.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(MouseEvent e)
            {
                // Uses the current selection rather than the click point; with nothing selected
                // the index is -1 and the click is ignored.
                int index = queueList.getSelectedIndex();
                if (index<0) return;
                // Also ignores an index that lies beyond the model's size.
                if (index>=queueList.getModel().getSize()) return;
                FileEntry entry=((QueueListModel)queueList.getModel()).getEntry(index);
                showEntry(entry);         
            }
        });
        
        this.listScrollPane.setViewportView(this.queueList);
        
        this.listPanel.add(this.listScrollPane,BorderLayout.CENTER);
        this.leftPanel.add(this.listPanel,BorderLayout.CENTER);
        this.splitPane.setLeftComponent(this.leftPanel);

        // tableScrollPane
        this.tableScrollPane.setPreferredSize(new Dimension(350,200));

        // table
        this.table.setModel(this.table.getModel());
        
        this.tableScrollPane.setViewportView(this.table);
        
        this.splitPane.setRightComponent(this.tableScrollPane);

        this.getContentPane().add(this.splitPane, BorderLayout.CENTER);
        
        
        // ButtonPanel
        this.buttonPanel.setLayout(new BorderLayout());
        
        // closeButton
        this.closeButton.setText(bundle.getString("Close"));
        this.closeButton.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                // Same effect as closeAction, which the root pane's key binding triggers.
                dispose();
            }
        });
        
        
        this.rightButtonPanel.add(this.closeButton); 

        this.restoreButton.setText(bundle.getString("Restore"));
        this.restoreButton.addActionListener(new ActionListener(){
            public final void actionPerformed(ActionEvent e)
            {
                try
                {
                    // The entry is handed to QueueRestorer only when the index lies inside the
                    // model; with no selection nothing is restored.
                    int index = queueList.getSelectedIndex();
                    if (index>=0 && index<queueList.getModel().getSize())
                    {
                        FileEntry entry=((QueueListModel)queueList.getModel()).getEntry(index);
                        RestoreQueueDialog.this.queue.restore(entry);
                    }
                    
                    // With index -1 removeEntry does nothing. Any exception is shown to the user
                    // and logged.
                    ((QueueListModel) queueList.getModel()).removeEntry(index);
                }
                catch(Exception ex)
                {
                    // If restore throws, removeEntry is skipped and the entry stays in the list;
                    // the message goes to the main message pane and the exception to the log.
                    AppContext2.getInstance().getMessagePane(null).showError(ex.getMessage());
                    log.error(ex);
                }
                // Reached after both the normal path and the catch block, so pressing Restore
                // closes the dialog either way.
                RestoreQueueDialog.this.dispose();
            }
        });
        this.rightButtonPanel.add(this.restoreButton);
        this.buttonPanel.add(this.rightButtonPanel, BorderLayout.EAST);

        this.helpButton.setText(bundle.getString("help"));
        this.helpButton.addActionListener(new ActionListener(){

        public final void actionPerformed(ActionEvent e)
        {
            // Opens the help page at a fixed anchor appended to AppContext2.baseUrl.
            CommandExecutor.openHelp(AppContext2.baseUrl + "#2_11");
        }
    });
    this.leftButtonPanel.add(this.helpButton);
    
    this.deleteButton.setText(bundle.getString("Delete"));
    this.deleteButton.addActionListener(new ActionListener(){

        public final void actionPerformed(ActionEvent e)
        {
            // Three choices are offered, but only YES_OPTION proceeds; No, Cancel or closing the
            // prompt leave the list unchanged.
            int answer=JOptionPane.showConfirmDialog(RestoreQueueDialog.this,
                    StringUtil.tran("Do you really want to delete the queue file?"),
                    StringUtil.tran("Confirm"),JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer==JOptionPane.YES_OPTION)
            {    
                int index = queueList.getSelectedIndex();
                // Confirming with nothing selected removes nothing and keeps the current preview.
                if (index<0) return;
                QueueListModel model=(QueueListModel) queueList.getModel();
                model.removeEntry(index);
                // Tells the JList that rows from 0 to the new size changed, so it redraws what
                // remains after the removal.
                model.fireContentsChanged(RestoreQueueDialog.this, 0, model.getSize());
                // For example, deleting the last of three entries leaves two, so index 0 is
                // selected and previewed; when none remain, showEntry(null) only clears the table.
                if (model.getSize()>0)
                {
                    queueList.setSelectedIndex(0);
                    showEntry(model.getEntry(0));
                }
                else
                    showEntry(null);
            }
        }
    });
    this.leftButtonPanel.add(this.deleteButton); 
    this.buttonPanel.add(this.leftButtonPanel, BorderLayout.WEST); 
    
    this.getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);

	// Sizes the dialog from its components' preferred sizes, among them the 250x200 list pane and
	// the 350x200 table pane.
	this.pack();
    
    }

    /**
     * Builds the preview table over a fresh TaskQueue and stores that model in tableModel; it must
     * run before anything calls showEntry.
     */
    private JTable createTable()
    {
        JTable queueTable=null;
        // The table model is a TaskQueue of its own, used only to preview the loaded file.
        tableModel=new TaskQueue();
        queueTable=new QueueTable(tableModel);
            // Copies the main panel's component orientation, so the preview table uses the same
            // left-to-right or right-to-left layout.
            queueTable.setComponentOrientation(AppContext2.getInstance().getMainPanel().getComponentOrientation());

            // With auto-resize off, columns keep the preferred widths set below, and the scroll
            // pane scrolls horizontally instead of squeezing them.
            queueTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            queueTable.setShowGrid(false);
            queueTable.setSelectionModel(new DefaultListSelectionModel());
            queueTable.setRowMargin(0);
            queueTable.setBackground(AppContext.getInstance().getBackgroundColor());
            queueTable.setFont(AppSettings.getInstance().getTableFont());

            // adjust column widths
            TableColumnModel columnModel = queueTable.getColumnModel();
            columnModel.setColumnMargin(0);
            // Expects the column model to have at least AppContext2.columnNames.length columns;
            // getColumn throws for an index past its end.
            TableColumn[] cols = new TableColumn[AppContext2.columnNames.length];
            // sorting: no column is sorted at the start
            SortCommand sorter = new SortCommand(-1, true);

            for (int i=0; i<AppContext2.columnNames.length; i++)
            {
                cols[i] = columnModel.getColumn(i);
                TableColumn col = cols[i];
                // Widths are taken by index, so columnWidths must hold at least as many entries as
                // columnNames.
                col.setPreferredWidth(AppContext2.columnWidths[i]);
            }

            // support sorting
            JTableHeader header=queueTable.getTableHeader();
            // Header clicks go to HeaderSortListener, which works with the sorter created above,
            // where -1 means no column is sorted yet.
            header.addMouseListener(new HeaderSortListener(
                 header, sorter));

            // A single plain renderer becomes the default for each column's class; a class shared
            // by several columns is simply set again.
            DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
            for (int i=0; i<AppContext2.columnNames.length; i++)
            {

                Class columnClass = queueTable.getModel().getColumnClass(i);
                queueTable.setDefaultRenderer(columnClass, cellRenderer);
            }

        // repaint the table when it loses the focus
        queueTable.addFocusListener(new FocusListener(){
            // Repaints through the table field, which is assigned from this method's return value
            // in initComponents, so the focus styling of the selection is redrawn.
            public final void focusLost(FocusEvent e)
            {
                table.repaint();
            }
            public final void focusGained(FocusEvent e)
            {
                
            }
              
        });

        return queueTable;
    }

    /**
     * The scanner calls setEntries and then run on the Swing event thread.
     */
    final EntryListener createRefreshListener()
    {
        return new EntryListener()
        {
            // Selects and previews the first entry after the scanner's sort; when the list is
            // empty, nothing is selected and this method leaves the current preview as it is.
            public final void run()
            {
                // The background is reapplied on every refresh, so it follows the current
                // background color setting.
                queueList.setBackground(AppContext.getInstance().getBackgroundColor());
                if (queueList.getModel().getSize()>0)
                {
                    queueList.setSelectedIndex(0);
                    FileEntry entry=((QueueListModel)queueList.getModel()).getEntry(0);
                    showEntry(entry);
                }

            }
            public final void setEntries(List<FileEntry> entries)
            {
                // Replaces the list's contents with the scanner's sorted results before run
                // selects the first entry.
                listModel.setEntries(entries);
                
            }
        };
    }
}
