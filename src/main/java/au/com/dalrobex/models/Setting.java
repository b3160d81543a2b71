/*
 * A name and value pair of strings, both set by the constructor and replaceable later through the
 * setters; neither is checked for null.
 */
package au.com.dalrobex.models;

public class Setting {
    private String Name;
    private String Value;

    public Setting(String name, String value) {
        Name = name;
        Value = value;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
