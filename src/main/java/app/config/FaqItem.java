/*
 * Question and answer pair: getQuestion returns what setTitle stored and getAnswer what setContent
 * stored; the id reads 0 until set.
 */
package app.config;

public class FaqItem {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAnswer() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
