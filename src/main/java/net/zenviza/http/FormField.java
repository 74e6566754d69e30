package net.zenviza.http;

/**
 * One text field of a request; the value may be null.
 */
public class FormField {
    private String name;
    private String value;

    public FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
