/*
 * Models one queued job, such as a transfer, delete, chmod, metadata change, command or checksum,
 * as a source and target FileEntry plus a short status code and a short kind. getOperation turns
 * the kind, or the remote-ness of the two entries, into an operation code, and most other methods
 * branch on that code. create and applyOptions rebuild an item from a comma-separated option
 * string, and toOptionString writes one back. Progress, speed and throttling share the
 * transferred, checkpoint and timing counters. Rarely used state lives in an ItemExtras object
 * that is only allocated when first needed.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import resources.bundle.StringUtil;

/**
 * Items to manage file transfer. The status could be Processing, Queuing or
 * Failed. Source and target files are paired to manage the file operation.
 */
public class QueueItem {
	
	/**
	 * Shared by all items; failures in temp file creation, cipher setup and log line building are
	 * reported here rather than thrown.
	 */
	static Log log = LogFactory.getLog(QueueItem.class);

	/**
	 * Shared formatter, so the header row and every log line are laid out by the same eight-column
	 * rules.
	 */
	public static ColumnFormatter formatter = new ColumnFormatter();

	/**
	 * Column titles follow the same order in which toLogLine fills its eight cells, so a header
	 * printed once lines up with later log lines.
	 */
	public static String getHeaderNames() {
		String[] column = new String[8];
		column[0] = "Direction";
		column[1] = "Timestamp";
		column[2] = "Source Site";
		column[3] = "Source Path";
		column[4] = "Target Site";
		column[5] = "Target Path";
		column[6] = "File Length";
		column[7] = "Metadata";
		return formatter.format(column);
	}

	// status of the item: 1 processing, 2 queuing, 4 failed
	private short status = 2;
	// item type, used to derive the operation
	private short kind = 0;
	// transfer source
	private FileEntry source = null;
	// transfer target
	private FileEntry target = null;
	/**
	 * Short.MIN_VALUE marks an index that was never set; describeThread maps any value below -2 to
	 * the unknown-thread text.
	 */
	private short threadIndex = Short.MIN_VALUE;

	/**
	 * Number of attempts for the failed operation.
	 */
	private int attempts = 0;
	/**
	 * Offset at which the transfer resumes.
	 */
	private long resumeOffset = 0L;

	/**
	 * the accumulated number of bytes transferred plus the resumeOffset.
	 */
	private long transferredBytes = 0L;

	/**
	 * the number of bytes transferred as of the last checkpoint (to maintain
	 * throttle by bytes).
	 */
	private long checkpointBytes = 0L;

	/**
	 * Progress ratio used when the item has no source.
	 */
	private double sizeRatio = 0.0;
	/**
	 * startTime stays 0 until set, which getAverageSpeed reads as "no speed yet"; endTime is
	 * overwritten by every updateCheckpoint call.
	 */
	private long startTime = 0L;
	private long endTime = 0L;

	/**
	 * Besides setErrorMessage, applyOptions fills this with the exception message when a stored
	 * byte range cannot be parsed.
	 */
	private String errorMessage = "";
	private String displayName = "";

	// source path of item
	private String localPath = "";
	// target path of item
	private String remotePath = "";
	private String transferName = "";
	private String remark = "";

	// request sequenceNumber
	private int sequenceNumber = -1;

	/**
	 * Bytes counted in the current throttle window and the time that window began;
	 * updateCheckpoint reads and resets both while holding the item's monitor.
	 */
	private long bytesSinceCheck = 0L;
	private long lastCheckTime = 0L;
	// overwrite mode
	private short overwriteMode = 0;

	// temp file and other rarely used fields
	private ItemExtras extras = null;

	/**
	 * This class only stores and returns these two observers; it never calls them itself.
	 */
	private TransferObserver observer = null;
	private TransferObserver callback = null;

	// reference to active task
	private Integer taskId = null;

	/**
	 * true if the item is locked by an operation
	 */
	private boolean locked = false;

	/**
	 * true if the item should be skipped.
	 */
	private boolean skipped = false;

	/**
	 * kind drives getOperation and the kind-specific branches in size, progress, logging and
	 * description; toOptionString saves it as "et" when it is positive.
	 */
	public final void setKind(short kind) {
		this.kind = kind;
	}

	public final short getKind() {
		return kind;
	}

	/**
	 * Clearing never allocates extras: with no extras there is already no temp file to clear.
	 */
	public final void setTempFile(FileEntry tempFile) {
		if (tempFile == null) {
			if (extras != null)
				extras.tempFile = null;
		} else {
			ensureExtras().tempFile = tempFile;
		}
	}

	public final FileEntry getTempFile() {
		if (extras == null)
			return null;
		else
			return extras.tempFile;
	}

	/**
	 * Create a temp file for this item. If it's unsuccessful, it returns null.
	 * 
	 * @return file entry
	 */
	public final FileEntry createTempFile() {
		// Tries the configured temp directory first, then the default one when the setting is
		// null. On any exception it falls back to a sibling of the source file. The result is null
		// only if both attempts fail; otherwise it is recorded with setTempFile, so
		// releaseTempFile can delete it later.
		FileEntry tempFile;
		String extension = ".tmp";

		try {
			String dir = AppSettings.getInstance().getTempDir();
			if (dir == null)
				dir = AppSettings.getInstance().getDefaultTempDir();
			// File.createTempFile adds a unique middle part between the prefix and the ".tmp"
			// suffix and throws if the directory cannot be written, which sends control to the
			// fallback below.
			File f = File.createTempFile("dalrinex", extension, new File(dir));
			tempFile = FileEntry.fromFile(f);
		} catch (Exception ex) {
			log.error("Failed to create file in tmp folder, "
					+ "try to use the same folder. " + ex.getMessage());

			// Fallback name is the source path plus the suffix, e.g. source /data/a.bin gives
			// /data/a.bin.tmp.
			tempFile = FileEntry.fromPath(source.getPath() + extension);

			boolean created = false;
			try {
				created = tempFile.createFile();
			} catch (IOException e) {
				log.error(e);
			}
			// When createFile reports false or throws, null is returned and any previously
			// recorded temp file is left in place, because setTempFile is skipped.
			if (!created) {
				tempFile = null;
			}
		}

		if (tempFile != null) {
			setTempFile(tempFile);
		}

		return tempFile;
	}

