/*
 * Serializable holder of five strings: key, name, sid, and from and to dates. The constructor
 * starts every field at "", and each getter maps null to "". Readers therefore get a non-null
 * string even after a setter has stored null, while the setters themselves store whatever they are
 * given.
 */
package app.config;

import java.io.Serializable;

public class Metadata implements Serializable {

    private String key;
    private String name;
    private String sid;
    private String fromDate;
    private String toDate;

    /**
     * Every field starts as "", so a fresh instance already returns empty strings before any
     * setter runs.
     */
    public Metadata() {
        this.key = "";
        this.name = "";
        this.sid = "";
        this.fromDate = "";
        this.toDate = "";
    }

    /**
     * The null check here and in the other getters is needed because setters store null unchanged.
     */
    public String getFromDate() {
        if(fromDate == null) {
            return "";
        }

        return fromDate;
    }

    public String getKey() {
        if(key == null) {
            return "";
        }

        return key;
    }

    public String getName() {
        if(name == null) {
            return "";
        }

        return name;
    }

    public String getSid() {
        if(sid == null) {
            return "";
        }

        return sid;
    }

    public String getToDate() {
        if(toDate == null) {
            return "";
        }

        return toDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

}
