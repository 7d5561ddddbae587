package dalrinex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

/**
 * The report mailed after a queue run, received by the stand-in SMTP server.
 */
class MailReportTest extends SiteTest {

    private String copyFile() throws Exception {
        Path a = file("a.txt", "alpha");
        return transfer("-action", "copy", "-sourceSite", "MyComputer", "-sourceFile", a.toString(), "-targetSite",
            "MyComputer", "-targetFile", dir.resolve("b.txt").toString());
    }

    @Test
    void reportIsMailedAfterTheRun() throws Exception {
        server.smtp.purgeEmailFromAllMailboxes();
        cli("-action", "config", "-enableEmailNotification", "true", "-emailFrom", "dx@example.org", "-emailTo",
            "a@example.org,b@example.org", "-emailSubject", "Nightly", "-smtpHost", "127.0.0.1", "-smtpPort",
            Integer.toString(server.smtp.getSmtp().getPort()));
        String out = copyFile();
        MimeMessage[] mails = server.smtp.getReceivedMessages();
        // one message, delivered once to each recipient
        assertEquals(2, mails.length, out);
        MimeMessage mail = mails[0];
        assertEquals("a@example.org, b@example.org", mail.getHeader("To", ", "));
        assertEquals(mail.getMessageID(), mails[1].getMessageID());
        assertEquals("Nightly", mail.getSubject());
        Multipart parts = (Multipart) mail.getContent();
        String body = GreenMailUtil.getBody(parts.getBodyPart(0));
        assertTrue(body.contains("** Transfer Summary:") && body.contains("1 item(s) done, 0 failed, 5 byte(s)"), body);
        assertTrue(body.contains("- MyComputer:") && body.contains("Done: Local copy " + dir.resolve("a.txt")), body);
        String csv = new String(parts.getBodyPart(1).getInputStream().readAllBytes());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".csv"), parts.getBodyPart(1).getFileName());
        Path log = Files.list(dir.resolve("config/reports")).findFirst().get();
        assertEquals(Files.readString(log), csv.replace("\r\n", "\n"));
        assertTrue(csv.startsWith("Direction,Timestamp") && csv.contains("l,"), csv);
    }

    @Test
    void aLargeLogIsAttachedAsItsHeadAndTail() throws Exception {
        server.smtp.purgeEmailFromAllMailboxes();
        cli("-action", "config", "-enableEmailNotification", "true", "-emailFrom", "dx@example.org", "-emailTo",
            "a@example.org", "-smtpHost", "127.0.0.1", "-smtpPort", Integer.toString(server.smtp.getSmtp().getPort()));
        Path log = Files.createDirectories(dir.resolve("config/reports")).resolve(LocalDate.now() + ".log");
        Files.writeString(log, "head\n" + ("x".repeat(99) + "\n").repeat(210000));
        copyFile();
        Multipart parts = (Multipart) server.smtp.getReceivedMessages()[0].getContent();
        String csv = new String(parts.getBodyPart(1).getInputStream().readAllBytes()).replace("\r\n", "\n");
        assertTrue(csv.startsWith("head\n") && csv.contains(" bytes are skipped\n"), csv.substring(0, 100));
        // the tail: the last 9961472 bytes, which end with the line of this run
        String last = csv.substring(csv.lastIndexOf('\n', csv.length() - 2) + 1);
        assertTrue(last.contains(dir.resolve("b.txt").toString()) && csv.length() > 2 * 9900000, last);
    }

    @Test
    void noReportWhenOffOrUnsent() throws Exception {
        server.smtp.purgeEmailFromAllMailboxes();
        cli("-action", "config", "-emailFrom", "dx@example.org", "-emailTo", "a@example.org", "-smtpHost", "127.0.0.1",
            "-smtpPort", Integer.toString(server.smtp.getSmtp().getPort()));
        assertTrue(copyFile().contains("Done: Local copy"));
        assertEquals(0, server.smtp.getReceivedMessages().length);
        cli("-action", "config", "-enableEmailNotification", "true", "-smtpPort", "1");
        String out = copyFile();
        assertTrue(out.contains("Done: Local copy") && out.contains("The transfer report was not sent"), out);
        assertEquals(0, server.smtp.getReceivedMessages().length);
    }
}
