package au.com.dalrobex.models;

/**
 * A state of registration offered in the vehicle screens' spinners: the name shown and the code
 * sent to the server (for example "Victoria" and "VIC"; "" for the "select a state" entry).
 */
public class State {

    public final String name;
    public final String code;

    public State(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * The name, which is what an ArrayAdapter shows in the spinner.
     */
    @Override
    public String toString() {
        return name;
    }
}
