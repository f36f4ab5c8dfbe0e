package app.config;

import java.util.ArrayList;

/**
 * Named group with an id. The items list is raw and untyped, and it is stored and returned
 * as the same reference.
 */
public class Region {
    private int id;
    private String name;
    private ArrayList items;

    public ArrayList getItems() {
        return items;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