	/**
	 * Check if this operation is a transfer that requires a temp file.
	 */
	public final boolean requiresTempFile() {
		// Reports whether the transfer goes through a temp file. Uploads (operation 1) consult the
		// target site and downloads (operation 0) the source site. The answer is yes when that
		// site uses temp files or has encryption enabled with encryptsToTempFile. Every other
		// operation, and a site that is null, gives false.
		boolean requiresTempFile = false;

		short operationType = getOperation();
		if (operationType == 1) {
			FtpSite site = (FtpSite) target.getSite();
			if (site != null
					&& (site.usesTempFile() || (site.isEncryptionEnabled() && site.encryptsToTempFile())))
				requiresTempFile = true;
		} else if (operationType == 0) {
			// A download limited to a byte range never uses a temp file, whatever the site
			// settings.
			if (getRange() != null)
				return false;

			FtpSite site = (FtpSite) source.getSite();
			if (site != null) {
				// for server side
				if (this instanceof ServerTransferItem) {
					ServerTransferItem serv = (ServerTransferItem) this;
					// A server-side transfer item with its disabled flag set is excluded before
					// the site settings are consulted.
					if (serv.disabled)
						return false;
				}

				if (site.usesTempFile()
						|| (site.isEncryptionEnabled() && site.encryptsToTempFile()))
					requiresTempFile = true;
			}
		}

		return requiresTempFile;
	}

	/**
	 * Only a path ending in ".aes", in any letter case, gets a cipher: AES from the site password
	 * and the class-wide salt and iteration count, at key size 256. If construction throws, the
	 * error is logged and a setting without a cipher is returned. The enabled flag is false in
	 * both results.
	 */
	public static EncryptionSetting createEncryptionSetting(FtpSite site,
			String path) {
		if (path.toLowerCase().endsWith(".aes")) {
			try {
				AesCipher cipher = new AesCipher(site.getEncryptionPassword(), FtpSite
						.getEncryptionSalt(), FtpSite.getEncryptionIterations(), 256);
				return new EncryptionSetting(false, cipher);
			} catch (Exception ex) {
				log.error(ex, ex);
			}
		}

		return new EncryptionSetting(false, null);
	}

