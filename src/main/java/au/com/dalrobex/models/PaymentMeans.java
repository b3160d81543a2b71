/*
 * Holds card or account details for a payment: card type, holder, number, expiry, CVV, account
 * number, provider id, a second card number, balance settings and a masked number. The fields have
 * no access modifier, so classes in the same package can read them directly as well as through the
 * accessors. getMonth and getYear take numbers from fixed positions in the expiry string.
 */
package au.com.dalrobex.models;

public class PaymentMeans {
    String CardType;
    String CardHolderName;
    String CardNumber;
    String CardExpiry;
    String CardCVV;
    int Account;
    String PaymentProviderId;
    String CardNumber2;
    int MinBalance;
    int TopUp;
    /**
     * Balance is a float, while MinBalance and TopUp are ints.
     */
    float Balance;
    String MaskedCardNumber;

    public String getCardCVV() {
        return CardCVV;
    }

    public void setCardCVV(String cardCVV) {
        CardCVV = cardCVV;
    }


    public String getPaymentProviderId() {
        return PaymentProviderId;
    }

    public void setPaymentProviderId(String paymentProviderId) {
        PaymentProviderId = paymentProviderId;
    }

    public int getAccount() {
        return Account;
    }

    public void setAccount(int account) {
        Account = account;
    }

    public int getMinBalance() {
        return MinBalance;
    }

    public void setMinBalance(int minBalance) {
        MinBalance = minBalance;
    }

    public int getTopUp() {
        return TopUp;
    }

    public void setTopUp(int topUp) {
        TopUp = topUp;
    }

    public float getBalance() {
        return Balance;
    }

    public void setBalance(float balance) {
        this.Balance = balance;
    }

    public String getCardType() {
        return this.CardType;
    }

    public void setCardType(String cardType) {
        this.CardType = cardType;
    }

    public String getCardHolderName() {
        return this.CardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.CardHolderName = cardHolderName;
    }

    public String getCardNumber() {
        return this.CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.CardNumber = cardNumber;
    }

    public String getCardExpiry() {
        return this.CardExpiry;
    }

    public void setCardExpiry(String cardExpiry) {
        this.CardExpiry = cardExpiry;
    }

    /**
     * Reads characters 5 and 6 of CardExpiry, so the string must begin with four year digits, a
     * separator and two month digits; for example, "07" in that position gives 7. A null expiry
     * throws NullPointerException, and one shorter than 7 characters throws
     * StringIndexOutOfBoundsException.
     */
    public int getMonth() {
        return Integer.valueOf(this.CardExpiry.substring(5, 7));
    }

    /**
     * Reads the first four characters, the year part of the same layout, and unboxes the result to
     * an int. Non-digit characters there throw NumberFormatException.
     */
    public int getYear() {
        return Integer.valueOf(this.CardExpiry.substring(0, 4));
    }

    public String getCardNumber2() {
        return CardNumber2;
    }

    public void setCardNumber2(String CardNumber2) {
        this.CardNumber2 = CardNumber2;
    }

    public String getMaskedCardNumber() {
        return MaskedCardNumber;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        MaskedCardNumber = maskedCardNumber;
    }
}
