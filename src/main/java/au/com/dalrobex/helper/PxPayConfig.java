/*
 * Mutable holder for a user name, password, currency and two boolean flags, one choosing the UAT
 * environment and one choosing native rendering, each with a plain getter and setter.
 */
package au.com.dalrobex.helper;

final public class PxPayConfig {
    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public boolean isUseUATEnvironment() {
        return UseUATEnvironment;
    }

    public void setUseUATEnvironment(boolean useUATEnvironment) {
        UseUATEnvironment = useUATEnvironment;
    }

    /**
     * Until their setters run, the strings are null and the flags are false, so getters called
     * first return those defaults.
     */
    private String UserName;
    private String Password;
    private boolean UseUATEnvironment;
    private String Currency;

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public boolean isUseNativeRendering() {
        return UseNativeRendering;
    }

    public void setUseNativeRendering(boolean useNativeRendering) {
        UseNativeRendering = useNativeRendering;
    }

    private boolean UseNativeRendering;
}