	/**
	 * Check if encryption settings should apply to this item. Only transfers
	 * requiring a temp file are considered.
	 * 
	 * @param settings
	 *            encryption settings being applied
	 * @return true if the settings apply
	 */
	public final boolean applyEncryption(EncryptionSetting settings) {
		// Only temp-file transfers qualify. With encryption enabled on the source site, the
		// settings apply when they are enabled or already carry a cipher. Otherwise they apply
		// only when they carry a cipher and the source path ends in ".aes". In that case the
		// cipher is replaced by one built from the site password, and true is returned even if
		// that build throws.
		if (!requiresTempFile())
			return false;

		// The source entry's site is read here for uploads as well as downloads.
		FtpSite site = (FtpSite) source.getSite();
		if (site.isEncryptionEnabled()) {
			if (settings.isEnabled() || settings.getCipher() != null)
				return true;
		} else {
			if (settings.getCipher() != null) {
				// only apply encryption if file extension ends with ".aes"
				if (source.getPath().toLowerCase().endsWith(".aes")) {
					try {
						settings.setCipher(new AesCipher(
								site.getEncryptionPassword(),
								FtpSite.getEncryptionSalt(), FtpSite
										.getEncryptionIterations(), 256));
					} catch (Exception ex) {
						log.error(ex, ex);
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * When a temp file is in use, the effective source and the effective target both resolve to
	 * that same temp file. That is null until createTempFile succeeds or a "tf" option is loaded.
	 */
	public final FileEntry getEffectiveSource() {
		if (requiresTempFile())
			return getTempFile();
		else
			return source;
	}

	public final FileEntry getEffectiveTarget() {
		if (requiresTempFile())
			return getTempFile();
		else
			return target;
	}

	/**
	 * Get ID of associated transfer task (if active).
	 *
	 * @return task ID or null if no active task is associated with this item
	 */
	public final Integer getTaskId() {
		return taskId;
	}

	/**
	 * Set ID of associated transfer task (if any).
	 *
	 * @param task_id
	 *            associated task ID or null if no active task is associated
	 *            with this item
	 */
	public final void setTaskId(Integer task_id) {
		taskId = task_id;
	}

	/**
	 * Get the task associated with this item.
	 *
	 * @param registry
	 *            task registry backing the relation
	 * @return associated active task or null if no task is associated with this
	 *         item or the task is not in the registry.
	 */
	public final ActiveTask findTask(TaskRegistry registry) {
		// Without a task id there is nothing to look up, so the registry is not touched.
		if (taskId == null)
			return null;
		return registry.getTaskTable().tasks.get(taskId);
	}

	/**
	 * Ensures extras are present and returns them.
	 *
	 * @return extras
	 */
	private ItemExtras ensureExtras() {
		// Lazily created, so items that never set a temp file, move flag, segment, range or target
		// name carry no extras object.
		if (extras == null) {
			extras = new ItemExtras();
		}

		return extras;
	}

	/**
	 * Set move flag.
	 *
	 * @param move
	 *            move flag
	 */
	public final void setMove(boolean move) {
		// Storing the default value (false here, null in the sibling setters) on an item without
		// extras is skipped; the getters return that same default when extras are absent.
		if (!move && extras == null)
			return;
		ensureExtras().move = move;
	}

	/**
	 * Return move flag.
	 *
	 * @return move flag or false if move flag wasn't set
	 */
	public final boolean isMove() {
		if (extras == null)
			return false;
		else
			return extras.move;
	}

	/**
	 * Set segment, used to resume a transfer.
	 *
	 * @param segment
	 *            segment to set
	 */
	public final void setSegment(SegmentSpec segment) {
		if (segment == null && extras == null)
			return;
		ensureExtras().segment = segment;
	}

	/**
	 * Get segment, used to resume a transfer.
	 *
	 * @return segment or null if segment wasn't set
	 */
	public final SegmentSpec getSegment() {
		if (extras == null)
			return null;
		else
			return extras.segment;
	}

	/**
	 * Set byte range to transfer.
	 *
	 * @param range
	 *            byte range to set
	 */
	public final void setRange(ByteRange range) {
		if (range == null && extras == null)
			return;
		ensureExtras().range = range;
	}

	/**
	 * Get byte range to transfer.
	 *
	 * @return byte range or null if it wasn't set
	 */
	public final ByteRange getRange() {
		if (extras == null)
			return null;
		else
			return extras.range;
	}

	/**
	 * Set target file name (overrides name from the source entry).
	 *
	 * @param target_filename
	 *            target file name (overrides name from the source entry)
	 */
	public final void setTargetFileName(String target_filename) {
		if (target_filename == null && extras == null)
			return;
		ensureExtras().targetFileName = target_filename;
	}

	/**
	 * Return target file name to use or null if name from the source entry is
	 * to be used.
	 *
	 * @return target file name to use or null if name from the source entry is
	 *         to be used.
	 */
	public final String getTargetFileName() {
		if (extras == null)
			return null;
		else
			return extras.targetFileName;
	}

	public final boolean isSync() {
		// These checks compare the raw kind, not the getOperation result; kind 2, for example, is
		// a delete here and maps to operation 5 there.
		return (kind == 1);
	}

	public final boolean isRemoteOperation() {
		// True for kinds 3 through 6.
		return (kind == 3 || kind == 4 || kind == 6 || kind == 5);
	}

	public final boolean isDelete() {
		return (kind == 2);
	}

	public final void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public final String getLocalPath() {
		return this.localPath;
	}

	/**
	 * Set sequence number of an item.
	 *
	 * @param sequence
	 *            sequence number identifying this item
	 */
	public final void setSequenceNumber(int sequence) {
		sequenceNumber = sequence;
	}

	/**
	 * Get sequence number identifying an item.
	 *
	 * @return sequence number or -1 if it wasn't set
	 */
	public final int getSequenceNumber() {
		return sequenceNumber;
	}

	public final void setTransferName(String transferName) {
		this.transferName = transferName;
	}

	public final String getTransferName() {
		return this.transferName;
	}

	/**
	 * Set remark.
	 */
	public final void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Get remark.
	 */
	public final String getRemark() {
		return remark;
	}

	public final void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public final String getRemotePath() {
		return this.remotePath;
	}

	public final void setDisplayName(String name) {
		this.displayName = name;
	}

	public final String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Set overwrite mode.
	 *
	 * @param mode
	 *            overwrite mode
	 */
	public final void setOverwriteMode(short mode) {
		overwriteMode = mode;
	}

	/**
	 * Get overwrite mode.
	 *
	 * @return overwrite mode
	 */
	public final short getOverwriteMode() {
		return overwriteMode;
	}

	/**
	 * Returns human readable text for a transfer thread (like 'local transfer
	 * thread', 'assistent transfer thread' or 'thread 3').
	 * 
	 * @param threadIndex
	 *            transfer thread index
	 * @return human readable text for a transfer thread
	 */
	public static String describeThread(int threadIndex) {
		String desc = "";

		// Non-negative indexes are shown one-based, so index 0 reads as the translated "thread"
		// followed by 1. The values -1 and -2 name the local and assistant threads, and anything
		// lower is unknown.
		if (threadIndex >= 0) {
			desc += StringUtil.tran("thread") + " " + (threadIndex + 1);
		} else if (threadIndex == -1) {
			desc += ResourceBundle.getBundle("resources/bundle/strings").getString("local_transfer_thread");
		} else if (threadIndex == -2) {
			desc += ResourceBundle.getBundle("resources/bundle/strings").getString("assistent_transfer_thread");
		} else {
			desc += ResourceBundle.getBundle("resources/bundle/strings").getString("unknown_transfer_thread");
		}

		return desc;
	}

	public final String getStatusText() {
		String statusText = "";
		switch (status) {
			case 2: // queuing
				// A queued item with a segment shows the segment's start value, taken as epoch
				// milliseconds and formatted with the configured date-time format, instead of
				// "Queuing".
				if (getSegment() != null)
					statusText = StringUtil.tran("Start on")
							+ " "
							+ AppContext.getInstance().getDateFormat()
									.format(new Date(getSegment().start));
				else
					statusText = StringUtil.tran("Queuing");
				break;
			case 4: // failed
				statusText = StringUtil.tran("Failed");
				break;
			case 1: // processing
				statusText = StringUtil.tran("Processing by")
						+ " "+describeThread(threadIndex);
				break;
			// Any status other than 1, 2 or 4 yields an empty string.
			default:
				statusText = "";
		}
		return statusText;
	}

	public final void setErrorMessage(String error) {
		errorMessage = error;
	}

	public final String getErrorMessage() {
		return this.errorMessage;
	}

	public final int getAttempts() {
		return attempts;
	}

	/**
	 * Set attempts count.
	 * 
	 * @param count
	 */
	public final void setAttempts(int count) {
		attempts = count;
	}

	/**
	 * The counter is incremented before the comparison, so with a site maximum of 3 the third
	 * failed attempt sets status 4 (failed). The limit comes from the site's getMaxAttempts.
	 * Downloads check the source site, uploads the target site and fxp both sites, and each
	 * checked site is stamped with the current time. Other operations only increment the counter.
	 */
	public final void checkAttemptLimit(int max) {
		++attempts;
		long currTime = System.currentTimeMillis();
		FtpSite site;

		switch (getOperation()) {
			case 0: // download
				site = (FtpSite) source.getSite();
				site.setLastAttemptTime(currTime);
				if (attempts >= site.getMaxAttempts()) {
					status = 4;
				}
				break;
			case 1: // upload
				// A multipart part is checked against the target site of its active task's own
				// item, without stamping the attempt time; if that task or item cannot be found,
				// the status stays unchanged.
				if (kind == 12) {
					TaskTable tasks = AppContext.getInstance()
							.getTaskRegistry().getTaskTable();
					ActiveTask mptask = tasks.getTask(taskId);
					if (mptask != null && mptask.queueItem != null) {
						site = (FtpSite) mptask.queueItem.target.getSite();
						if (site != null && attempts >= site.getMaxAttempts()) {
							status = 4;
						}
					}
				} else {
					site = (FtpSite) target.getSite();
					site.setLastAttemptTime(currTime);
					if (attempts >= site.getMaxAttempts()) {
						status = 4;
					}
				}
				break;
			case 3: // fxp
				site = (FtpSite) target.getSite();
				site.setLastAttemptTime(currTime);
				if (attempts >= site.getMaxAttempts()) {
					status = 4;
				}
				site = (FtpSite) source.getSite();
				site.setLastAttemptTime(currTime);
				if (attempts >= site.getMaxAttempts()) {
					status = 4;
				}
				break;
		}
	}

	public final void resetAttempts() {
		attempts = 0;
	}

	/**
	 * Returns true if item is currently locked by an operation.
	 * 
	 * @return true/false
	 */
	public final boolean isLocked() {
		return locked;
	}

	/**
	 * Get average speed of the item. Return -1 if the value wasn't set.
	 * 
	 * @return average speed
	 */
	public final double getAverageSpeed() {
		// transferredBytes already includes resumeOffset, so subtracting it counts only bytes
		// moved in this run. Durations are in milliseconds, hence the factor 1000. Example:
		// 5,000,000 transferred with offset 1,000,000 between 10,000 and 14,000 ms gives 4,000,000
		// / 4000 × 1000 = 1,000,000 bytes per second.
		if (this.startTime == 0)
			return -1;

		long transfered = transferredBytes - resumeOffset;
		long duration = endTime - startTime;
		// Start and end at the same millisecond yields 0 rather than a division by zero.
		if (duration == 0)
			return 0d;

		return ((double) transfered / duration) * 1000;
	}

	// thread index for the status of Processing
	public final void setThreadIndex(short threadIndex) {
		this.threadIndex = threadIndex;
	}

	public final short getThreadIndex() {
		return this.threadIndex;
	}

	/**
	 * Prepare formatted log line for the queue item.
	 * 
	 * @return formatted line or null if the item is not logged
	 */
	public final String toLogLine(ReportWriter reportWriter) {
		// All eight cells start empty, so the formatter never sees null even when a branch fills
		// only some of them.
		String[] column = new String[8];
		column[0] = "";
		column[1] = "";
		column[2] = "";
		column[3] = "";
		column[4] = "";
		column[5] = "";
		column[6] = "";
		column[7] = "";
		try {
			// Cell 0 is built as an operation letter followed by site type codes, with "?" for a
			// missing or non-FtpSite site. The other cells hold time, source site and path,
			// target site and path, length and metadata. Any exception is logged and yields null.
			column[1] = DateFormatter.format(new Date());

			switch (getOperation()) {
				case 0: // download
					// Downloads are marked "v" plus the source site's type code; the target length
					// is the size written locally.
					column[0] = column[0] + "v";
					if (source != null && source.getSite() != null
							&& source.getSite() instanceof FtpSite) {
						FtpSite ssite = (FtpSite) source.getSite();
						column[0] = column[0] + ssite.getTypeCode();
					} else {
						column[0] = column[0] + "?";
					}
					if (source != null && source.getSite() != null)
						column[2] = source.getSite().getAddress();
					if (source != null)
						column[3] = source.getPath();
					column[4] = "";
					if (target != null) {
						column[5] = target.getPath();
						column[6] = Long.toString(target.isDirectory() ? getTransferredBytes()
								: target.getLength());
					}
					break;
				case 2: // local copy
					column[0] = column[0] + "l";
					if (source != null)
						column[3] = source.getPath();
					if (target != null) {
						column[5] = target.getPath();
						column[6] = Long.toString(target.isDirectory() ? getTransferredBytes()
								: target.getLength());
					}

					break;
				case 1: // upload
					// Multipart parts return null so that only the overall upload produces a line.
					if (kind == 12) {
						// multipart upload part. do not log
						return null;
					}
					column[0] = column[0] + "^";
					if (target != null && target.getSite() != null
							&& target.getSite() instanceof FtpSite) {
						FtpSite tsite = (FtpSite) target.getSite();
						column[0] = column[0] + tsite.getTypeCode();
						// The metadata cell is filled by ReportBuilder only when the target site
						// is a FtpSite.
						column[7] = column[7]
								+ ReportBuilder.build(this,
									reportWriter);
					} else {
						column[0] = column[0] + "?";
					}
					column[2] = "";
					column[3] = source.getPath();
					if (target != null && target.getSite() != null)
						column[4] = target.getSite().getAddress();
					if (target != null) {
						column[5] = target.getPath();
						column[6] = Long.toString(target.isDirectory() ? getTransferredBytes()
								: target.getLength());
					}
					break;
				case 4: // synchronize
					column[0] = column[0] + "s";
					if (source != null && source.getSite() != null
							&& source.getSite() instanceof FtpSite) {
						column[2] = source.getSite().getAddress();
					}
					if (source != null)
						column[3] = source.getPath();

					if (target != null && target.getSite() != null
							&& target.getSite() instanceof FtpSite) {
						column[4] = target.getSite().getAddress();
					}
					if (target != null)
						column[5] = target.getPath();
					break;
				case 3: // fxp
					// Kind 8 is marked "r" and other fxp kinds "x". Both source and target type
					// codes follow, e.g. "x" plus two codes.
					if (kind == 8) {
						column[0] = column[0] + "r";
					} else {
						column[0] = column[0] + "x";
					}
					if (source != null && source.getSite() != null
							&& source.getSite() instanceof FtpSite) {
						FtpSite ssite = (FtpSite) source.getSite();
						column[0] = column[0] + ssite.getTypeCode();
					} else {
						column[0] = column[0] + "?";
					}
					if (target != null && target.getSite() != null
							&& target.getSite() instanceof FtpSite) {
						FtpSite tsite = (FtpSite) target.getSite();
						column[0] = column[0] + tsite.getTypeCode();
						column[7] = column[7]
								+ ReportBuilder.build(this,
									reportWriter);
					} else {
						column[0] = column[0] + "?";
					}

					if (source != null && source.getSite() != null)
						column[2] = source.getSite().getAddress();
					if (source != null)
						column[3] = source.getPath();
					if (target != null && target.getSite() != null)
						column[4] = target.getSite().getAddress();
					if (target != null) {
						column[5] = target.getPath();
						column[6] = Long.toString(target.isDirectory() ? getTransferredBytes()
								: target.getLength());
					}
					break;
				default:
					break;
			}
			// Operations with no case above (delete, chmod, command and others) leave cell 0 empty
			// and are not logged.
			if (column[0].equals(""))
				return null;

			return formatter.format(column);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Try to mark the item as locked or if it's already locked, report this
	 * back as a failure to lock.
	 * 
	 * @param checkCanStart
	 *            if true, an item with an associated task is only locked if
	 *            it can start.
	 * @return true if locked, false otherwise
	 */
	public final synchronized boolean tryLock(boolean checkCanStart) {
		// Synchronized on the item, so the check and the set cannot interleave with another
		// tryLock, unlock or canStart on the same item.
		if (locked) {
			log.debug("Already locked on queue item.");
			return false;
		} else {
			// With checkCanStart set and a task attached, the lock is refused while canStart says the
			// task is still active; the item then stays unlocked.
			if(checkCanStart && taskId != null && !canStart()){
				return false;
			}
			locked = true;
		}
		return true;
	}

	/**
	 * Unlock the item previously locked directly or by tryLock call.
	 */
	public final synchronized void unlock() {
		// Any caller can clear the flag; no record is kept of which operation took the lock.
		locked = false;
	}

	private synchronized boolean canStart() {
		// Kind 2 with an available source may start regardless of its task. Otherwise the item may
		// start only once its task id is no longer in the application-wide task registry.
		if (kind == 2 && source != null) {
			if (source.isAvailable())
				return true;
		}
		// the item cannot start while its task is still registered
		TaskRegistry registry = AppContext.getInstance().getTaskRegistry();
		boolean exists = registry.containsTask(taskId);
		if (exists) {
			return false;
		}
		return true;
	}

	/**
	 * Get item size. If size cannot be determined, this method returns -1.
	 * 
	 * @param registry
	 *            backing task registry
	 * @return size
	 */
	public final long getSize(TaskRegistry registry) {
		// Returns -1 for a remote source whose entry type is 0 and for directories. Otherwise a
		// set byte range wins over the full source size, so a ranged download reports only the
		// range length.
		if (source != null) {
			if (source.isRemote()) {
				// Remote sources are cast to RemoteFile to read their entry type.
				if(((RemoteFile)source).getEntryType() == 0){
					return -1;
				}
			}
			if(source.isDirectory()){
				return -1;
			}
			if (this.getRange() != null) {
				return this.getRange().length();
			}

			return source.getSize();
		} else {
			// A multipart part has no source, so its size is derived from the MultipartHeader held
			// by its active task. Indexes outside 0 to totalParts-1, or a missing task or header,
			// fall through to -1.
			if (kind == 12) {
				if (taskId != null) {
					TaskTable tasks = registry.getTaskTable();
					ActiveTask mptask = tasks.getTask(taskId);
					if (mptask != null && mptask.queueItem != null) {
						if (mptask.queueItem instanceof MultipartHeader) {
							MultipartHeader hdr = (MultipartHeader) mptask.queueItem;
							MultipartPart part = (MultipartPart) this;
							long totalSize = hdr.totalSize;
							long partSize = hdr.partSize;
							// Ceiling division: totalSize 10 with partSize 4 gives 2 + 1 = 3
							// parts, so parts 0 and 1 return 4 and part 2 returns 10 - 2 * 4 = 2.
							long totalParts = totalSize / partSize
									+ (totalSize % partSize > 0 ? 1 : 0);
							if (part.index < totalParts - 1
									&& part.index >= 0) {
								return partSize;
							}
							if (part.index == totalParts - 1) {
								return totalSize - part.index * partSize;
							}
						}
					}
				}
			} else if (kind == 15) {
				// A kind-15 item takes the source length of its active task's item.
				if (taskId != null) {
					TaskTable tasks = registry.getTaskTable();
					ActiveTask mptask = tasks.getTask(taskId);
					if (mptask != null && mptask.queueItem != null) {
						if (mptask.queueItem.source != null) {
							return mptask.queueItem.source.getLength();
						}
					}
				}

			}
			return -1;
		}
	}

	/**
	 * Get item progress as a ratio to the total.
	 * 
	 * @param registry
	 *            backing task registry
	 * @return ratio to total
	 */
	public double getProgress(TaskRegistry registry) {
		// Progress is transferredBytes divided by getSize. Because the resume offset is included,
		// a resumed transfer starts at its offset ratio: 250 of 1000 bytes gives 0.25. Unknown or
		// non-positive sizes, directories, remote entries of type 0 and disabled server items give
		// 0.
		if (source != null) {
			if (source.isRemote()) {
				if(((RemoteFile)source).getEntryType() == 0){
					return 0d;
				}else{
					if(kind == 14){
						if(((ServerTransferItem)this).disabled){
							return 0d;
						}
					}
				}
			}
			if(source.isDirectory()){
				return 0d;
			}
			long fileSize = getSize(registry);
			if (fileSize <= 0) {
				log.warn("Size is small or equal to zero!");
				return 0d;
			}

			return (double) getTransferredBytes() / fileSize;
		} else {
			// Items without a source use the part size for kind 12 and, for every other kind, the
			// ratio last stored by setSizeRatio.
			if (kind == 12) {
				long size = getSize(registry);
				if (size < 0) {
					log.warn("Size is small than zero");
					return 0d;
				}
				return (double) getTransferredBytes() / size;
			} else {
				return sizeRatio;
			}
		}
	}

	/**
	 * Set the progress ratio used for items without a source.
	 * 
	 * @param ratio
	 *            progress ratio
	 */
	public final void setSizeRatio(double ratio) {
		sizeRatio = ratio;
	}

	/**
	 * Return a checkpoint.
	 * 
	 * @return number of bytes transferred by the time of a checkpoint.
	 */
	public final long getCheckpointBytes() {
		return checkpointBytes;
	}

	/**
	 * Set a checkpoint and update bytesSinceCheck to reflect the difference
	 * between the current and saved values.
	 * 
	 * @param checkpoint
	 *            checkpoint value.
	 */
	public final void setCheckpointBytes(long checkpoint) {
		// Only the difference since the previous checkpoint is added: moving from 1000 to 1500
		// adds 500 to the current throttle window, which updateCheckpoint then compares against
		// the limit.
		bytesSinceCheck += checkpoint - checkpointBytes;
		checkpointBytes = checkpoint;
	}

	/**
	 * Release temp file associated with this item.
	 */
	public final void releaseTempFile() {
		// A failed delete is ignored and the reference is cleared anyway. getTempFile then returns
		// null, and so do getEffectiveSource and getEffectiveTarget for temp-file transfers until
		// a new temp file is created.
		FileEntry tempFile = getTempFile();
		if (tempFile != null) {
			try {
				tempFile.delete();
			} catch (TransferException ex) {
				// ignore
			}
			setTempFile(null);
		}
	}

	/**
	 * Get time the transfer started, or 0 if it has not been set.
	 * 
	 * @return start time
	 */
	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Get item description.
	 * 
	 * @return item description
	 */
	public final String getDescription() {
		// Builds display text from getOperation. Text for a defined site is translated through
		// StringUtil, while the messages for an undefined source or target site are fixed English
		// strings.
		String text = "";

		// include item's task Id if it's enabled.
		if ("false".equals("true")) {
			text += "taskId=" + taskId + "; ";
		}

		switch (getOperation()) {
			case 1: // upload
				// Multipart parts are described by their index alone, since they have no target of
				// their own to name.
				if (kind == 12) {
					MultipartPart part = (MultipartPart) this;
					text += "Multipart upload part " + part.index;
				} else {
					if (target == null || target.getSite() == null) {
						text += "Upload site is not defined";
					} else if (isMove()) {
						text += StringUtil.tran("Upload/Move to") + " "
								+ target.getSite().getName();
					} else {
						text += StringUtil.tran("Upload to") + " "
								+ target.getSite().getName();
					}
				}

				break;
			case 5: // delete
				if (source == null || source.getSite() == null) {
					text += "Delete file's site is not defined";
					break;
				}
				text += StringUtil.tran("Delete from") + " "
						+ source.getSite().getName();
				break;
			case 6: // chmod
				if (source == null || source.getSite() == null) {
					text += "CHMOD source site is not defined";
					break;
				}
				text += StringUtil.tran("CHMOD at") + " "
						+ source.getSite().getName();
				break;
			case 2: // local copy
				// The wording depends on which side is an archive; for example, an archive source
				// with a plain target reads as extraction. Move items gain a "/Move" suffix.
				if (source.isArchive() && target.isArchive()) {
					text += StringUtil.tran("Direct archive copy");
				} else if (source.isArchive() && !target.isArchive()) {
					text += StringUtil.tran("Extract from archive");
				} else if (!source.isArchive() && target.isArchive()) {
					text += StringUtil.tran("Compress to archive");
				} else {
					text += StringUtil.tran("Local copy");
				}

				if (this.isMove()) {
					text += "/" + StringUtil.tran("Move");
				}
				break;
			case 0: // download
				if (source == null || source.getSite() == null) {
					text += "Download site is not defined";
					break;
				}

				if (this.isMove()) {
					text += StringUtil.tran("Download/Move from")
							+ " " + source.getSite().getName();
				} else {
					text += StringUtil.tran("Download from") + " "
							+ source.getSite().getName();
				}

				// Ranged downloads append the range, and server transfer items (kind 14) also
				// append their status name and any job creation date, last check date and job id.
				if (this.getRange() != null) {
					text += "; range=" + getRange().toRangeString();
				}
				if (kind == 14) {
					ServerTransferItem item = (ServerTransferItem) this;
					String statusString = "Unknown";
					// Maps statusCode 0 to 5 to names and anything else to "N/A".
					switch (item.statusCode) {
						case 0:
							statusString = "Unknown";
							break;
						case 1:
							statusString = "NotStarted";
							break;
						case 2:
							statusString = "InProgress";
							break;
						case 3:
							statusString = "Succeeded";
							break;
						case 4:
							statusString = "Failed";
							break;
						case 5:
							statusString = "Pooling";
							break;
						default:
							statusString = "N/A";
							break;
					}

					text += "; statusCode=" + statusString;

					// job id and job creation date
					if (item.jobCreation != null) {
						text += "; jobCreation="
								+ item.jobCreation.toString();
					}
					if (item.lastCheckDate != null) {
						text += "; lastCheckDate="
								+ item.lastCheckDate.toString();
					}
					if (item.jobId != null) {
						text += "; jobID=" + item.jobId;
					}
				}
				break;
			case 4: // synchronize
				if (source == null || source.getSite() == null) {
					text += "Synchronization source site is not defined";
					break;
				}
				if (target == null || target.getSite() == null) {
					text += "Synchronization target site is not defined";
					break;
				}
				text += StringUtil.tran("Synchronize between") + " "
						+ source.getSite().getName() + " and "
						+ target.getSite().getName();
				break;
			case 3: // fxp
				if (source == null || source.getSite() == null) {
					text += "Fxp source site is not defined";
					break;
				}
				if (target == null || target.getSite() == null) {
					text += "Fxp target site is not defined";
					break;
				}

				// Kind 8 and kind 16 get their own wording. Other fxp items pass both site names
				// as arguments to the "site1 to site2" patterns.
				if (kind == 8) {
					text += StringUtil.tran("Move to")
							+ target.getSite().getName();
				} else if(kind == 16){
					if(this.isMove()){
						text += StringUtil.tran("Site-local-site/Move");
					}else{
						text += StringUtil.tran("Site-local-site");
					}
				}else {
					if (this.isMove()) {
						text += StringUtil.format("FXP/Move from site1 to site2", new Object[]{source.getSite().getName(),
								target.getSite().getName()});
					} else {
						text += StringUtil.format("FXP from site1 to site2", new Object[]{source.getSite().getName(),
								target.getSite().getName()});
					}
				}
				break;
			case 8: // change metadata
				if (source == null || source.getSite() == null) {
					text += "Change metadata's source site is not defined";
					break;
				}

				text += StringUtil.tran("Change metadata at")
						+ " " + source.getSite().getName();
				break;
			case 9: // send command
				if (source == null || source.getSite() == null) {
					text += "Send command's source site is not defined";
					break;
				}
				// Send-command items are cast to CommandItem so that the command text can be shown
				// in quotes.
				CommandItem cmd = (CommandItem) this;
				text += StringUtil.tran("Send command") + " \"" + cmd.command + "\" "
						+ StringUtil.tran("at") + " "
						+ source.getSite().getName();
				break;
			case 10: // compute checksum
				text += StringUtil.tran("Compute checksum");
				break;
			default:
				break;
		}

		return text;
	}

	/**
	 * Create a new item from its status, source, target, transferred bytes and
	 * option string.
	 * 
	 * @param status
	 *            item status
	 * @param source
	 *            transfer source
	 * @param target
	 *            transfer target
	 * @param transfered
	 *            number of bytes transferred
	 * @param options
	 *            comma separated key=value options
	 * @return queue item
	 */
	public static QueueItem create(short status, FileEntry source, FileEntry target,
			long transfered, String options) {
		// Parses comma-separated key=value pairs into a map. The map stays null when options is
		// null or has no tokens. Quoted values may contain commas and use doubled quotes for a
		// literal quote. Example: `ln="a,""b""",x=1` yields ln = `a,"b"` and x = `1`.
		HashMap hashMap = null;
		if (options != null) {
			StringTokenizer t = new StringTokenizer(options, ",");
			if (t.hasMoreTokens()) {
				hashMap = new HashMap();
				while (t.hasMoreTokens()) {
					String token = t.nextToken();
					int index = token.indexOf('=');
					String key = null;
					String value = null;
					// An '=' at index 0 or no '=' at all drops the token. Unquoted values keep
					// their spaces; only the key is trimmed.
					if (index > 0) {
						key = token.substring(0, index).trim();
						value = token.substring(index + 1);
						if (value.startsWith("\"")) {
							// a value in quotes can contain commas
							while (t.hasMoreTokens()) {
								// Tokens are rejoined with the commas the tokenizer removed. A
								// token that ends in a quote closes the value only when the
								// running quote count is even; an odd count means that quote was
								// one half of an escaped pair.
								if (!value.trim().endsWith("\"")) {
									value = value + "," + t.nextToken();
								} else {
									// count quotes
									int quotes = 0;
									for (int i = 0; i < value.length(); ++i) {
										if (value.charAt(i) == '\"') {
											quotes++;
										}
									}

									if (quotes % 2 == 0) {
										break;
									}

									value = value + "," + t.nextToken();
								}
							}

							// After trimming, the opening quote is removed, then a trailing one if
							// present, then each doubled quote is collapsed to one.
							value = value.trim();
							value = value.substring(1);
							if (value.endsWith("\"")) {
								value = value.substring(0, value.length() - 1);
							}
							value = value.replaceAll("\"\"", "\"");
						}

						if (value != null && key != null) {
							hashMap.put(key, value);
						}
					}
				}
			}
		}

		QueueItem item = null;
		if (hashMap != null) {
			// "to" takes precedence over "et": when it parses true, an ActiveTask is created. Else
			// createByType picks the subclass of "et", and with neither key a plain QueueItem is
			// created.
			if (hashMap.containsKey("to")) {
				boolean fxp = NumberParser.parseBoolean((String) hashMap.get("to"),
						false);
				if (fxp) {
					item = new ActiveTask();
				} else {
					item = QueueItem.createByType(NumberParser.parseShort((String) hashMap
							.get("et"), (short) 0));
				}
			} else if (hashMap.containsKey("et")) {
				item = QueueItem.createByType(NumberParser.parseShort((String) hashMap
						.get("et"), (short) 0));
			} else {
				item = new QueueItem();
			}
		} else
			item = new QueueItem();

		// Fields are set after construction. resumeOffset is still 0 here, so the stored byte
		// count equals the one passed in. applyOptions runs last because "ln" and "tf" depend on
		// the source already being set.
		item.status = status;
		item.setTransferredBytes(transfered);
		item.source = source;
		item.target = target;
		if (hashMap != null) {
			item.applyOptions(hashMap);
		}
		return item;
	}

	/**
	 * Create a new item of the given type.
	 * 
	 * @param type
	 *            target queue item type
	 * @return queue item
	 */
	public static QueueItem createByType(short type) {
		// Maps type codes to subclasses, with unknown codes giving a plain QueueItem; every result
		// gets kind equal to the given type.
		QueueItem item = null;
		switch (type) {
			case 1:
				item = new OptionsItem();
				break;
			case 5:
				item = new CategoryItem();
				break;
			case 7:
				item = new ChmodItem();
				break;
			case 9:
				item = new MetadataItem();
				break;
			case 10:
				item = new CommandItem();
				break;
			case 11:
				item = new GenericTransferItem();
				break;
			case 12:
				item = new MultipartPart();
				break;
			case 13:
				item = new MultipartHeader();
				break;
			case 14:
				item = new ServerTransferItem();
				// A new server transfer item whose status code starts at 5 (shown as "Pooling" by
				// getDescription) is reset to 1, "NotStarted".
				if (((ServerTransferItem) item).statusCode == 5) {
					((ServerTransferItem) item).statusCode = 1;
				}
				break;
			case 17:
				item = new DownloadItem();
				break;
			default:
				item = new QueueItem();
				break;
		}

		item.kind = type;
		return item;
	}

	/**
	 * Applies parsed options to an item that already has its source and target. Values that fail
	 * to parse fall back to the given defaults, such as 0 or -1.
	 */
	protected void applyOptions(HashMap options) {
		if (options.containsKey("ov")) {
			this.overwriteMode = NumberParser.parseShort((String) options
					.get("ov"), (short) 0);
		}
		// Checked after "ov", so "overwrite" wins when both keys are present.
		if (options.containsKey("overwrite")) {
			this.overwriteMode = NumberParser.parseShort((String) options
					.get("overwrite"), (short) 0);
		}

		// Sets kind again, even when createByType already set it from the same key.
		if (options.containsKey("et")) {
			this.kind = NumberParser.parseShort((String) options
					.get("et"), (short) 0);
		}

		if (options.containsKey("ln")) {
			// The local name is applied only to a remote source that reports having one.
			if (source != null && source.isRemote()) {
				if (source.hasLocalName()) {
					((RemoteFile) source).setLocalName((String) options
							.get("ln"));
				}
			}
		}

		if (options.containsKey("tf")) {
			String tf = (String) options.get("tf");
			setTempFile(FileEntry.fromPath(tf));
		}

		if (options.containsKey("tid")) {
			int task_id = NumberParser.parseInt((String) options.get("tid"), -1);
			// Negative or unparsable task ids leave taskId unchanged.
			if (task_id >= 0) {
				this.taskId = task_id;
			}
		}

		if (options.containsKey("omd")) {
			setTargetFileName((String) options.get("omd"));
		}
		if (options.containsKey("tmv")) {
			setMove(NumberParser.parseBoolean((String) options.get("tmv"),
					false));
		}

		if (options.containsKey("se")) {
			boolean se = NumberParser.parseBoolean((String) options.get("se"),
					false);
			// A segment is built only when "se" is true. Missing "si", "st", "sre" or "sit" keys
			// leave the SegmentSpec defaults in place.
			if (se) {
				SegmentSpec segment = new SegmentSpec();
				if (options.containsKey("si")) {
					segment.index = NumberParser.parseInt((String) options.get("si"),
							-1);
				}
				if (options.containsKey("st")) {
					segment.start = NumberParser.parseLong((String) options.get("st"),
							-1L);
				}
				if (options.containsKey("sre")) {
					segment.remoteRestart = NumberParser.parseBoolean((String) options.get("sre"),
							false);
				}

				if (options.containsKey("sit")) {
					segment.indexType = NumberParser.parseInt((String) options.get("sit"),
							1);
				}

				setSegment(segment);
			}
		}

		if (options.containsKey("ri")) {
			String range = NumberParser.parseString((String) options.get("ri"),
					null);
			try {
				this.setRange(new ByteRange(range));
			} catch (Exception ex) {
				// An unparsable range does not throw; the item is marked failed (status 4) with
				// the exception message as its error.
				this.status = 4;
				this.errorMessage = ex.getMessage();
			}
		}
	}

	/**
	 * Return option string, the counterpart of the options read by create.
	 * 
	 * @return option string
	 */
	public String toOptionString() {
		// Writes the keys that create and applyOptions read back. ln, tf and omd are wrapped in quotes
		// with inner quotes doubled, so paths containing commas survive the round trip. Each entry
		// adds a leading comma only when the result is already non-empty.
		String result = "";
		if (source != null && source.isRemote() && source.hasLocalName()) {
			String localName = ((RemoteFile) source).getLocalName();
			if (localName != null) {
				if (result.length() > 0)
					result += ",";
				localName = "\"" + localName.replaceAll("\"", "\"\"") + "\"";
				result += "ln=" + localName;
			}
		}

		if (getTempFile() != null) {
			String tempFileName = getTempFile().getPath();
			if (result.length() > 0)
				result += ",";
			tempFileName = "\"" + tempFileName.replaceAll("\"", "\"\"") + "\"";
			result += "tf=" + tempFileName;
		}

		// Only overwrite modes 1, 2, 3 and 5 are saved; anything else reloads as the default 0.
		if ((this.overwriteMode > 0 && this.overwriteMode <= 3)
				|| this.overwriteMode == 5) {
			if (result.length() > 0)
				result += ",";
			result += "ov=" + this.overwriteMode;
		}

		if (kind > 0) {
			if (result.length() > 0)
				result += ",";
			result += "et=" + kind;
		}

		// segment state
		if (getSegment() != null) {
			if (result.length() > 0)
				result += ",";
			String segment_data = "";
			// A segment is written only when its start or index is positive. Index, restart flag
			// and index type are added only for remote restarts, so other segments reload with the
			// SegmentSpec defaults for those fields.
			if (getSegment().start > 0
					|| getSegment().index > 0) {
				if (segment_data.length() > 0)
					segment_data += ",";
				segment_data += "se=T";
				segment_data += ",st=" + getSegment().start;
				if (getSegment().remoteRestart) {
					segment_data += ",si=" + getSegment().index;
					segment_data += ",sre="
							+ (getSegment().remoteRestart ? "T" : "F");
					segment_data += ",sit=" + getSegment().indexType;
				}
			}
			result += segment_data;
		}

		if (getTargetFileName() != null) {
			if (result.length() > 0)
				result += ",";
			result += "omd=\"" + getTargetFileName().replaceAll("\"", "\"\"") + "\"";
		}

		if (this.isMove()) {
			if (result.length() > 0)
				result += ",";
			// Booleans are written as "T"; create passes them to NumberParser.parseBoolean.
			result += "tmv=T";
		}

		if (taskId != null) {
			if (result.length() > 0)
				result += ",";
			result += "tid=" + taskId;
		}
		if (getRange() != null) {
			if (result.length() > 0)
				result += ",";
			result += "ri=" + this.getRange().toRangeString();
		}

		return result;
	}

	/**
	 * Operation of the item: 0 download, 1 upload, 2 local copy, 3 fxp,
	 * 4 synchronize, 5 delete, 6 chmod, 8 change metadata, 9 send command,
	 * 10 compute checksum, -1 download into an archive target.
	 */
	public final short getOperation() {
		// Kinds with a fixed operation are handled first. Otherwise the operation comes from
		// whether each side is remote: local to remote gives 1, remote to local gives 0, or -1
		// when the target is an archive, remote to remote gives 3, and local to local gives 2.
		switch (this.kind) {
			case 1:
				return 4;
			case 2:
				return 5;
			case 7:
				return 6;
			case 9:
				return 8;
			case 10:
				return 9;
			case 12:
			case 13:
				return 1;
			case 15:
				return 10;
			case 17:
				return 0;
		}

		if (!source.isRemote() && target.isRemote()) {
			return 1;
		} else if (source.isRemote() && !target.isRemote()) {
			if (target.isArchive()) {
				// None of the operation switches in this class has a case for -1, so such items
				// fall to their default branches.
				return -1;
			} else {
				return 0;
			}
		} else if (source.isRemote() && target.isRemote()) {
			return 3;
		} else {
			// neither source nor target is remote
			return 2;
		}
	}

	public final short getStatus() {
		return status;
	}

	public final void setStatus(short idStatus) {
		this.status = idStatus;
	}

	public final FileEntry getSource() {
		return this.source;
	}

	public final void setSource(FileEntry source) {
		this.source = source;
	}

	public final void setTarget(FileEntry target) {
		this.target = target;
	}

	public final FileEntry getTarget() {
		return this.target;
	}

	/**
	 * The current resumeOffset is added at call time, so setResumeOffset must come first: an
	 * offset of 1000 and a value of 200 store 1200.
	 */
	public final void setTransferredBytes(long transferred) {
		transferredBytes = transferred + resumeOffset;
	}

	public final void setResumeOffset(long resumeOffset) {
		this.resumeOffset = resumeOffset;
	}

	public final long getResumeOffset() {
		return this.resumeOffset;
	}
	
	public final TransferObserver getObserver(){
		return observer;
	}
	
	public final void setObserver(TransferObserver observer){
		this.observer = observer;
	}

	public final TransferObserver getCallback() {
		return callback;
	}

	public final void setCallback(TransferObserver callback) {
		this.callback = callback;
	}

	/**
	 * Get number of bytes transferred, including the resume offset.
	 * 
	 * @return number of bytes transferred
	 */
	public final long getTransferredBytes() {
		return this.transferredBytes;
	}

	/**
	 * Return the skipped flag. If the flag is set to true, the transfer item
	 * needs to be skipped.
	 * 
	 * @return skipped flag
	 */
	public final boolean isSkipped() {
		return skipped;
	}

	/**
	 * Set the skipped flag.
	 * 
	 * @param skipped_flag
	 *            skipped flag
	 */
	public final void setSkipped(boolean skipped_flag) {
		skipped = skipped_flag;
	}
	

	/**
	 * Updates checkpoint state of the item given the passed current time (cur).
	 * <p>
	 * If throttle is enabled for downloads or uploads, the number of bytes
	 * allowed per second (n_bytes) is read from the settings. If more bytes
	 * were transferred since the last check within one second, the calling
	 * thread waits for the rest of that second.
	 * 
	 * @param cur
	 *            current time stamp, as obtained by System method.
	 */
	public final void updateCheckpoint(long cur) {
		// Records endTime on every call. The limits are read in KiB and shifted left by 10 into
		// bytes, so a limit of 64 allows 65,536 bytes per window.
		endTime = cur;

		boolean enabled = false;
		long n_bytes = 0;

		short operation = getOperation();
		if (operation == 0) {
			enabled = AppSettings.getInstance().isDownloadLimited();
			n_bytes = ((long) AppSettings.getInstance().getDownloadLimit()) << 10;
		} else if (operation == 1 && (enabled = AppSettings.getInstance().isUploadLimited())) {
			n_bytes = ((long) AppSettings.getInstance().getUploadLimit()) << 10;
		}

		if (enabled) {
			// enforce adaptive throttle
			synchronized (this) {
				// When the window's byte count exceeds the limit within its first second, the
				// thread waits for the rest of it. Example: a window started at 10,000 and cur at
				// 10,300 gives a 700 ms wait. wait releases the item's monitor meanwhile, so
				// tryLock and unlock on this item can still proceed.
				if (bytesSinceCheck > n_bytes && cur - lastCheckTime < 1000L) {
					// stall for the rest of the second
					try {
						long stallInterval = lastCheckTime - cur + 1000L;
						log.debug("Checkpoint transferred: " + bytesSinceCheck
								+ ", wait time: " + stallInterval);

						wait(stallInterval);
					} catch (InterruptedException ex) {
						log.error(ex);
					}

					// Fresh time is taken rather than cur, because cur is stale after the wait;
					// the new window starts empty.
					lastCheckTime = System.currentTimeMillis();
					bytesSinceCheck = 0L;
				} else if (cur - lastCheckTime > 1000L) {
					lastCheckTime = System.currentTimeMillis();
					bytesSinceCheck = 0L;
				}
			}
		} else {
			// With throttling off, the count is cleared on every call, so enabling a limit later
			// starts from an empty window.
			bytesSinceCheck = 0L;
		}
	}

	/**
	 * Get time the transfer ended.
	 * 
	 * @return end time
	 */
	public final long getEndTime() {
		return endTime;
	}
}
