package app.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable form description. Questions is a raw ArrayList, stored and returned by reference.
 */
public class InputForm implements Serializable {
    private String buttonText;
    private String errorText;
    private String hint;
    private String helpText;
    private String placeholder;
    private ArrayList questions;
    private String title;
    private String message;

    /**
     * Null until setQuestions is called.
     */
    public ArrayList getQuestions() {
        return questions;
    }

    public String getTitle() {
        return title;
    }

    public String getHelpText() {
        return helpText;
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

    public String getButtonText() {
        return buttonText;
    }

    public String getMessage() {
        return message;
    }

    public void setQuestions(ArrayList questions) {
        this.questions = questions;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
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

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
