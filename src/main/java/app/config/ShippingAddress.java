/*
 * Holds a delivery address as separate fields, each with its own getter and setter. City and
 * province are kept twice, as display names and as numeric ids, and each pair is set
 * independently, so nothing keeps a name in step with its id.
 */
package app.config;

/**
 * Plain address holder. cityId, id and provinceId are unchecked ints that read 0 until set.
 */
public class ShippingAddress {
    private int cityId;
    private int id;
    private String address;
    private String city;
    private String name;
    /**
     * Stored exactly as given; no number format is checked.
     */
    private String phone;
    /**
     * A string, so a leading zero survives, unlike an int postal code.
     */
    private String postalCode;
    private String province;
    private int provinceId;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getProvince() {
        return province;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Changes only the id; call setCity as well to keep the name matching.
     */
    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }
}
