/*
 * Carries the text parts of a receipt (header, subtitle, date, rows, footer) plus hint,
 * placeholder and error text, each set and read back unchanged. Every field is null until its
 * setter runs. Because the class is Serializable, serializing it works only if every element
 * placed in rows is serializable too.
 */
package app.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable receipt. rows is a raw ArrayList, stored and returned by reference.
 */
public class Receipt implements Serializable {
    private String subtitle;
    private String errorText;
    private String hint;
    private String footer;
    private String placeholder;
    private ArrayList rows;
    /**
     * Kept as text exactly as set; no date parsing happens here.
     */
    private String date;
    private String header;

    /**
     * Null until setRows is called.
     */
    public ArrayList getRows() {
        return rows;
    }

    public String getDate() {
        return date;
    }

    public String getFooter() {
        return footer;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getHint() {
        return hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHeader() {
        return header;
    }

    /**
     * Replaces the list with the caller's one; passing null makes getRows return null again.
     */
    public void setRows(ArrayList rows) {
        this.rows = rows;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
