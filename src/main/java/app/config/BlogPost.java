/*
 * Holds one blog post as plain fields filled by setters, with getters that partly use other names:
 * getImage returns the thumbnail, getCount the comment total, and getCategories and getCategoryIds
 * return the same list object.
 */
package app.config;

import java.util.ArrayList;

public class BlogPost {
    private int id;
    private String title;
    private String content;
    private String slug;
    private String author;
    private String thumbnail;
    /**
     * Null until setCategories; the list passed in is kept by reference, so changes made through
     * either getter or by the caller are shared.
     */
    private ArrayList<String> categories;
    /**
     * 0 until setTotalComments; read back through getCount.
     */
    private int totalComments;
    private String date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public ArrayList<String> getCategoryIds() {
        return categories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public int getCount() {
        return totalComments;
    }

    public void setTotalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
