/*
 * Holds a user account as returned by the server: identity, role, lock and status flags, postal
 * address, emails, phones and a list of payment means, each behind a plain getter and setter.
 * Account receives it through a request typed with User.class and reads the names, the user name
 * and the first email from it. Two getters repair missing lists on read: getAddressLines and
 * getEMails create a list when their field is null, so callers can use those results without a
 * null check, while the other getters return their fields as stored.
 */
package au.com.dalrobex.models;

import java.util.ArrayList;
import java.util.List;

public class User {

    private String City;
    private boolean UserNameIsEMailAddress;
    private int UserId;
    private int LockedOut;
    private String Country;
    private String County;
    private String Town;
    private Object PasswordHint;
    /**
     * Starts as an empty list, so getAddressLines returns zero lines unless a setter or the
     * incoming data filled it; the three blank lines appear only once the field has become null.
     */
    private List<String> AddressLines = new ArrayList<String>();
    private int Status;
    private String RoleName;
    private int RoleLevel;
    /**
     * No initial value, unlike AddressLines; getEMails supplies an empty list the first time it
     * finds null.
     */
    private List<String> EMails;
    private Object MobilePhones;
    private boolean IsAdministrator;
    private String UserName;
    private String PostCode;
    private String Title;
    private String FirstName;
    private String LastName;
    /**
     * Starts empty, but getPaymentMeansList has no null fallback, so after
     * setPaymentMeansList(null) it returns null.
     */
    private List<PaymentMeansList> PaymentMeansList = new ArrayList<PaymentMeansList>();

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        this.UserId = userId;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getRoleName() {
        return RoleName;
    }

    public void setRoleName(String roleName) {
        this.RoleName = roleName;
    }

    public int getRoleLevel() {
        return RoleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.RoleLevel = roleLevel;
    }

    public boolean isIsAdministrator() {
        return IsAdministrator;
    }

    public void setIsAdministrator(boolean isAdministrator) {
        this.IsAdministrator = isAdministrator;
    }

    public boolean isUserNameIsEMailAddress() {
        return UserNameIsEMailAddress;
    }

    public void setUserNameIsEMailAddress(boolean userNameIsEMailAddress) {
        this.UserNameIsEMailAddress = userNameIsEMailAddress;
    }

    public int getLockedOut() {
        return LockedOut;
    }

    public void setLockedOut(int lockedOut) {
        this.LockedOut = lockedOut;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public List<String> getAddressLines() {
        if (AddressLines != null) {
            return AddressLines;
        } else {
            AddressLines = new ArrayList<String>();
            AddressLines.add("");
            AddressLines.add("");
            AddressLines.add("");
            return AddressLines;
        }
    }

    public void setAddressLines(List<String> addressLines) {
        this.AddressLines = addressLines;
    }

    public String getTown() {
        return Town;
    }

    public void setTown(String town) {
        this.Town = town;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        this.City = city;
    }

    public String getCounty() {
        return County;
    }

    public void setCounty(String county) {
        this.County = county;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        this.PostCode = postCode;
    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        this.Country = country;
    }

    public Object getPasswordHint() {
        return PasswordHint;
    }

    public void setPasswordHint(Object passwordHint) {
        this.PasswordHint = passwordHint;
    }

    public List<String> getEMails() {
        // The created list is kept in the field, so items a caller adds to the returned list are
        // retained.
        if (EMails == null) {
            EMails = new ArrayList<String>();
        }
        return EMails;
    }

    public void setEMails(List<String> ePostalAddresses) {
        this.EMails = ePostalAddresses;
    }

    public Object getMobilePhones() {
        return MobilePhones;
    }

    public void setMobilePhones(Object mobilePhoneNumbers) {
        this.MobilePhones = mobilePhoneNumbers;
    }

    public List<au.com.dalrobex.models.PaymentMeansList> getPaymentMeansList() {
        return PaymentMeansList;
    }

    public void setPaymentMeansList(List<au.com.dalrobex.models.PaymentMeansList> paymentMeansList) {
        this.PaymentMeansList = paymentMeansList;
    }
}
