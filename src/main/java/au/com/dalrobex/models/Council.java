/*
 * Plain holder for a council client's name, numeric id, permit URL and logo URL, all set by the
 * one constructor. The getters and setters keep the m prefix of the fields in their names.
 */
package au.com.dalrobex.models;

public class Council {

    private String mClientName;
    private int mClientId;
    private String mEPermitUrl;
    private String mClientLogoUrl;

    /**
     * No argument is checked, so null strings are stored as given.
     */
    public Council(String mClientName, int mClientId, String mEPermitUrl, String mClientLogoUrl) {
        this.mClientName = mClientName;
        this.mClientId = mClientId;
        this.mEPermitUrl = mEPermitUrl;
        this.mClientLogoUrl = mClientLogoUrl;
    }

    public String getmClientName() {
        return mClientName;
    }

    public void setmClientName(String mClientName) {
        this.mClientName = mClientName;
    }

    public int getmClientId() {
        return mClientId;
    }

    public void setmClientId(int mClientId) {
        this.mClientId = mClientId;
    }

    public String getmEPermitUrl() {
        return mEPermitUrl;
    }

    public void setmEPermitUrl(String mEPermitUrl) {
        this.mEPermitUrl = mEPermitUrl;
    }

    public String getmClientLogoUrl() {
        return mClientLogoUrl;
    }

    public void setmClientLogoUrl(String mClientLogoUrl) {
        this.mClientLogoUrl = mClientLogoUrl;
    }

}
