package unnamed;

import java.util.List;
import java.util.Properties;

public final class MailSender {

  public static void sendMail(Properties properties, String from, String to, String cc, String subject, String body, String user, String password, List attachments) {
    try {
      MailSession session = MailSession.getSession(properties);

      MailMessage message;

      (message = new MailMessageImpl(session)).setFrom(new MailAddress(from));

      String[] addresses;

      int index;

      // Recipients are split on commas with no trimming, so "a, b" passes " b" with its leading
      // space to MailAddress.
      for (int i = 0; i < (addresses = to.split(",")).length; ++i) {
        message.addRecipient(RecipientType.TO, new MailAddress(addresses[i]));
      }

      // A null cc adds no CC recipients; to must be non-null.
      if (cc != null) {
        for (index = 0; index < (addresses = cc.split(",")).length; ++index) {
          message.addRecipient(RecipientType.CC, new MailAddress(addresses[index]));
        }
      }

      message.setSubject(subject);

      MailMultipart multipart = new MailMultipartImpl();
      MailBodyPart bodyPart;

      (bodyPart = new MailBodyPart()).setContent(body, "text/plain");

      multipart.addBodyPart(bodyPart);

      if (attachments != null) {
        for (index = 0; index < attachments.size(); ++index) {

          MailAttachment attachment = (MailAttachment) attachments.get(index);

          (bodyPart = new MailBodyPart()).setFileName(attachment.fileName);

          bodyPart.setContent(attachment.content, attachment.contentType);

          multipart.addBodyPart(bodyPart);
        }
      }

      message.setContent(multipart);
      message.saveChanges();

      MailTransport transport = session.getTransport("smtp");
      // Connects to the host from mail.smtp.host with the given credentials rather than relying on
      // session defaults.
      transport.connect(properties.getProperty("mail.smtp.host"), user, password);
      transport.sendMessage(message, message.getAllRecipients());
      // Close is skipped if sending throws.
      transport.close();
    } catch (Exception e) {
      throw sneakyThrow(e);
    }

  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
