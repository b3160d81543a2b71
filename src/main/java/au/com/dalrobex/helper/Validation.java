package au.com.dalrobex.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Calendar;

import au.com.dalrobex.R;

/**
 * Input checks for the sign-up and profile screens, and the mobile number formats the back
 * office uses.
 * <p>
 * Mobile numbers are Australian: the user types the local form (0412 345 678) and the back office
 * keeps the international one (+61412345678). formatMobileNumber turns the first into the
 * second; removePrefixFromMobileNumber turns it back for display.
 * <p>
 * The validate...Form/Details/VehicleDetails methods tell the user what is wrong (through
 * NotificationHelper, first failing field only) and return false; validateMobileNumber and
 * validatePassword only answer, the callers show their own message.
 */
public class Validation {

    /** Country calling code of the numbers the back office keeps. */
    private static final String COUNTRY_PREFIX = "+61";

    /** The back office refuses shorter passwords (minimum length 6). */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** Number plates hold at most 9 letters and digits. */
    private static final int MAX_PLATE_LENGTH = 9;

    private Validation() {
    }

    /**
     * True for an Australian mobile number in the local form (04xx xxx xxx), without the leading
     * 0 (4xx xxx xxx), or with the country code (+61 4xx xxx xxx or 61 4xx xxx xxx). Spaces,
     * dashes, dots and brackets are ignored. The context is not needed for the check.
     */
    public static boolean validateMobileNumber(Context context, String mobileNumber) {
        String national = nationalSignificantNumber(mobileNumber);
        // Mobile services are 4xx xxx xxx (and 5xx xxx xxx).
        return national != null && national.matches("^[45][0-9]{8}$");
    }

    /**
     * The number in the back office's form, +61 then the nine national digits: "0412 345 678"
     * gives "+61412345678". A number that cannot be read as Australian is returned with only the
     * separators removed.
     */
    public static String formatMobileNumber(String mobileNumber) {
        String national = nationalSignificantNumber(mobileNumber);
        if (national == null) {
            return mobileNumber == null ? null : stripSeparators(mobileNumber);
        }
        return COUNTRY_PREFIX + national;
    }

    /**
     * The number as the user knows it: the +61 (or 61) prefix is replaced by 0, so "+61412345678"
     * gives "0412345678". Numbers without the prefix, and null, are returned unchanged.
     */
    public static String removePrefixFromMobileNumber(String mobileNumber) {
        if (mobileNumber == null) {
            return null;
        }
        String number = mobileNumber.trim();
        if (number.startsWith(COUNTRY_PREFIX)) {
            return "0" + number.substring(COUNTRY_PREFIX.length()).trim();
        }
        String digits = stripSeparators(number);
        // 61 followed by nine digits is the prefix without its "+".
        if (digits.matches("^61[0-9]{9}$")) {
            return "0" + digits.substring(2);
        }
        return number;
    }

