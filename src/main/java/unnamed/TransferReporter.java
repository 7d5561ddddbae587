/*
 * Builds and emails a transfer report when reporting is enabled and a reports directory exists.
 * sendReport reads the log file named after the formatted report date, attaches it as a .csv, and
 * sends a text summary. The summary is built from the queue's messages, the registry's totals and
 * each endpoint's details. Only after the send succeeds are the registry counters reset, the sent
 * entries removed and the report marked done. If the log file is missing, nothing is sent or
 * reset.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TransferReporter {

  private static TransferReporter instance;

  static {
    // The single instance is created eagerly when the class loads.
    instance = new TransferReporter();
  }

  public static TransferReporter getInstance() {

    return instance;

  }

  private static String buildSummary(TaskQueue queue) {
    StringBuilder builder = new StringBuilder();

    // The synchronize section appears only when there are messages; the transfer sections are
    // always written.
    if (queue.getMessages().size() > 0) {

      builder.append("** Synchronize Summary:\n");

      for (int i = 0; i < queue.getMessages().size(); i++) {
        builder.append(queue.getMessages().get(i)).append("\n");
      }

    }

    builder.append("\n");

    TransferSummary summary = TransferRegistry.getSummary();
    builder.append("** Transfer Summary:\n");
    builder.append(summary.toText());
    builder.append("\n");

    builder.append("** Transfer Details Breakdown:\n");

    for (Endpoint endpoint : TransferRegistry.getEndpoints()) {

      builder.append("- ").append(endpoint.getName()).append(":\n");

      builder.append(endpoint.getStats().getDetails().toText());

      builder.append("\n");
    }

    builder.append("\n");

    builder.append("Please see the attachment for the file transfer list.");

    return builder.toString();

  }

  /**
   * Synchronized on the shared instance so two reports cannot interleave the clear, send and reset
   * steps.
   */
  public final synchronized void sendReport(TaskQueue queue) {

    if (!AppContext.getInstance().isReportingEnabled()) {
      return;
    }

    File reportsDir = AppDirs.getReportsDir();

    if (reportsDir == null) {
      return;
    }

    // The queue's items are cleared before the summary is built; its messages stay for the
    // synchronize section until removeSent.
    queue.clear();

    // The same base name gives both the log file read here and the attachment's .csv name.
    String baseName = DateFormatter.format(OptionsLoader.getInstance().getReportDate());
    String logName = baseName + ".log";

    File logFile = new File(reportsDir, logName);

    if (logFile.exists()) {
      List attachments = new ArrayList();

      try {

        // The log text is encoded as UTF-8 bytes for the attachment.
        attachments.add(new MailAttachment(baseName + ".csv", this.readLogFile(logFile).getBytes("UTF-8")));

        MailSettings settings = AppContext.getInstance().getMailSettings();

        // Credentials are passed only when user authentication is enabled; otherwise both are
        // null.
        MailSender.sendMail(settings.getProperties(), settings.from, settings.to, null, settings.subject, buildSummary(queue), settings.enableUserAuth ? settings.username : null, settings.enableUserAuth ? settings.password : null, attachments);

        // These steps run only when sendMail returns, because a failed send throws past them.
        TransferRegistry.reset();

        TransferRegistry.removeSent(queue);

        OptionsLoader.getInstance().markReported();

      } catch (IOException e) {

        // IOException from reading the log is rethrown unwrapped.
        throw sneakyThrow(e);

      }

    }

  }

  // Very large files keep only their head and tail, with a note of how many bytes were skipped.
  private synchronized String readLogFile(File file) throws IOException {

    long length = file.length();

    // Taking the min keeps the initial capacity within int range for any file size.
    StringBuffer buffer = new StringBuffer((int) Math.min(length, 19922944L));

    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

      String line = null;

      String separator = System.getProperty("line.separator");

      if (length > 19922944L) {

        // Reads the head until about 9961472 characters, half the 19922944 threshold; for example,
        // a 30000000-byte file with a 9961500-character head skips 30000000 - 9961472 - 9961500 =
        // 10077028.
        while ((line = reader.readLine()) != null && buffer.length() < 9961472L) {
          buffer.append(line);
          buffer.append(separator);
        }

        // Skip count is measured from the current reader position, so the head already read is
        // taken off: the tail is the last 9961472 bytes.
        long skipped = length - 9961472L - buffer.length();

        reader.skip(skipped);

        // The partial line that follows the skip is dropped and its length is added to the skipped
        // count, so the tail starts on a full line.
        if ((line = reader.readLine()) != null) {
          skipped += line.length();
        }

        buffer.append("......").append(separator);
        buffer.append(skipped).append(" bytes are skipped").append(separator);
        buffer.append("......").append(separator);

      }

      // For small files this loop reads the whole file; for large ones it reads only the tail.
      while ((line = reader.readLine()) != null) {
        buffer.append(line);
        buffer.append(separator);
      }

      return buffer.toString();

    }

  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
