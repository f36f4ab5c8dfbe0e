package app.config;

import java.util.ArrayList;

/**
 * Named group with a sort order. The items list is raw and untyped, and it is stored and returned
 * as the same reference.
 */
public class Region {
    private int sortOrder;
    private String name;
    private ArrayList items;

    public ArrayList getItems() {
        return items;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }
}