    /**
     * At least 6 characters, not only spaces.
     */
    public static boolean validatePassword(String password) {
        return password != null && password.trim().length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * A state must be chosen and the registration must be 1 to 9 letters or digits (spaces and
     * dashes are allowed between them).
     */
    public static boolean validateSignUpVehicleDetails(Context context, String vehicleRegistration, String stateCode) {
        if (TextUtils.isEmpty(stateCode)) {
            showValidationError(context, context.getString(R.string.alert_vehicle_state_fail));
            return false;
        }
        if (!isValidPlate(vehicleRegistration)) {
            showValidationError(context, context.getString(R.string.alert_vehiclereg_incorrect));
            return false;
        }
        return true;
    }

    /**
     * The account screen: a valid email address, and a first name and a surname.
     */
    public static boolean validateAccountDetails(String email, String firstName, String surname, Context context) {
        if (!isValidEmail(email)) {
            showValidationError(context, "Please enter a valid email address.");
            return false;
        }
        if (TextUtils.isEmpty(firstName == null ? null : firstName.trim())) {
            showValidationError(context, "Please enter your first name.");
            return false;
        }
        if (TextUtils.isEmpty(surname == null ? null : surname.trim())) {
            showValidationError(context, "Please enter your surname.");
            return false;
        }
        return true;
    }

    /**
     * The sign-up form. The username is checked only when it is not the email address
     * (emailIsUsername false). The postcode and year of birth are optional, but checked when
     * given.
     */
    public static boolean validateUserSignUpForm(boolean emailIsUsername, String username, String email,
                                                 String firstName, String surname, String password,
                                                 String confirmPassword, String phoneNumber, String postCode,
                                                 Context context, Integer yearOfBirth) {
        if (!emailIsUsername && TextUtils.isEmpty(username == null ? null : username.trim())) {
            showValidationError(context, context.getString(R.string.alert_signup_username_incorrect));
            return false;
        }
        if (!isValidEmail(email)) {
            showValidationError(context, "Please enter a valid email address.");
            return false;
        }
        if (TextUtils.isEmpty(firstName == null ? null : firstName.trim())) {
            showValidationError(context, "Please enter your first name.");
            return false;
        }
        if (TextUtils.isEmpty(surname == null ? null : surname.trim())) {
            showValidationError(context, "Please enter your surname.");
            return false;
        }
        if (!validatePassword(password)) {
            showValidationError(context, context.getString(R.string.alert_signup_password_incorrect));
            return false;
        }
        if (confirmPassword == null || !confirmPassword.equals(password)) {
            showValidationError(context, context.getString(R.string.alert_signup_passwords_dont_match));
            return false;
        }
        if (!validateMobileNumber(context, phoneNumber)) {
            showValidationError(context, context.getString(R.string.alert_phone_number_format_fail));
            return false;
        }
        if (!TextUtils.isEmpty(postCode) && !isValidPostCode(postCode)) {
            showValidationError(context, "Please enter a valid 4-digit postcode.");
            return false;
        }
        if (yearOfBirth != null && !isValidYearOfBirth(yearOfBirth)) {
            showValidationError(context, "Please choose a valid year of birth.");
            return false;
        }
        return true;
    }

    /**
     * The sign-up form of a user who already has an AT account: the other details come from that
     * account, so only the postcode and the year of birth are asked for, and both are required.
     */
    public static boolean validateExistingATUserSignUpform(Context context, String postCode, Integer yearOfBirth) {
        if (!isValidPostCode(postCode)) {
            showValidationError(context, "Please enter a valid 4-digit postcode.");
            return false;
        }
        if (yearOfBirth == null || !isValidYearOfBirth(yearOfBirth)) {
            showValidationError(context, "Please choose your year of birth.");
            return false;
        }
        return true;
    }

    // ------------------------------------------------------------------ helpers

    private static void showValidationError(Context context, String message) {
        NotificationHelper.showNotification(context,
                context.getString(R.string.alert_generic_validation_fail_title), message, NotificationFragment.TYPE_FAIL);
    }

    private static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static boolean isValidPostCode(String postCode) {
        return postCode != null && postCode.trim().matches("^[0-9]{4}$");
    }

    private static boolean isValidYearOfBirth(int yearOfBirth) {
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        return yearOfBirth > thisYear - 120 && yearOfBirth <= thisYear;
    }

    private static boolean isValidPlate(String plate) {
        if (plate == null) {
            return false;
        }
        String trimmed = plate.trim();
        if (!trimmed.matches("^[A-Za-z0-9]+([ -][A-Za-z0-9]+)*$")) {
            return false;
        }
        return trimmed.replaceAll("[ -]", "").length() <= MAX_PLATE_LENGTH;
    }

    private static String stripSeparators(String number) {
        return number.replaceAll("[\\s\\-.()]", "");
    }

    /**
     * The nine national digits of an Australian number in any of the accepted forms, or null.
     */
    private static String nationalSignificantNumber(String mobileNumber) {
        if (mobileNumber == null) {
            return null;
        }
        String number = stripSeparators(mobileNumber.trim());
        if (number.startsWith(COUNTRY_PREFIX)) {
            number = number.substring(COUNTRY_PREFIX.length());
        } else if (number.matches("^61[0-9]{9}$")) {
            number = number.substring(2);
        } else if (number.matches("^0[0-9]{9}$")) {
            number = number.substring(1);
        }
        // "+61 0412..." is also seen: the trunk 0 after the country code is dropped.
        if (number.matches("^0[0-9]{9}$")) {
            number = number.substring(1);
        }
        return number.matches("^[0-9]{9}$") ? number : null;
    }
}
