package app.config;

/**
 * Plain holder with no parsing of its own. feedback is write-only here, because no getter exposes
 * it.
 */
public class Notice {
    private int id;
    private boolean read;
    private String link;
    private boolean feedback;
    private boolean forAdmin;
    private String date;
    private String message;
    private String title;

    public String getDate() {
        return date;
    }

    /**
     * Returns 0 until setId is called. Nothing here orders notices by this value.
     */
    public int getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isForAdmin() {
        return forAdmin;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public void setForAdmin(boolean forAdmin) {
        this.forAdmin = forAdmin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
