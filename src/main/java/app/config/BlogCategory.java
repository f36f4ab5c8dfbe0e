/*
 * Holds one blog category's id, name, slug and number of posts, each set and read back unchanged;
 * the ints read 0 and the strings null until set.
 */
package app.config;

public class BlogCategory {
    private int id;
    private String name;
    private String slug;
    private int totalPosts;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getTotalPosts() {
        return totalPosts;
    }

    public void setTotalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }
}
