package unnamed;

/**
 * A file attached to a mail: its name, bytes and MIME type (CSV unless set).
 */
public final class MailAttachment {
    public String fileName;
    public Object content;
    public String contentType = "text/csv";

    public MailAttachment(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }
}
