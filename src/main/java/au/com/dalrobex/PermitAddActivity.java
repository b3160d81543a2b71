/*
 * Screen for buying a parking permit: the user types or picks a vehicle registration (and, in some
 * versions, a state), chooses a council, a permit type and dates, sees the price and confirms.
 * onCreate wires the views and starts the saved-vehicle and council fetches in parallel. A change
 * of vehicle, state or council clears every later choice; once a registration and a council are
 * both set, the registration is checked once and the permit types are fetched. Choosing a type
 * loads its coupon books, which give the remaining-count total, and choosing dates asks the server
 * for a price, which enables OK. OK asks for confirmation, then posts the coupon data with that
 * price and closes with RESULT_OK on success.
 */
package au.com.dalrobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.calendar.CouponCalendarControl;
import au.com.dalrobex.calendar.OnDateChoseListener;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Council;
import au.com.dalrobex.models.Coupon;
import au.com.dalrobex.models.CouponBook;
import au.com.dalrobex.models.ServiceResponseAction;
import au.com.dalrobex.models.Vehicle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicIntegerArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's choices in the mChosen* fields and the server lists in mCouncils, mCoupons and
 * mCouponBooks. Each choice depends on the ones before it, so the reset methods clear from a given
 * level downwards.
 */
public class PermitAddActivity extends BaseActivity {
    /**
     * Operation ids are also indices into ops: the vehicle fetch uses slot 0 and the council fetch
     * uses slot 1.
     */
    private static final int FETCH_COUNCIL_OPERATION = 1;
    private static final int FETCH_VEHICLE_OPERATION = 0;
    /**
     * Slot values stored in ops. AtomicIntegerArray starts every slot at 0, so both operations
     * count as completed until initProgress marks them ongoing.
     */
    private static final int OPERATION_COMPLETED = 0;
    private static final int OPERATION_ONGOING = 1;
    private static final String TAG = PermitAddActivity.class.getSimpleName();
    /**
     * Formats dates for the chosen-dates button. onCreate sets it from the system date_format
     * setting, or from the locale's medium format when that setting is empty.
     */
    private DateFormat displayDateFormat;
    private Council mChosenCouncil;
    private Coupon mChosenCoupon;
    /**
     * Dates picked in the coupon calendar, grouped under integer keys as returned through
     * OnDateChoseListener. It is null until dates are chosen and again after any reset; buyPermit
     * and fetchPermitPrice flatten all groups into one list.
     */
    private HashMap<Integer, ArrayList<Date>> mChosenDates;
    private ImageView mCouncilIcon;
    private TextView mCouncilTextView;
    private ArrayList<Council> mCouncils;
    private ArrayList<CouponBook> mCouponBooks;
    private Button mCouponButton;
    private ArrayList<Coupon> mCoupons;
    private Button mDatesButton;
    private Button mOkButton;
    /**
     * Total remaining coupons across the loaded coupon books, or Integer.MAX_VALUE when any book
     * is unlimited. The remaining-count view shows this value minus the number of dates chosen.
     */
    private int mOriginalCount;
    /**
     * Last price fetched for the chosen dates. It is 0.0 after a reset or a failed price fetch,
     * and buyPermit sends it as the purchase price.
     */
    private double mPriceForChosenCoupons;
    private TextView mPriceLabel;
    private TextView mPriceTV;
    private TextView mRemainingCountLabel;
    private TextView mRemainingCountTV;
    private View mSummaryLine;
    private ImageView mVehicleChooserDropDownButton;
    private AutoCompleteTextView mVehicleRegistration;
    private Button mVehicleStateButton;
    private VehiclesAdapter mVehiclesAdapter;
    /**
     * Price format with at most three fraction digits and no forced trailing zeros.
     */
    private NumberFormat nf;
    /**
     * Spinner shown while a purchase is in flight. A new one is created for each purchase and
     * dismissed on success, on error or when the screen is left.
     */
    ProgressDialog pd;
    /**
     * Fixed yyyy-MM-dd format for dates sent to the server, independent of the display format.
     */
    private SimpleDateFormat shortDateFormat;
    /**
     * Parallel arrays from resources: stateCodes[i] is the value sent to the server and
     * stateDisplays[i] is its label, so both must keep the same order.
     */
    String[] stateCodes;
    String[] stateDisplays;
    private LinearLayout vehicleWarning;


    /**
     * Registration last taken from the saved-vehicle list. onVehiclePicked compares the typed text
     * with it to decide whether the vehicle warning is shown.
     */
    private String mChosenVehicle = "";
    /**
     * State code for the registration, empty until one comes from the vehicle list or the state
     * picker. The DalroBex version waits for it before fetching permits.
     */
    private String mChosenState = "";
    /**
     * Last focus state the registration listener acted on, so repeated calls with the same value
     * (dispatchTouchEvent makes many) do the work only once.
     */
    private boolean mVehicleHasFocus = false;
    /**
     * Registrations already sent for a validity check. A registration in this list skips the check
     * and goes straight to fetching permits.
     */
    private final ArrayList<String> vehicleAlerts = new ArrayList<>();

