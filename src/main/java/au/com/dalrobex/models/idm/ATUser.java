/*
 * Holds a signed-in user's names, ids, emails, post code and DOB string, and lets Android pass it
 * between components as a Parcelable. writeToParcel writes the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package au.com.dalrobex.models.idm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ATUser implements Parcelable {

    public String GivenName;
    public String FamilyName;
    public String CRMId;
    public String LoginId;
    /**
     * Declared as ArrayList because it travels through writeSerializable and is cast back to
     * ArrayList<String> when read.
     */
    public ArrayList<String> Emails;
    public String PostCode;
    public String DOB;

    public ATUser(String GivenName, String FamilyName, String LoginId, String CRMId, ArrayList<String> Emails, String PostCode, String DOB) {
        super();
        this.GivenName = GivenName;
        this.FamilyName = FamilyName;
        this.LoginId = LoginId;
        this.CRMId = CRMId;
        this.Emails = Emails;
        this.PostCode = PostCode;
        this.DOB = DOB;
    }

    public String getGivenName() {
        return GivenName;
    }

    public void setGivenName(String mGivenName) {
        this.GivenName = mGivenName;
    }

    public String getFamilyName() {
        return FamilyName;
    }

    public void setFamilyName(String mFamilyName) {
        this.FamilyName = mFamilyName;
    }

    public String getCRMId() {
        return CRMId;
    }

    public void setCRMId(String mCRMId) {
        this.CRMId = mCRMId;
    }

    public String getLoginId() {
        return LoginId;
    }

    public void setLoginId(String mLoginId) {
        this.LoginId = mLoginId;
    }

    public List<String> getEmails() {
        return Emails;
    }

    public void setEmails(ArrayList<String> emails) {
        this.Emails = emails;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String mPostCode) {
        this.PostCode = mPostCode;
    }

    /**
     * Returns the whole DOB string as stored; no year is extracted.
     */
    public String getYearOfBirth() {
        return DOB;
    }

    public void setYearOfBirth(String mDOB) {
        this.DOB = mDOB;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // A field added to the class must be written here and read in the Parcel constructor at
        // the same position, or every later read picks up the wrong value.
        out.writeString(GivenName);
        out.writeString(FamilyName);
        out.writeString(CRMId);
        out.writeString(LoginId);
        out.writeSerializable(Emails);
        out.writeString(PostCode);
        out.writeString(DOB);
    }

    //Constructor used to restore the user from a parcel, in the order written by writeToParcel
    public ATUser(Parcel in) {
        this.GivenName = in.readString();
        this.FamilyName = in.readString();
        this.CRMId = in.readString();
        this.LoginId = in.readString();
        // Unchecked cast: if the parcel did not come from writeToParcel, this can throw
        // ClassCastException.
        this.Emails = (ArrayList<String>) in.readSerializable();
        this.PostCode = in.readString();
        this.DOB = in.readString();
    }

    public static final Creator<ATUser> CREATOR = new Creator<ATUser>() {
        public ATUser createFromParcel(Parcel in) {
            return new ATUser(in);
        }

        // Returns an array of nulls for the framework to fill.
        public ATUser[] newArray(int size) {
            return new ATUser[size];
        }
    };
}
