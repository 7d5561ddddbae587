/*
 * Builds and sends a plain-text SMTP message with optional CC recipients and byte-array
 * attachments. The message is a multipart whose first part is the body, followed by each
 * attachment in list order. Any exception, checked or not, leaves through sneakyThrow unwrapped,
 * so callers see the original exception type.
 */
package unnamed;

import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public final class MailSender {

  public static void sendMail(Properties properties, String from, String to, String cc, String subject, String body, String user, String password, List attachments) {
    try {
      // The session gets only the properties; the SMTP host is read from mail.smtp.host again when
      // connecting.
      Session session = Session.getInstance(properties);

      Message message = new MimeMessage(session);
      message.setFrom(new InternetAddress(from));

      String[] addresses;

      int index;

      // Recipients are split on commas with no trimming; InternetAddress drops the space of "a, b".
      for (int i = 0; i < (addresses = to.split(",")).length; ++i) {
        message.addRecipient(RecipientType.TO, new InternetAddress(addresses[i]));
      }

      // A null cc adds no CC recipients; a non-null one is split on commas the same way as to.
      if (cc != null) {
        for (index = 0; index < (addresses = cc.split(",")).length; ++index) {
          message.addRecipient(RecipientType.CC, new InternetAddress(addresses[index]));
        }
      }

      message.setSubject(subject);

      Multipart multipart = new MimeMultipart();
      MimeBodyPart bodyPart = new MimeBodyPart();
      bodyPart.setContent(body, "text/plain");

      multipart.addBodyPart(bodyPart);

      if (attachments != null) {
        for (index = 0; index < attachments.size(); ++index) {

          MailAttachment attachment = (MailAttachment) attachments.get(index);

          bodyPart = new MimeBodyPart();
          bodyPart.setFileName(attachment.fileName);

          // Each attachment's content must be a byte array; its own content type labels the part.
          bodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource((byte[]) attachment.content, attachment.contentType)));

          multipart.addBodyPart(bodyPart);
        }
      }

      message.setContent(multipart);
      // Updates the message headers to match the finished multipart before it is sent.
      message.saveChanges();

      Transport transport = session.getTransport("smtp");
      // User and password may be null when the caller does not use authentication.
      transport.connect(properties.getProperty("mail.smtp.host"), user, password);
      transport.sendMessage(message, message.getAllRecipients());
      transport.close();
    } catch (Exception e) {
      // The throw statement lets the compiler treat this as the method's end; sneakyThrow itself
      // throws and never returns.
      throw sneakyThrow(e);
    }

  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
