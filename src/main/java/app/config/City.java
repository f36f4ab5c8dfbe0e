/*
 * Holds a city's id and name; the postal code is stored as an int and can be set but not read
 * back.
 */
package app.config;

public class City {
    private int id;
    private String name;
    private int postalCode;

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

    public void setPostalCode(int postalCode) {
        this.postalCode = postalCode;
    }
}
