/*
 * Extends the Stripe card model with brand name constants and with a card form that has no real
 * number. getType defers to the parent's brand detection and falls back to MASTERCARD for numbers
 * starting 22 to 27 when the parent reports Unknown. getTypeInternal repeats the prefix checks
 * itself, in a fixed order, using the parent's prefix tables. The five-argument constructor keeps
 * a second number, a masked number and a type string alongside the expiry.
 */
package au.com.dalrobex.api;

import com.stripe.android.model.Card;
import com.stripe.android.util.TextUtils;

public class PTCard extends Card {

    public static final String UNKNOWN = "Unknown";

    public static final String AMERICAN_EXPRESS = "AMEX";

    public static final String MASTERCARD = "MASTERCARD";

    public static final String VISA = "VISA";

    public static final String DISCOVER = "DISCOVER";

    public static final String JCB = "JCB";

    public static final String DINERS_CLUB = "DINERS";

    public static final String UNION_PAY = "UnionPay";

    public static final String[] PREFIXES_UNION_PAY = new String[] { "62" };

    /**
     * These prefixes are consulted only by getType, and only after the parent reports Unknown.
     */
    public static final String[] PREFIXES_MASTERCARD_EXT = new String[] { "22","23","24","25","26","27" };

    private String cardNumber2;
    private String maskedCardNumber;
    private String cardNumber2Type;

    public PTCard(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressLine1, String addressLine2, String addressCity, String addressState, String addressZip, String addressCountry, String currency, String description, String email, String country) {
        super(number, expMonth, expYear, cvc, name, addressLine1, addressLine2, addressCity, addressState, addressZip, addressCountry, currency, description, email, country);
    }

    public PTCard(String number, Integer expMonth, Integer expYear, String cvc, String name, String addressLine1, String addressLine2, String addressCity, String addressState, String addressZip, String addressCountry, String currency) {
        super(number, expMonth, expYear, cvc, name, addressLine1, addressLine2, addressCity, addressState, addressZip, addressCountry, currency);
    }

    public PTCard(String number, Integer expMonth, Integer expYear, String cvc) {
        super(number, expMonth, expYear, cvc);
    }

    public PTCard(String cardNumber2, String maskedCardNumber, String cardNumber2Type, Integer expMonth, Integer expYear){
        // Passes null for number and CVC, so only the expiry reaches the parent.
        super(null,expMonth,expYear,null);
        this.cardNumber2 = cardNumber2;
        this.maskedCardNumber = maskedCardNumber;
        this.cardNumber2Type = cardNumber2Type;
    }

    public String getTypeInternal() {
        // The checks run in order and the first matching prefix wins; a blank number or no match
        // gives Unknown. The 22 to 27 Mastercard range is not checked here, unlike in getType.
        if (!TextUtils.isBlank(getNumber())) {
            if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_AMERICAN_EXPRESS)) {
                return AMERICAN_EXPRESS;
            } else if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_DISCOVER)) {
                return DISCOVER;
            } else if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_JCB)) {
                return JCB;
            } else if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_DINERS_CLUB)) {
                return DINERS_CLUB;
            } else if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_VISA)) {
                return VISA;
            } else if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_MASTERCARD)) {
                return MASTERCARD;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String getType() {

        final String type = super.getType();

        // The extended Mastercard range is tried only when the parent finds no brand. A number
        // starting 2720 becomes MASTERCARD, while any brand the parent does find is returned
        // unchanged.
        if (UNKNOWN.equals(type)) {

            if (TextUtils.hasAnyPrefix(getNumber(), PREFIXES_MASTERCARD_EXT)) {

                return MASTERCARD;
            }
        }

        return type;
    }

    public String getCardNumber2() {
        return cardNumber2;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getCardNumber2Type() {
        // Uppercased on each read, so a stored 'visa' comes back as 'VISA', matching the case of
        // the brand constants.
        return cardNumber2Type.toUpperCase();
    }

}
