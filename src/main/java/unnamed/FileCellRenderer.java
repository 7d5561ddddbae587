/*
 * Renders each cell of the sync table. String values are drawn as highlighted separator rows, and
 * FileEntry values are shown by column as the left file, sizes, dates, a status icon and the right
 * file. A data row's color follows its entry type, and setValue turns files, connection params,
 * dates and sizes into text, tooltip and icon. setSyncJob must supply the job before separator
 * text appears.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class FileCellRenderer extends DefaultTableCellRenderer {

	private SyncJob syncJob = null;
	private Color highlightColor = null;
	private static final Color rightOnlyColor = new Color(0, 130, 0);

	public FileCellRenderer(Color highlightColor) {
		super();
		this.highlightColor =  highlightColor;
	}


	public final void setSyncJob(SyncJob syncJob) {
		this.syncJob = syncJob;
	}


	public final String getToolTipText() {
		if (super.getToolTipText() == null || super.getToolTipText().equals("")) {
			return this.getText();
		}
		return super.getToolTipText();
	}


	public final Component getTableCellRendererComponent(
										JTable table, Object value,
										boolean isSelected, boolean hasFocus,
										int row, int column) {

		// The one component is reused for every cell, so alignment, tooltip and border left from
		// the previous cell are cleared first.
		this.setHorizontalAlignment(LEADING);
		this.setToolTipText("");
		this.setBorder(null);

		if (!isSelected) {
			this.setForeground(table.getForeground());
			if (value instanceof String) {
				this.setBackground(highlightColor);
			} else {
				this.setBackground(table.getBackground());
			}
		} else if (column == 3 || value instanceof String) {
			this.setForeground(table.getForeground());
			this.setBackground(highlightColor);
		} else {
			this.setForeground(table.getSelectionForeground());
			this.setBackground(table.getSelectionBackground());
		}

		this.setFont(AppContext.getConfig().getTableFont());

		if (value instanceof String) {
			// this is a separator row

			if (column == 0 && syncJob != null) { // render only the first column and only if the sync job is available
				String separator = value.toString();
				this.setToolTipText(separator);

				// get the tree separator
				String treeSeparator = null;
				if (syncJob != null) {
					treeSeparator = syncJob.getLeftFile().getParams().getSeparator();
				}

				String descr = separator;
				int nameLen = 0;
				if (syncJob != null) {
					nameLen = syncJob.getLeftFile().getDescription().length();
				}


				// Counts tree separators found after the left file's description prefix. For
				// description "root" (length 4), separator "/" and text "root/a/b", matches at 4
				// and 6 give count 2 and lastIndex 6. With nameLen 0 the loop never runs, so no
				// prefix is added.
				int index = nameLen;
				int lastIndex = -1;
				int count = 0;
				while (index > 0) {
					index = separator.indexOf(treeSeparator, index);
					if (index > 0) {
						lastIndex = index;
						count++;
						index++;
					}

				}

				// The prefix grows by one dash per extra level, so count 2 yields "|--".
				if (lastIndex >= 0) {
					String tree = "|-";
					for (int i = 1; i < count; i++) {
						tree += "-";
					}

					descr = tree + separator;
				}
				this.setText(descr);
			} else {
				this.setText("");
			}
			this.setIcon(null);
		} else {
			// this is a regular data row

			FileEntry entry = (FileEntry) value;

			// Type colors apply only to unselected rows: modified is red, left only is blue and
			// right only is green, while other types keep the table foreground.
			if (!isSelected) {
				switch (entry.type) {
					case 3:
						this.setForeground(Color.red);
						break;
					case 1:
						this.setForeground(Color.blue);
						break;
					case 2:
						this.setForeground(rightOnlyColor);
						break;
				}
			}

			// Columns 0 and 6 show the left and right file, 1 and 5 their sizes, 2 and 4 their
			// modification dates, and 3 the status icon; a missing side shows an empty cell.
			if (column == 0) {
				this.setValue(entry.leftFile);
			} else if (column == 6) {
				this.setValue(entry.rightFile);
			} else if (column == 3) {
				this.setText("");
				this.setBackground(highlightColor);
				switch (entry.type) {
					case 3:
						this.setIcon(AppContext2.iconDifferent);
						break;
					case 0:
						this.setIcon(AppContext2.iconSame);
						break;
					case 4:
						this.setIcon(AppContext2.iconConflict);
						break;
					case 1:
						this.setIcon(AppContext2.iconLeftOnly);
						break;
					case 2:
						this.setIcon(AppContext2.iconRightOnly);
						break;
					default:
						this.setIcon(null);
						break;
				}
				this.setBorder(TableConstants.cellBorder);
			} else if (column == 1) {
				if (entry.leftFile == null) {
					this.setValue(null);
				} else {
					this.setValue(new Long(entry.leftFile.getSize()));
				}
			} else if (column == 5) {
				if (entry.rightFile == null) {
					this.setValue(null);
				} else {
					this.setValue(new Long(entry.rightFile.getSize()));
				}
			} else if (column == 2) {
				if (entry.leftFile == null) {
					this.setValue(null);
				} else {
					this.setValue(entry.leftFile.getLastModified());
				}
			} else if (column == 4) {
				if (entry.rightFile == null) {
					this.setValue(null);
				} else {
					this.setValue(entry.rightFile.getLastModified());
				}
			}
		}

		return this;
	}


	/**
	 * Clears the icon first so that a value without one does not inherit the previous cell's icon.
	 */
	public final void setValue(Object object) {

		// default render state
		this.setIcon(null);

		if (object == null) {
			this.setText("");
		} else if (object instanceof ConnectionParams) {
			ConnectionParams params = (ConnectionParams) object;
			String text = params.getName();
			// The site name is appended only when the FtpSite reports itself secure.
			if (params.hasSite()) {
				FtpSite site = (FtpSite) params.getSite();
				if (site.isSecure()) {
					text = text + " ---> ";
					text += params.getSiteName();
				}
			}
			this.setText(text);
			this.setToolTipText(params.getDescription());
			this.setIcon(AppContext2.getInstance().getIconSet().getIcon(params));
		} else if (object instanceof ConfigFile) {
			ConfigFile file = (ConfigFile) object;
			this.setText(file.getName());
			this.setToolTipText(file.getDescription());
			this.setIcon(AppContext2.getInstance().getIconSet().getIcon(file));
		} else if (object instanceof Date) {
			this.setText( (object == null) ? "" : AppContext.getConfig().getDateFormat().format((Date) object));
		} else if (object instanceof Long) {
			long len = (Long) object;
			// Sizes from columns 1 and 5 arrive boxed as Long and are shown through
			// CommandExecutor.formatSize followed by one space.
			String size = CommandExecutor.formatSize(len) + ' ';
			this.setText(size);
		} else {
			// Any other type falls back to the superclass's default text.
			super.setValue(object);
		}
	}
}
