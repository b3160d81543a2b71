package au.com.dalrobex.models;

/**
 * An action the server can attach to an error answer ("ServiceResponseAction"): a button label
 * and the URL it opens. Read with plain Gson, so the field names are the JSON keys:
 * {"Name": "...", "Url": "https://..."}.
 */
public class ServiceResponseAction {

    private String Name;
    private String Url;

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }
}