    // Progress state of the vehicle (index 0) and council (index 1) fetches
    AtomicIntegerArray ops = new AtomicIntegerArray(2);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_permit);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        mOkButton = findViewById(R.id.add_permit_ok);
        // OK stays disabled until a price has been fetched for the chosen dates.
        mOkButton.setEnabled(false);
        mOkButton.setOnClickListener(view -> {
            if (!checkNetworkAndThrowError()) return;
            showBuyCouponConfirmDialog();
        });
        findViewById(R.id.add_permit_cancel).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // The Auckland version hides the council chooser and the state view and never binds
        // mCouncilTextView or mCouncilIcon, so those stay null. getClientSuccessListener checks
        // the version before touching them.
        if (isAucklandVersion()) {
            findViewById(R.id.add_permit_council_chooser_layout).setVisibility(View.GONE);
            findViewById(R.id.add_vehicle_state_view).setVisibility(View.GONE);
        } else {
            mCouncilTextView = findViewById(R.id.council);
            mCouncilIcon = findViewById(R.id.council_icon);
        }
        mVehicleStateButton = findViewById(R.id.vehicleStateButton);
        mCouponButton = findViewById(R.id.permit_chooser);
        mDatesButton = findViewById(R.id.coupon_dates);
        vehicleWarning = findViewById(R.id.add_vehicle_warning_view);
        mSummaryLine = findViewById(R.id.price_remaining_divider);
        // The date chooser layout starts disabled. showDatePicker also refuses to open until a
        // permit type and its coupon books are loaded.
        findViewById(R.id.add_permit_date_chooser_layout).setEnabled(false);
        stateCodes = getResources().getStringArray(R.array.vehicle_state_values);
        stateDisplays = getResources().getStringArray(R.array.vehicle_state);
        mCouponBooks = new ArrayList<>();
        mCoupons = new ArrayList<>();
        mCouncils = new ArrayList<>();
        // Registration input is forced to upper case and capped at the max_vehicle_rego_length
        // resource.
        int length = getResources().getInteger(R.integer.max_vehicle_rego_length);
        mVehicleRegistration = findViewById(R.id.add_permit_vehicle_rego);
        mVehicleRegistration.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(length)});
        mVehicleRegistration.requestFocus();
        // The adapter starts with no vehicles; getVehicleListSuccessListener fills it.
        mVehiclesAdapter = new VehiclesAdapter(this, null);
        mVehicleRegistration.setAdapter(mVehiclesAdapter);
        // Picking a suggestion records its plate and state. The index refers to mFilteredVehicles,
        // which is the list the dropdown is showing. onVehiclePicked runs later, when the field
        // loses focus, and then finds a matching plate.
        mVehicleRegistration.setOnItemClickListener((adapterView, view, i, id) -> {
            mChosenVehicle = mVehiclesAdapter.mFilteredVehicles[i].getNumberPlate();
            mVehicleStateButton.setText(getVehicleState(mVehiclesAdapter.mFilteredVehicles[i].getStateOfRegistration()));
            mChosenState = mVehiclesAdapter.mFilteredVehicles[i].getStateOfRegistration();
        });

        // The button bar is hidden while the field has focus. It is set before the duplicate
        // guard, so it follows every call. On losing focus, the keyboard is hidden, the text is
        // trimmed and onVehiclePicked runs with the trimmed text.
        mVehicleRegistration.setOnFocusChangeListener((view, hasFocus) -> {
            findViewById(R.id.button_container).setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            if (mVehicleHasFocus == hasFocus) {
                return;
            }
            mVehicleHasFocus = hasFocus;
            if (!hasFocus) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                mVehicleRegistration.setCursorVisible(false);
                TextView textView = (TextView) view;
                textView.setText(textView.getText().toString().trim());
                onVehiclePicked(textView.getText().toString().trim());
                return;
            }
            mVehicleRegistration.setCursorVisible(true);

        });
        mVehicleChooserDropDownButton = findViewById(R.id.vehicle_reg_list_dropdown_button);
        // Stays disabled until the saved-vehicle list has loaded.
        mVehicleChooserDropDownButton.setEnabled(false);
        mVehicleChooserDropDownButton.setOnClickListener(c -> {
            if (!checkNetworkAndThrowError()) return;
            showVehicleSelectionDialog();
        });
        mPriceLabel = findViewById(R.id.permit_price_label);
        mPriceTV = findViewById(R.id.permit_price);
        mRemainingCountLabel = findViewById(R.id.remaining_count_label);
        mRemainingCountTV = findViewById(R.id.remaining_count);
        // When the system date_format setting is present, it is used directly as the display
        // pattern.
        String string = Settings.System.getString(getContentResolver(), "date_format");
        if (TextUtils.isEmpty(string)) {
            displayDateFormat = android.text.format.DateFormat.getMediumDateFormat(getApplicationContext());
        } else {
            displayDateFormat = new SimpleDateFormat(string, Locale.getDefault());
        }
        shortDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        nf = new DecimalFormat("##.###");
        // Starts the vehicle and council fetches. Nothing else loads until the user acts or
        // exactly one council comes back.
        fetchData();
    }

    /**
     * Maps a state code to its label by scanning the parallel arrays. An unknown or null code
     * returns an empty string, which leaves the state button blank.
     */
    private String getVehicleState(String state) {
        for (int i = 0; i < stateDisplays.length; i++) {
            if (stateCodes[i].equals(state)) {
                return stateDisplays[i];
            }
        }
        return "";
    }

    /**
     * When offline, shows a no-network dialog and returns false, and callers return early on
     * false. Nothing is thrown despite the name.
     */
    private boolean checkNetworkAndThrowError() {
        if (!isConnectedToNetwork()) {
            showAlertDialogServiceAction("", getString(R.string.no_network_error_toast_message), null);
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Does nothing while the council list is empty or still loading. The dialog always preselects
     * the first row. Picking a row shows that council's name and logo, then onCouncilPicked
     * decides whether anything changes.
     */
    public void showCouncilPicker(View view) {
        if (mCouncils != null && mCouncils.size() > 0) {
            if (!checkNetworkAndThrowError()) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.add_permit_council_picker_hint_text));
            builder.setSingleChoiceItems(new CouncilAdapter(this, mCouncils), 0, (dialogInterface, i) -> {
                Council council = mCouncils.get(i);
                mCouncilTextView.setText(council.getmClientName());
                setCouncilIconFromUriAsync(mCouncilIcon,council.getmClientLogoUrl(), R.drawable.add_permit_icon);
                dialogInterface.dismiss();
                onCouncilPicked(council);
            });
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
            dialog.show();
        }
    }

    /**
     * Choosing the council already chosen (same client id) keeps every later choice. A different
     * council resets permit type, books and dates and refetches permits.
     */
    private void onCouncilPicked(Council ca) {
        Council council = mChosenCouncil;
        if (council != null && council.getmClientId() == ca.getmClientId()) {
            return;
        }
        mChosenCouncil = ca;
        resetAndFetchPermitDetailsIfMeetsCondition();
    }

    /**
     * Runs when the registration field loses focus or a saved vehicle is picked. Every branch
     * resets the later choices except the DalroBex version with no state chosen, which changes
     * nothing but the warning.
     */
    private void onVehiclePicked(String registration) {
        // A registration equal to the last one chosen from the saved list hides the warning, and
        // any other text shows it. In the DalroBex version a typed registration is fetched only
        // once a state has been chosen.
        if (!mChosenVehicle.isEmpty() && mChosenVehicle.equals(registration)) {
            mSummaryLine.setVisibility(View.GONE);
            vehicleWarning.setVisibility(View.GONE);
            resetAndFetchPermitDetailsIfMeetsCondition();
        } else {
            mSummaryLine.setVisibility(View.VISIBLE);
            vehicleWarning.setVisibility(View.VISIBLE);
            if (Utils.isDalroBexVersion()) {
                if (!mChosenState.isEmpty()) {
                    resetAndFetchPermitDetailsIfMeetsCondition();
                }
            } else {
                resetAndFetchPermitDetailsIfMeetsCondition();
            }
        }
    }

    /**
     * Shows the new label and resets the later choices; the caller has already stored the code in
     * mChosenState.
     */
    private void onStatePicked(String stateDisplay) {
        mVehicleStateButton.setText(stateDisplay);
        resetAndFetchPermitDetailsIfMeetsCondition();
    }

    /**
     * A registration must be typed first. Picking the state that is already chosen closes the
     * dialog without resetting anything.
     */
    public void showStatePicker(View view) {
        if (TextUtils.isEmpty(mVehicleRegistration.getText())) {
            Toast.makeText(this, R.string.choose_vehicle_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_vehicle_state_picker_hint_text));
        builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.simple_list_item_1, stateDisplays), 0, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (mChosenState.equals(stateCodes[i])) return;
            mChosenState = stateCodes[i];
            onStatePicked(stateDisplays[i]);
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
        dialog.show();
    }

    /**
     * Needs a council and a registration before it does anything else.
     */
    public void showPermitPicker(View view) {
        if (mChosenCouncil == null || TextUtils.isEmpty(mVehicleRegistration.getText())) {
            Toast.makeText(this, R.string.choose_council_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no types loaded, this starts the permit fetch. Its result is stored by
        // permitsFetchSuccessListener and not shown here, so unless mCoupons is already filled,
        // this tap ends at the check below.
        if (mChosenCouncil != null && !mChosenState.isEmpty() && !TextUtils.isEmpty(mVehicleRegistration.getText()) && (mCoupons == null || mCoupons.isEmpty())) {
            fetchPermitsForVehicleRegistrationIfValid();
        }
        if (mCoupons == null || mCoupons.isEmpty()) {
            return;
        }
        List<String> arrayList = new ArrayList<>();
        for (Coupon coupon : mCoupons) {
            arrayList.add(coupon.getPermitType());
        }
        // A single permit type is chosen straight away, without a dialog, and its coupon books are
        // refetched even if it was already chosen.
        if (mCoupons.size() == 1) {
            couponSelected(0);
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrayList.toArray(new String[0]));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_permit_picker_hint_text));
        builder.setSingleChoiceItems(adapter, 0, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Choosing the type that is already chosen keeps its books and dates.
            if (mChosenCoupon != null && mChosenCoupon.equals(mCoupons.get(i))) return;
            couponSelected(i);
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
        dialog.show();
    }

    /**
     * Clears books, dates and price before storing the new type, then loads that type's coupon
     * books. The index must be valid for mCoupons.
     */
    private void couponSelected(int i) {
        resetCouponBookDetails();
        mChosenCoupon = mCoupons.get(i);
        mCouponButton.setText(String.valueOf(mChosenCoupon.getPermitType()));
        mCouponBooks.clear();
        fetchCouponBooksForPermitType();
    }

    /**
     * Same checks and fetch as showPermitPicker, but it always shows the dialog, even for a single
     * type, and keeps the default dialog background.
     */
    public void showPermitPicker2(View view) {
        if (mChosenCouncil == null || TextUtils.isEmpty(mVehicleRegistration.getText())) {
            Toast.makeText(this, R.string.choose_council_toast_text, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mChosenCouncil != null && !mChosenState.isEmpty() && !TextUtils.isEmpty(mVehicleRegistration.getText()) && (mCoupons == null || mCoupons.size() == 0)) {
            fetchPermitsForVehicleRegistrationIfValid();
        }
        if (mCoupons == null || mCoupons.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_permit_picker_hint_text));
        List<String> arrayList = new ArrayList<>();
        for (Coupon coupon : mCoupons) {
            arrayList.add(coupon.getPermitType());
        }
        builder.setSingleChoiceItems(new ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayList.toArray(new String[0])), 0, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (mChosenCoupon != null && mChosenCoupon.equals(mCoupons.get(i))) {
                return;
            }
            couponSelected(i);
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Opens the coupon calendar only when a type is chosen and its coupon books have loaded;
     * otherwise a toast names the missing step. The previous mChosenDates is passed in, and
     * DateChosenListener receives the result.
     */
    public void showDatePicker(View view) {
        if (mChosenCoupon == null) {
            Toast.makeText(this, R.string.choose_permit_type_toast_text, Toast.LENGTH_SHORT).show();
        } else if (mCouponBooks != null && mCouponBooks.size() > 0) {
            new CouponCalendarControl(this, mCouponBooks, mChosenDates).showCalendarInDialog(getString(R.string.add_permit_choose_dates), R.layout.coupon_date_dialog_dca_theme, new DateChosenListener(view), R.drawable.box_round_rad16);
        } else {
            Toast.makeText(this, R.string.coupon_book_fetch_progress_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs once coupon books load. It shows the full remaining count (no dates chosen yet), a
     * placeholder price and the summary rows.
     */
    private void fillPermitDetails() {
        setRemainingCountView(0, true);
        setDefaultPriceTv();
        mSummaryLine.setVisibility(View.VISIBLE);
        mPriceTV.setVisibility(View.VISIBLE);
        mPriceLabel.setVisibility(View.VISIBLE);
    }

    private void setRemainingCountView(int i) {
        setRemainingCountView(i, false);
    }

    /**
     * Shows the coupons left after choosing i dates. Example: books with 3 and 5 left give
     * mOriginalCount 8, and choosing 3 dates shows 5. An unlimited total (MAX_VALUE) shows the
     * unlimited text, or hides both views in the Auckland version.
     */
    private void setRemainingCountView(int i, boolean initial) {
        if (initial && isAucklandVersion() && Integer.MAX_VALUE == mOriginalCount) {
            mRemainingCountLabel.setVisibility(View.GONE);
            mRemainingCountTV.setVisibility(View.GONE);
        } else if (Integer.MAX_VALUE == mOriginalCount) {
            if (isAucklandVersion()) {
                mRemainingCountLabel.setVisibility(View.GONE);
                mRemainingCountTV.setVisibility(View.GONE);
            } else {
                mRemainingCountLabel.setVisibility(View.VISIBLE);
                mRemainingCountTV.setVisibility(View.VISIBLE);
                mRemainingCountTV.setText(getString(R.string.permit_unlimited_count_display_text));
            }
        } else {
            mRemainingCountLabel.setVisibility(View.VISIBLE);
            mRemainingCountTV.setVisibility(View.VISIBLE);
            mRemainingCountTV.setText(String.valueOf(mOriginalCount - i));
        }
    }

    /**
     * Placeholder shown before a price is known. It also zeroes the stored price that buyPermit
     * sends.
     */
    private void setDefaultPriceTv() {
        mPriceTV.setText("--");
        mPriceForChosenCoupons = 0.0d;
    }

    /**
     * Keeps the text and the stored price in step. Example: 12.5 shows as 12.5 and 3.14159 as
     * 3.142, placed into the price_display string with a $ sign.
     */
    private void setPriceTv(double price) {
        mPriceTV.setText(String.format(getString(R.string.price_display), "$", nf.format(price)));
        mPriceForChosenCoupons = price;
    }

    /**
     * Clears every choice below vehicle and council, then fetches permits only when both a
     * registration and a council are set.
     */
    private void resetAndFetchPermitDetailsIfMeetsCondition() {
        resetCouponDetails();
        if (mVehicleRegistration.getText().toString().isEmpty() || mChosenCouncil == null) {
            return;
        }
        fetchPermitsForVehicleRegistrationIfValid();
    }

    /**
     * Each reset level calls the next one down: permit types here, then coupon books, then the
     * chosen type, dates and price.
     */
    private void resetCouponDetails() {
        mCoupons.clear();
        resetCouponBookDetails();
    }

    /**
     * Also disables OK, because no price is valid without books.
     */
    private void resetCouponBookDetails() {
        mCouponBooks.clear();
        resetChosenCouponDetails();
        mOkButton.setEnabled(false);
    }

    /**
     * Clears the chosen type and dates and hides the price and remaining rows. Setting
     * mChosenDates to null makes the calendar open empty next time.
     */
    private void resetChosenCouponDetails() {
        mChosenCoupon = null;
        mChosenDates = null;
        mPriceForChosenCoupons = 0.0d;
        mCouponButton.setText((CharSequence) null);
        mDatesButton.setText((CharSequence) null);
        mPriceTV.setText((CharSequence) null);
        mRemainingCountTV.setText((CharSequence) null);
        mSummaryLine.setVisibility(View.GONE);
        mPriceTV.setVisibility(View.GONE);
        mPriceLabel.setVisibility(View.GONE);
        mRemainingCountTV.setVisibility(View.GONE);
        mRemainingCountLabel.setVisibility(View.GONE);
    }

    /**
     * The action bar's up arrow cancels like the Cancel button and also dismisses any purchase
     * spinner.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        setResult(RESULT_CANCELED);
        hideProgressBuyCoupon();
        finish();
        return true;
    }

    /**
     * One network check covers both fetches. They run in parallel, and each marks its own slot in
     * ops.
     */
    private void fetchData() {
        if (!checkNetworkAndThrowError()) return;
        fetchVehicleList();
        fetchCouncilList();
    }

    /**
     * Loads the coupon books for the chosen council, registration, state and type, so
     * mChosenCouncil and mChosenCoupon must be set. The session token comes from the userDetails
     * preferences. Books are appended to mCouponBooks, which couponSelected clears first.
     */
    private void fetchCouponBooksForPermitType() {
        if (!checkNetworkAndThrowError()) return;
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(sessionId);
        setProgressVisibility(true);
        JsonObjectRequest request = dalroBexApi.fetchCouponBooksForPermitType(mChosenCouncil.getmClientId(), mVehicleRegistration.getText().toString(), mChosenState, mChosenCoupon.getCouponTypeID(), couponsBookFetchSuccessListener(), errorListener(this::handleCouponBookFetchError));
        request.setTag(getClass().getName());
        sendRequest(request, couponsBookFetchSuccessListener(), errorListener(this::handleCouponBookFetchError), DEVICE_SESSION);
    }

    /**
     * The toast in finally runs on every path, including both returns. It shows the default
     * message when the response has no body or the body is not JSON; otherwise it shows the body's
     * ScreenMessage if present.
     */
    private void handleCouponBookFetchError(VolleyError volleyError) {
        String message = getString(R.string.permit_fetch_no_coupon_book);
        try {
            if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
               return;
            }
            JSONObject jSONObject = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
            if (jSONObject.has("ScreenMessage")) {
                message = jSONObject.getString("ScreenMessage");
            }
            return;
        } catch (JSONException ignored) {
        } finally {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gson with UPPER_CAMEL_CASE reads each CouponBook, matching Java field names to JSON keys
     * with an upper-case first letter. The books' remaining coupons are totalled into
     * mOriginalCount and the permit details are shown; an empty array only shows a toast. The
     * spinner is hidden on every path.
     */
    private Response.Listener<JSONObject> couponsBookFetchSuccessListener() {
        return response -> {
            try {
                try {
                    JSONArray jSONArray = response.getJSONArray("CouponBooks");
                    Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        mCouponBooks.add((gson.fromJson(jSONArray.getJSONObject(i).toString(), CouponBook.class)));
                    }
                    if (mCouponBooks.size() > 0) {
                        // Example: books with 3 and 5 left total 8. If the second book were
                        // unlimited (MAX_VALUE), the loop would set MAX_VALUE and stop, dropping
                        // the 3 already added.
                        mOriginalCount = 0;
                        for (CouponBook couponBook : mCouponBooks) {
                            if (couponBook.getRemainingCoupons() == Integer.MAX_VALUE) {
                                mOriginalCount = Integer.MAX_VALUE;
                                break;
                            }
                            mOriginalCount += couponBook.getRemainingCoupons();
                        }
                        fillPermitDetails();
                    } else {
                       Toast.makeText(this, getString(R.string.permit_fetch_no_coupon_book), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    return;
                }
            } finally {
                setProgressVisibility(false);
            }
        };
    }

    /**
     * The first request for a registration checks its validity; later requests for the same text
     * skip the check. The spinner is shown here and hidden by whichever listener ends the chain.
     */
    private void fetchPermitsForVehicleRegistrationIfValid() {
        if (!checkNetworkAndThrowError()) return;
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(sessionId);
        setProgressVisibility(true);
        if (!vehicleAlerts.contains(mVehicleRegistration.getText().toString())) {
            JsonObjectRequest request = dalroBexApi.checkIfVehicleRegistrationIsValid(mVehicleRegistration.getText().toString(), mChosenState, vehicleValidityCheckSuccessListener(), vehicleValidityErrorListener());
            request.setTag(getClass().getName());
            sendRequest(request, vehicleValidityCheckSuccessListener(), vehicleValidityErrorListener(), DEVICE_SESSION);
            return;
        }
        // Non-DalroBex versions always send "O" as the state instead of mChosenState.
        fetchPermits(mVehicleRegistration.getText().toString(), isDalroBexVersion() ? mChosenState : "O");
    }

    /**
     * A failed validity check still fetches permits, so a check error does not stop the flow.
     */
    private Response.ErrorListener vehicleValidityErrorListener() {
        return error -> fetchPermits(mVehicleRegistration.getText().toString(), isDalroBexVersion() ? mChosenState : "O");
    }

    /**
     * Fetches the permit types the chosen council offers for this registration and state, so
     * mChosenCouncil must be set. Results replace mCoupons through permitsFetchSuccessListener;
     * errors are logged and shown by handlePermitFetchError.
     */
    private void fetchPermits(String vehicleReg, String state) {
        if (!checkNetworkAndThrowError()) return;
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        DalroBexApi dalroBexApi = new DalroBexApi(sessionId);
        setProgressVisibility(true);
        JsonObjectRequest request = dalroBexApi.fetchCouponsForVehicleRegistration(mChosenCouncil.getmClientId(), vehicleReg, state, permitsFetchSuccessListener(), this::handlePermitFetchError);
        request.setTag(getClass().getName());
        sendRequest(request, permitsFetchSuccessListener(), errorListener(volleyError -> {
            Log.d(TAG, "Failed to process fetch permits" + volleyError.toString());
            handlePermitFetchError(volleyError);
        }), DEVICE_SESSION);
    }

    /**
     * Ignores a response that arrives while the activity is finishing. The registration is
     * recorded in vehicleAlerts so it is checked only once. A standard registration fetches
     * permits at once. Otherwise a dialog shows the server's ScreenMessage (or a default text):
     * confirming fetches permits anyway, and editing only reopens the keyboard.
     */
    private Response.Listener<JSONObject> vehicleValidityCheckSuccessListener() {
        return jSONObject -> {
           try {
                if (isFinishing()) {
                    return;
                }
                setProgressVisibility(false);
                if (!vehicleAlerts.contains(mVehicleRegistration.getText().toString())) {
                    vehicleAlerts.add(mVehicleRegistration.getText().toString());
                }
                // A missing isStandard key counts as not standard and leads to the confirmation
                // dialog.
                if (jSONObject.has("isStandard") && jSONObject.getBoolean("isStandard")) {
                    fetchPermits(mVehicleRegistration.getText().toString(), isDalroBexVersion() ? mChosenState : "O");
                } else {
                    String defaultMessage = getString(R.string.vehicle_registration_vailidity_check_failed_alert_message);
                    String message = defaultMessage;
                    if (jSONObject.has("ScreenMessage") && !TextUtils.isEmpty(jSONObject.getString("ScreenMessage"))) {
                        message = jSONObject.getString("ScreenMessage");
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.confirm_button_text));
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm_button_text, (dialogInterface, i) -> {
                        fetchPermits(mVehicleRegistration.getText().toString(), isDalroBexVersion() ? mChosenState : "O");
                    });
                    builder.setNegativeButton(R.string.title_activity_edit_vehicle, (dialogInterface, i) -> {
                        // Reopens the keyboard on the registration field; the flag 1 is
                        // InputMethodManager.SHOW_IMPLICIT.
                        if (!isFinishing()) {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(mVehicleRegistration, 1);
                        }
                    });
                    builder.setMessage(message);
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
                    dialog.show();
                }
            } catch (JSONException ignored) {
            }
        };
    }

    /**
     * The default message carries the support phone number. A JSON body can replace it with
     * ScreenMessage and add a ServiceResponseAction. The dialog in finally is shown on every path,
     * even when the body is missing or cannot be parsed.
     */
    private void handlePermitFetchError(VolleyError volleyError) {
        String message = String.format(getString(R.string.permit_fetch_error_message), getString(R.string.SupportPhoneDefault));
        ServiceResponseAction action = null;
        try {
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                JSONObject jSONObject = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                if (jSONObject.has("ScreenMessage")) {
                    message = jSONObject.getString("ScreenMessage");
                }
                if (jSONObject.has("ServiceResponseAction")) {
                   action = new Gson().fromJson(jSONObject.get("ServiceResponseAction").toString(), ServiceResponseAction.class);
                }
            }
        } catch (JSONException ignored) {
        } finally {
            showAlertDialogServiceAction("", message, action);
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. The positive button is labelled
     * with the action's name, or OK without one. It opens the action's URL with ACTION_VIEW when a
     * non-empty URL is given, and otherwise just closes.
     */
    private void showAlertDialogServiceAction(String title, String message, ServiceResponseAction serviceResponseAction) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final String buttonText = serviceResponseAction != null ? serviceResponseAction.getName() : "OK";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(buttonText, (dialogInterface, i) -> {
            if (serviceResponseAction == null || serviceResponseAction.getUrl() == null || serviceResponseAction.getUrl().isEmpty()) return;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serviceResponseAction.getUrl())));
        }).setNegativeButton("Cancel", (dialogInterface, i) -> {
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
        dialog.show();
        // Button -2 is DialogInterface.BUTTON_NEGATIVE and 4 is View.INVISIBLE. Cancel appears
        // only when there is an action; otherwise it is hidden but keeps its space. This runs
        // after show(), because the buttons exist only once the dialog is shown.
        if (serviceResponseAction != null) {
            dialog.getButton(-2).setVisibility(View.VISIBLE);
        } else {
            dialog.getButton(-2).setVisibility(4);
        }
    }

    /**
     * Replaces mCoupons with the returned permit types. It opens no picker, so the user taps the
     * permit button to choose one. The spinner is hidden on every path.
     */
    private Response.Listener<JSONObject> permitsFetchSuccessListener() {
        return jSONObject -> {
            try {
                mCoupons.clear();
                JSONArray jSONArray = jSONObject.getJSONArray("CouponPermitTypes");
                Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();
                for (int i = 0; i < jSONArray.length(); i++) {
                    mCoupons.add((gson.fromJson(jSONArray.getJSONObject(i).toString(), Coupon.class)));
                }
            } catch (JSONException ignored) {
            } finally {
                setProgressVisibility(false);
            }
        };
    }

    /**
     * Shows the blocking spinner and starts the purchase. Missing payment details are detected
     * only when the server answers with an error, which handleBuyError handles.
     */
    private void buyPermitIfHasPaymentDetails() {
        showProgressOnBuyCoupon();
        buyPermit();
    }

    /**
     * Sends the purchase for the chosen council. mChosenCoupon, mChosenCouncil and mChosenDates
     * must be set, which is the case once a price has enabled OK. OK is disabled while the request
     * runs, and handleBuyError enables it again.
     */
    private void buyPermit() {
        mOkButton.setEnabled(false);
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        DalroBexApi dalrobexApi = new DalroBexApi(sessionId);
        CouponData couponData = new CouponData();
        couponData.setCouponTypeID(mChosenCoupon.getCouponTypeID());
        couponData.setVehicleReg(mVehicleRegistration.getText().toString());
        if (Utils.isDalroBexVersion()) {
            couponData.setVehicleState(mChosenState);
        }
        // Flattens every date group into yyyy-MM-dd strings. Groups come in HashMap order, so the
        // list is not sorted.
        List<String> arrayList = new ArrayList<>();
        Iterator<ArrayList<Date>> it = mChosenDates.values().iterator();
        while (it.hasNext()) {
            for (Date date : it.next()) {
                arrayList.add(shortDateFormat.format(date));
            }
        }
        couponData.setCouponDateList(arrayList);
        couponData.setPrice(mPriceForChosenCoupons);
        // With UPPER_CAMEL_CASE and serializeNulls, the body has the keys CouponDateList,
        // CouponTypeID, Price, VehicleReg and VehicleState; VehicleState is null outside the
        // DalroBex version.
        Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();
        GsonRequest request = dalrobexApi.buyPermit(mChosenCouncil.getmClientId(), gson.toJson(couponData), getOrBuyPermitSuccessListener(), errorListener(this::handleBuyError));
        request.setTag(getClass().getName());
        sendRequest(request, getOrBuyPermitSuccessListener(), errorListener(this::handleBuyError), DEVICE_SESSION);
    }

    /**
     * Dismisses the spinner, and finally re-enables OK on every path. A body whose ServiceCode is
     * 140010 opens a dialog leading to the payment details settings instead of a toast. Otherwise
     * the toast shows ScreenMessage when present, or the default text with the support phone. A
     * body without ServiceCode makes getInt throw, so ScreenMessage is skipped and the default
     * text shows.
     */
    private void handleBuyError(VolleyError volleyError) {
        boolean showToast = true;
        ProgressDialog progressDialog = pd;
        if (progressDialog != null && progressDialog.isShowing()) {
            pd.dismiss();
        }
        String s = String.format(getString(R.string.buy_permit_error_toast_text), getString(R.string.SupportPhoneDefault));
        try {
            try {
                if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                    return;
                }
                JSONObject jSONObject = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                // Payment details are missing: offer to set them up instead of showing a toast
                if (140010 == jSONObject.getInt("ServiceCode")) {
                    showToast = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.settings_card_button);
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.update_button, (dialogInterface, i2) -> {
                        Utils.launchAccountMenu(this, getString(R.string.settings_account_payment_details_name));
                    });
                    builder.setNegativeButton(R.string.cancel_button_text, (dialogInterface, i2) -> {
                    });
                    builder.setMessage(String.format(getString(R.string.setup_paymentdetails), getString(R.string.app_name), getString(R.string.setup_paymentdetails_purpose_permits)));
                    AlertDialog dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
                    dialog.show();
                    return;
                }
                if (jSONObject.has("ScreenMessage")) {
                    s = jSONObject.getString("ScreenMessage");
                }
            } catch (JSONException ignored) {
            }
        } finally {
            mOkButton.setEnabled(true);
            if (showToast) {
                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Repeats the registration, the permit type and the displayed price text for confirmation.
     * Confirming starts the purchase; cancelling only closes the dialog.
     */
    private void showBuyCouponConfirmDialog() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.AlertDialogStyle);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(R.string.get_permit_dialog_title);
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.buy_permit_confirm_dialog, null, false);
        TextView regoView = layout.findViewById(R.id.vehicle_rego);
        TextView permitTypeView = layout.findViewById(R.id.permit_type);
        TextView priceView = layout.findViewById(R.id.permit_price);
        regoView.setText(mVehicleRegistration.getText());
        permitTypeView.setText(mChosenCoupon.getPermitType());
        priceView.setText(mPriceTV.getText());
        // Converts 16dp to pixels with rounding: at density 2.0, 16 * 2 + 0.5 = 32.5, which the
        // cast turns into 32.
        float scale = getResources().getDisplayMetrics().density;
        int pad = (int) ((16.0f * scale) + 0.5f);
        layout.setPadding(pad, pad, 0, 0);
        builder.setView(layout);
        builder.setPositiveButton(R.string.confirm_button_text, (dialogInterface, i) -> buyPermitIfHasPaymentDetails());
        builder.setNegativeButton(R.string.cancel_button_text, (dialogInterface, i) -> {
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
        dialog.show();
        setProgressVisibility(false);
    }

    /**
     * Not cancellable, so the back key does not dismiss it while the purchase runs.
     */
    private void showProgressOnBuyCoupon() {
        pd = new ProgressDialog(this, R.style.AlertProgressDialogTransparentTheme);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.show();
    }

    private void hideProgressBuyCoupon() {
        ProgressDialog progressDialog = pd;
        if (progressDialog != null && progressDialog.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Any successful purchase response ends the screen with RESULT_OK; the body is not read.
     */
    private Response.Listener<JSONObject> getOrBuyPermitSuccessListener() {
        return jSONObject -> {
            setResult(RESULT_OK);
            hideProgressBuyCoupon();
            finish();
        };
    }

    /**
     * Marks slot 0 ongoing before sending, and the success listener clears it. Failures are only
     * logged, so the vehicle list stays empty and the dropdown button stays disabled.
     */
    private void fetchVehicleList() {
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        JsonObjectRequest vehicles = new DalroBexApi(sessionId).getVehicles(getVehicleListSuccessListener(), errorListener());
        vehicles.setTag(getClass().getName());
        initProgress(FETCH_VEHICLE_OPERATION);
        sendRequest(vehicles, getVehicleListSuccessListener(), errorListener(volleyError -> {
            Log.d(TAG, "Failed to process fetch vehicle" + volleyError.toString());
        }), DEVICE_SESSION);
    }

    /**
     * Marks slot 1 ongoing; councils arrive through getClientSuccessListener. The request builder
     * gets null as its error listener, and sendRequest gets a logging one.
     */
    private void fetchCouncilList() {
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        initProgress(FETCH_COUNCIL_OPERATION);
        sendRequest(new DalroBexApi(sessionId).getParkingLocationsAndSuburbsWithEPermitConfigured(getClientSuccessListener(), null), getClientSuccessListener(), errorListener(volleyError -> {
            Log.d(TAG, "Failed to process fetch client" + volleyError.toString());
        }), DEVICE_SESSION);
    }

    /**
     * Asks the server for the price of the chosen dates, using the same body as buyPermit but
     * without a price. DateChosenListener calls it after each non-empty choice.
     */
    private void fetchPermitPrice() {
        if (!checkNetworkAndThrowError()) return;
        String sessionId = getSharedPreferences("userDetails", Context.MODE_PRIVATE).getString("sessionToken", null);
        CouponData couponData = new CouponData();
        couponData.setCouponTypeID(mChosenCoupon.getCouponTypeID());
        couponData.setVehicleReg(mVehicleRegistration.getText().toString());
        if (Utils.isDalroBexVersion()) {
            couponData.setVehicleState(mChosenState);
        }
        List<String> arrayList = new ArrayList<>();
        Iterator<ArrayList<Date>> it = mChosenDates.values().iterator();
        while (it.hasNext()) {
            for (Date date : it.next()) {
                arrayList.add(shortDateFormat.format(date));
            }
        }
        couponData.setCouponDateList(arrayList);
        Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting().create();
        sendRequest(new DalroBexApi(sessionId).getPermitPrice(mChosenCouncil.getmClientId(), gson.toJson(couponData), getPriceFetchSuccessListener(), errorListener(this::handleCouponPriceFetchError)), getPriceFetchSuccessListener(), errorListener(this::handleCouponPriceFetchError), DEVICE_SESSION);
    }

    /**
     * On every path, including the return, finally clears the price and shows a toast. The toast
     * has the default text with the support phone, or the body's ScreenMessage when present.
     */
    private void handleCouponPriceFetchError(VolleyError volleyError) {
        String errorMessage = String.format(getString(R.string.price_fetch_error_text), getString(R.string.SupportPhoneDefault));
        try {
            if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                JSONObject jSONObject = new JSONObject(new String(volleyError.networkResponse.data, StandardCharsets.UTF_8));
                if (jSONObject.has("ScreenMessage")) {
                    errorMessage = jSONObject.getString("ScreenMessage");
                }
                return;
            }
        } catch (JSONException ignored) {
        } finally {
            setDefaultPriceTv();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A returned Price is shown and stored, and OK is enabled. A body without a numeric Price
     * gives an error toast and the placeholder instead.
     */
    private Response.Listener<JSONObject> getPriceFetchSuccessListener() {
        return jSONObject -> {
            try {
                setPriceTv(jSONObject.getDouble("Price"));
                mOkButton.setEnabled(true);
            } catch (JSONException ignored) {
                Toast.makeText(this, getString(R.string.price_fetch_error_text), Toast.LENGTH_SHORT).show();
                setDefaultPriceTv();
            }
        };
    }

    /**
     * Adds one Council per entry of clients, built from Name, Id, ePermitUrl and an optional
     * ClientLogoUrl (empty when absent). When there is exactly one council it is picked
     * automatically, and outside the Auckland version its name and logo are shown. Slot 1 is
     * cleared on every path.
     */
    private Response.Listener<JSONObject> getClientSuccessListener() {
        return jSONObject -> {
            try {
                JSONArray jSONArray = jSONObject.getJSONArray("clients");
                for (int i = 0; i <jSONArray.length(); i++) {
                    Council ca = new Council(jSONArray.getJSONObject(i).getString("Name"),
                            jSONArray.getJSONObject(i).getInt("Id"),
                            jSONArray.getJSONObject(i).getString("ePermitUrl"),
                            jSONArray.getJSONObject(i).optString("ClientLogoUrl"));
                    mCouncils.add(ca);
                }
                if (1 == mCouncils.size()) {
                    if (!isAucklandVersion()) {
                        mCouncilTextView.setText(mCouncils.get(0).getmClientName());
                        setCouncilIconFromUriAsync(mCouncilIcon,mCouncils.get(0).getmClientLogoUrl(), R.drawable.add_permit_icon);
                    }
                    onCouncilPicked(mCouncils.get(0));
                }
            } catch (JSONException ignored) {
            } finally {
                dismissProgress(FETCH_COUNCIL_OPERATION);
            }
        };
    }

    /**
     * This Gson has no naming policy, so Vehicle fields must match JSON keys exactly. A JSON error
     * still installs whatever was parsed, possibly nothing, and enables the dropdown button. Slot
     * 0 is cleared on every path.
     */
    private Response.Listener<JSONObject> getVehicleListSuccessListener() {
        return jSONObject -> {
            try {
                List<Vehicle> arrayList = new ArrayList<>();
                Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
                try {
                    JSONArray jSONArray = jSONObject.getJSONArray("VehicleList");
                    for (int i = 0; i < jSONArray.length(); i++) {
                        arrayList.add(gson.fromJson(jSONArray.getJSONObject(i).toString(), Vehicle.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVehiclesAdapter.setData(arrayList.toArray(new Vehicle[arrayList.size()]));
                mVehicleChooserDropDownButton.setEnabled(true);
            } finally {
                dismissProgress(FETCH_VEHICLE_OPERATION);
            }
        };
    }

    /**
     * Does nothing without saved vehicles. The filter is reset first so the dialog lists every
     * vehicle and index i matches mFilteredVehicles. mChosenVehicle is set before onVehiclePicked
     * so the registration matches; that hides the warning and fetches permits when a council is
     * set.
     */
    public void showVehicleSelectionDialog() {
        if (mVehiclesAdapter.getCount() == 0) {
            return;
        }
        mVehiclesAdapter.resetFilter();
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.new_alertDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setIcon(R.drawable.car_icon);
        builder.setTitle(R.string.new_add_permit_vehicle_rego_hint_text);
        builder.setAdapter(mVehiclesAdapter, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            String item = mVehiclesAdapter.getItem(i);
            mVehicleRegistration.setText(item);
            mVehicleStateButton.setText(getVehicleState(mVehiclesAdapter.mFilteredVehicles[i].getStateOfRegistration()));
            mChosenState = mVehiclesAdapter.mFilteredVehicles[i].getStateOfRegistration();
            mChosenVehicle = item;
            onVehiclePicked(item);
            mVehicleRegistration.setSelection(item.length());
            // Posted so the autocomplete dropdown that setText may have opened is closed after the
            // current event finishes.
            mVehicleRegistration.post(() -> {
                mVehicleRegistration.dismissDropDown();
            });
        });
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
        dialog.show();
    }

    // Re-fires the focused text field's focus listener depending on whether the touch ended inside it
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
            int[] location = new int[2];
            currentFocus.getLocationOnScreen(location);
            // Converts the raw screen position into coordinates relative to the focused field's
            // top-left corner.
            float x = motionEvent.getRawX() + (-location[0]);
            float y = motionEvent.getRawY() + (-location[1]);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // A touch ending outside the field's width and height sends false to the listener,
                // as if focus were lost, which trims the text and runs onVehiclePicked; a touch
                // inside sends true. Real focus does not change, and mVehicleHasFocus stops
                // repeated calls from repeating the work.
                if (x < 0.0f || x > currentFocus.getRight() - currentFocus.getLeft() || y < 0.0f || y > currentFocus.getBottom() - currentFocus.getTop()) {
                    if (currentFocus.getOnFocusChangeListener() != null) {
                        currentFocus.getOnFocusChangeListener().onFocusChange(currentFocus, false);
                    }
                } else if (currentFocus.getOnFocusChangeListener() != null) {
                    currentFocus.getOnFocusChangeListener().onFocusChange(currentFocus, true);
                }
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Hides the spinner only when neither fetch is still ongoing. Example: if vehicles finish
     * first, slot 1 is still 1, so the spinner stays until councils finish.
     */
    private synchronized void dismissProgress(int operationId) {
        ops.set(operationId, OPERATION_COMPLETED);
        if (OPERATION_ONGOING != ops.get(0) && OPERATION_ONGOING != ops.get(1)) {
            setProgressVisibility(false);
        }
    }

    /**
     * Marks one fetch as ongoing and shows the spinner.
     */
    public synchronized void initProgress(int operationId) {
        ops.set(operationId, OPERATION_ONGOING);
        setProgressVisibility(true);
    }

    @Override
    public Response.ErrorListener errorListener(IErrorHandler errorHandler) {
        return (error) -> {
            errorHandler.onError(error);
            setProgressVisibility(false);
        };
    }

    /**
     * Downloads and decodes the logo on a one-thread executor, then posts the bitmap and the new
     * layout params to the main thread, where views are changed. A logo that cannot be loaded or
     * decoded shows defaultImage in a square box.
     */
    private void setCouncilIconFromUriAsync(ImageView imageView, String uri, int defaultImage) {
        final Handler handler = new Handler(getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Bitmap councilLogo = null;
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            try (InputStream in = (InputStream) new URL(uri).getContent()) {
                councilLogo = BitmapFactory.decodeStream(in);
                if (councilLogo != null) {
                    int bitmapWidth = councilLogo.getWidth();
                    float bitmapHeight = (float) councilLogo.getHeight();
                    // Example: a 300x100 logo has ratio 3.0, capped to 2.5, so a view 40 pixels
                    // high gets width 100; a 200x100 logo has ratio 2.0 and gets width 80.
                    double ratio = bitmapWidth / bitmapHeight;
                    // Width follows the logo's aspect ratio, capped at 2.5 times the height
                    lp.width = (int) (lp.height * Math.min(ratio, 2.5));
                    Bitmap finalCouncilLogo = councilLogo;
                    handler.post(() -> {
                        imageView.setImageBitmap(finalCouncilLogo);
                        imageView.setLayoutParams(lp);
                    });
                    return;
                }
                lp.width = lp.height;
                handler.post(() -> {
                    imageView.setImageResource(defaultImage);
                    imageView.setLayoutParams(lp);
                });
            } catch (Exception e) {
                handler.post(() -> {
                    lp.width = lp.height;
                    imageView.setImageResource(defaultImage);
                    imageView.setLayoutParams(lp);
                });
            }
        });
        // shutdown lets the queued download finish, accepts no new tasks and then ends the thread.
        executor.shutdown();
    }

    @Override
    protected String getScreenName() {
        return "Permit Add Activity";
    }

    /**
     * Serves both the registration autocomplete and the vehicle selection dialog. mVehicles is the
     * full list; mFilteredVehicles is what is shown and what the click listeners index into. Both
     * are null until setData.
     */
    public static class VehiclesAdapter extends BaseAdapter implements Filterable {
        private final Context mContext;
        private Vehicle[] mFilteredVehicles;
        private Vehicle[] mVehicles;

        VehiclesAdapter(Context ctx, Vehicle[] vehs) {
            mContext = ctx;
            mFilteredVehicles = mVehicles = vehs;
        }

        /**
         * A null list counts as empty, so the views can bind before vehicles load.
         */
        public int getCount() {
            return mFilteredVehicles == null ? 0 : mFilteredVehicles.length;
        }

        /**
         * Returns the plate text, which is what the autocomplete puts into the field.
         */
        public String getItem(int position) {
            return mFilteredVehicles[position].getNumberPlate();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given. Example: plate ABC123 with state VIC in the DalroBex
         * version gives the text ABC123  VIC with characters 6 to 11 grey; in other versions the
         * span is empty.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.coupon_vehicle_chooser_list_layout, null);
            }
            if (mFilteredVehicles[position].getNumberPlate() != null) {
                // In the DalroBex version the state follows the plate after two spaces and is
                // greyed. The span runs from the end of the plate to the end of the text.
                SpannableString spannableString = new SpannableString(mFilteredVehicles[position].getNumberPlate() + (Utils.isDalroBexVersion() ? "  "+mFilteredVehicles[position].getStateOfRegistration() : ""));
                if (getItem(position) != null) {
                    spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), Objects.requireNonNull(mFilteredVehicles[position].getNumberPlate()).length(), spannableString.length(), 0);
                }
                ((TextView) convertView.findViewById(R.id.text1)).setText(spannableString);
            }
            return convertView;
        }

        /**
         * Returns a new Filter on each call.
         */
        public Filter getFilter() {
            return new Filter() {
                // Runs on the UI thread with performFiltering's result. Matches replace
                // mFilteredVehicles; no matches only invalidate the list and keep the previous
                // filtered array. A null result, which comes from null text, changes nothing here.
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    if (filterResults != null && (filterResults.values instanceof ArrayList)) {
                        ArrayList arrayList = (ArrayList) filterResults.values;
                        if (filterResults.count > 0) {
                            mFilteredVehicles = (Vehicle[]) arrayList.toArray(new Vehicle[arrayList.size()]);
                            notifyDataSetChanged();
                            return;
                        }
                        notifyDataSetInvalidated();
                    }
                }

                // Runs on the Filter's worker thread. Keeps vehicles whose plate starts with the
                // typed text, ignoring case: ab matches ABC123 but not XAB1. Null text restores
                // the full list and returns no results.
                protected FilterResults performFiltering(CharSequence charSequence) {
                    if (charSequence == null) {
                        resetFilter();
                        return null;
                    }
                    ArrayList arrayList = new ArrayList();
                    if (mVehicles != null) {
                        for (Vehicle vehicle : mVehicles) {
                            if (vehicle.getNumberPlate() != null && vehicle.getNumberPlate().toLowerCase().startsWith(charSequence.toString().toLowerCase())) {
                                arrayList.add(vehicle);
                            }
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = arrayList;
                    filterResults.count = arrayList.size();
                    return filterResults;
                }
            };
        }

        /**
         * Replaces both arrays, dropping any active filter.
         */
        public void setData(Vehicle[] vehicles) {
            mFilteredVehicles = mVehicles = vehicles;
            notifyDataSetChanged();
        }

        /**
         * Shows the full list again.
         */
        void resetFilter() {
            mFilteredVehicles = mVehicles;
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the calendar's result for showDatePicker. dateView is the view that opened the
     * calendar, and it shows the chosen dates.
     */
    private class DateChosenListener implements OnDateChoseListener {
        View dateView;

        DateChosenListener(View date) {
            dateView = date;
        }

        @Override
        public void onDateChosen(HashMap<Integer, ArrayList<Date>> dates) {
            int count = 0;
            mChosenDates = dates;
            if (mChosenDates != null) {
                for (List<Date> list : mChosenDates.values()) {
                    count += list.size();
                }
            }
            setRemainingCountView(count);
            if (count <= 0) {
                ((TextView) dateView).setText(null);
                setDefaultPriceTv();
                mOkButton.setEnabled(false);
                return;
            }
            List<Date> arrayList = new ArrayList<>();
            for (List<Date> list : mChosenDates.values()) {
                arrayList.addAll(list);
            }
            // Compares the getTime values directly instead of subtracting them, so large gaps
            // cannot overflow an int result.
            Collections.sort(arrayList, (date1, date2) -> {
                if (date1.getTime() == date2.getTime()) {
                    return 0;
                }
                return date1.getTime() < date2.getTime() ? -1 : 1;
            });
            StringBuilder sb = new StringBuilder();
            for (Date date : arrayList) {
                sb.append(displayDateFormat.format(date));
                sb.append(", ");
            }
            // Drops the trailing separator, so "A, B, " becomes "A, B".
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 2);
            }
            View view = dateView;
            if (view instanceof TextView) {
                ((TextView) view).setText(sb.toString());
            }
            mPriceTV.setText(getString(R.string.price_intermittent_display_text));
            fetchPermitPrice();
        }
    }

    /**
     * Body for the price and purchase requests, written by Gson with UPPER_CAMEL_CASE, so the
     * field couponTypeID becomes the key CouponTypeID. Unset reference fields go out as null
     * because serializeNulls is on.
     */
    public static class CouponData {
        private List<String> couponDateList;
        private int couponTypeID;
        private double price;
        private String vehicleReg;
        private String vehicleState;

        CouponData() {
        }

        public void setVehicleReg(String vehicleReg) {
            this.vehicleReg = vehicleReg;
        }

        public void setCouponDateList(List<String> list) {
            couponDateList = list;
        }

        public void setVehicleState(String vehicleState) {
            this.vehicleState = vehicleState;
        }

        public void setCouponTypeID(int couponTypeID) {
            this.couponTypeID = couponTypeID;
        }

        public double getPrice() {
            return this.price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    /**
     * Rows for the council picker dialog, each showing one council's name. It holds the list
     * passed in, which showCouncilPicker gives as mCouncils.
     */
    public static class CouncilAdapter extends BaseAdapter {
        private final Context mContext;
        private final ArrayList<Council> mCouncils;

        CouncilAdapter(Context ctx, ArrayList<Council> cas) {
            mContext = ctx;
            mCouncils = cas;
        }

        public int getCount() {
            ArrayList<Council> arrayList = mCouncils;
            if (arrayList != null) {
                return arrayList.size();
            }
            return 0;
        }

        /**
         * Returns the Council at that position.
         */
        public Object getItem(int position) {
            return mCouncils.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.council_chooser_layout, null);
            }
            String clientName = mCouncils.get(position).getmClientName();
            ((TextView) convertView.findViewById(R.id.text1)).setText(clientName);
            return convertView;
        }
    }
}
