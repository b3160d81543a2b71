/*
 * Short entry for a list of payment means: id, account text and provider id. Unlike in
 * PaymentMeans, Account is a String here and PaymentProviderId is an int.
 */
package au.com.dalrobex.models;

public class PaymentMeansList {
    private int Id;
    private String Account;
    private int PaymentProviderId;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getPaymentProviderId() {
        return PaymentProviderId;
    }

    public void setPaymentProviderId(int PaymentProviderId) {
        this.PaymentProviderId = PaymentProviderId;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }
}
