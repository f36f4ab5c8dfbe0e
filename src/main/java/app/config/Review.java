/*
 * Plain get/set pairs for a review: the author's name and phone, the message and its date as
 * strings, plus the user flag, which is false until setUser(true); nothing is validated or
 * formatted.
 */
package app.config;

/**
 * One review or testimonial row as the server sends it.
 */
public class Review {
    private boolean user;
    private String name;
    private String phone;
    private String message;
    private String date;

    public boolean isUser() {
        return user;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
