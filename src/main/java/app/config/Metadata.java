package app.config;

import java.io.Serializable;

/**
 * Five string slots. Getters never return null: fields start as "" and a null set later reads back
 * as "".
 */
public class Metadata implements Serializable {

    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;

    public Metadata() {
        this.first = "";
        this.second = "";
        this.third = "";
        this.fourth = "";
        this.fifth = "";
    }

    public String getFourth() {
        if(fourth == null) {
            return "";
        }

        return fourth;
    }

    public String getFirst() {
        if(first == null) {
            return "";
        }

        return first;
    }

    public String getSecond() {
        if(second == null) {
            return "";
        }

        return second;
    }

    public String getThird() {
        if(third == null) {
            return "";
        }

        return third;
    }

    public String getFifth() {
        if(fifth == null) {
            return "";
        }

        return fifth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

}
