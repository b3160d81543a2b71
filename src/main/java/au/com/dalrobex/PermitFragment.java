/*
 * Shows the user's permits in a list with an empty-state panel, and lets the user add, edit or
 * cancel them. onStart and each non-sticky connectivity broadcast call refreshData. The receiver
 * is registered in onResume and removed in onPause. refreshData fetches the list with the session
 * token stored in the "userDetails" preferences. The success listener parses "ActiveCoupons" into
 * SubscribedCoupon objects, passes them to CouponsAdapter.setData, and calls toggleUIState to
 * switch between progress, list and empty state. A row's delete button asks for confirmation and
 * then calls cancelPermit, whose success listener fetches the list again; mProgress drives both
 * the host's progress indicator and the add menu item.
 */
package au.com.dalrobex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import au.com.dalrobex.api.GsonRequest;
import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.CouponDateUtils;
import au.com.dalrobex.helper.EditPermitDialog;
import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.PermitVehicle;
import au.com.dalrobex.models.SubscribedCoupon;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and item-click listener; the host must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
public class PermitFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    private static final String TAG = PermitFragment.class.getSimpleName();

    /**
     * Passed to startActivityForResult for PermitAddActivity; onActivityResult only calls super,
     * so the list is reloaded by onStart when the fragment becomes visible again.
     */
    private static final int PERMIT_ADD_REQUEST_CODE = 1099;

    private OnFragmentInteractionListener mListener;
    private ListView mListView;
    private ImageView mEmptyIcon;
    private TextView mEmptyText;
    private TextView mEmptyBody;
    private CouponsAdapter mAdapter;

    private ProgressDialog mBlockingProgress;
    private Menu mMenu;
    /**
     * Last state passed to setProgressVisibility; onResume reapplies it and onPrepareOptionsMenu
     * hides the add item while it is true.
     */
    private boolean mProgress;

    private LinearLayout mEmptyView;
    private Button mButton;
    private ImageView mAddPermitHeading;
    /**
     * Reads the leading yyyy-MM-dd part of server dates in convertToCurrentLocale; Locale.US keeps
     * parsing independent of the device language.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Both parameters are ignored; the fragment gets an empty arguments Bundle.
     */
    public static PermitFragment newInstance(String param1, String param2) {
        PermitFragment fragment = new PermitFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public PermitFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the add item to appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupons_fragment, container, false);

        mListView = view.findViewById(R.id.permits_list);
        mEmptyView = view.findViewById(R.id.empty_list_view);
        mEmptyText = view.findViewById(R.id.empty_list_text);
        mEmptyIcon = view.findViewById(R.id.empty_list_icon);
        mEmptyBody = view.findViewById(R.id.empty_list_body);
        mAddPermitHeading = view.findViewById(R.id.add_permit_heading);
        mButton = view.findViewById(R.id.add_permit);

        // The empty-state panel starts blank and the heading disabled; toggleUIState fills them
        // once the fetch result or offline state is known.
        mEmptyText.setText("");
        mEmptyIcon.setVisibility(View.INVISIBLE);
        mEmptyBody.setVisibility(View.INVISIBLE);
        mAddPermitHeading.setEnabled(false);

        mListView.setOnItemClickListener(this);
        mAddPermitHeading.setOnClickListener(this);

        // Starts with a null list, for which getCount reports 0 rows until setData is called.
        mAdapter = new CouponsAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);

        // Uses the user's system date pattern when one is set, otherwise the locale's medium date
        // format; convertToCurrentLocale formats every displayed date with it.
        String strDisplayDateFormat = Settings.System.getString(requireActivity().getContentResolver(), Settings.System.DATE_FORMAT);
        displayDateFormat = TextUtils.isEmpty(strDisplayDateFormat) ? android.text.format.DateFormat.getMediumDateFormat(requireActivity().getApplicationContext()) : new SimpleDateFormat(strDisplayDateFormat, Locale.US);

        return view;
    }

    public void onButtonPressed(Uri uri) {
        // mListener is cleared in onPause, so presses while paused are dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the host activity's progress indicator from the last recorded state.
        setProgressVisibility(mProgress);
        if (getActivity() != null) {
            // On releases after S_V2 the registration takes an export flag; RECEIVER_EXPORTED lets
            // the system connectivity broadcast reach this receiver.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                getActivity().registerReceiver(localBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including the return from the add and edit screens, so changes made
        // there are shown.
        refreshData();
    }

    private final BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registering for CONNECTIVITY_ACTION immediately delivers the last sticky broadcast;
            // skipping it avoids a second fetch right after onStart's own.
            if(isInitialStickyBroadcast()){
                return;
            }
            if(intent.getAction()!= null){
                // Any real connectivity change reloads, and refreshData then shows either the list
                // or the offline empty state.
                if (intent.getAction().matches(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    refreshData();
                }
            }
        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is removed here to pair with its registration in onResume; unregistering
        // one that was never registered would throw.
        mListener = null;
        if (getActivity() != null) {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        }
    }

    /**
     * Casts the host to BaseActivity. When offline, toggleUIState hides the list and add controls
     * and shows the no-network message with the icon but without the body text.
     */
    private void refreshData() {
        if(((BaseActivity)requireActivity()).isConnectedToNetwork()){
            mEmptyIcon.setVisibility(View.INVISIBLE);
            mEmptyBody.setVisibility(View.INVISIBLE);
            fetchPermitsList();
        }else {
            toggleUIState(false, true, false,getString(R.string.no_network_error_toast_message));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The empty-state button only gets this listener once toggleUIState is called with
        // enableButton true.
        int id = v.getId();
        if (id == R.id.add_permit || id == R.id.add_permit_heading) {
            addActionPressed();
        }
    }

    /**
     * Caches a row's views; the default status colours and background are captured at inflation so
     * rows with an unrecognised status can be reset after reuse.
     */
    static class ViewHolder {
        TextView mPermitDescription;
        TextView mPermitStatus;
        TextView mPermitCouncil;
        TextView mValidity;
        ImageView mDeleteButton;
        TextView mStateAndRego;
        TextView vehicleLabel;
        ImageView editPermit;
        ColorStateList defaultStatusColors;
        Drawable defaultStatusBackground;
    }

    /**
     * Requires the host to be a MainActivity. The first toggleUIState call shows progress, hides
     * the list and blanks the empty-state text; the session token falls back to "" when none is
     * stored.
     */
    private void fetchPermitsList() {
        MainActivity activity = null;
        if (getActivity() != null) {
            activity = (MainActivity) getActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            toggleUIState(true, false, false,"");
            SharedPreferences userDetailPref = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
            String sessionToken = userDetailPref.getString("sessionToken", "");

            DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);
            JsonObjectRequest jsonObjectRequest = dalroBexApi.fetchSubscribedCoupons(permitsFetchSuccessListener(), error -> {
                // getString needs an attached fragment, so the error is shown only while the host
                // is alive and this fragment is neither removing nor detached.
                if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                    String msg = getString(R.string.permit_load_error_message);
                    toggleUIState(false, true, false,msg);
                }
            });

            // The tagged request is then sent through BaseActivity.sendRequest with a newly built
            // success listener, an error listener wrapped by the activity, and DEVICE_SESSION.
            jsonObjectRequest.setTag(getClass().getName());

            ((BaseActivity) getActivity()).sendRequest(jsonObjectRequest, permitsFetchSuccessListener(), ((BaseActivity) getActivity()).errorListener(error -> {
                if (getActivity() != null && !getActivity().isFinishing() && !isRemoving() && !isDetached()) {
                    String msg = getString(R.string.permit_load_error_message);
                    toggleUIState(false, true, false,msg);
                }
            }), BaseActivity.DEVICE_SESSION);
        }
    }

    private Response.Listener<JSONObject> permitsFetchSuccessListener() {
        return response -> {
            // Same attachment guard as the error path, since the handler reads resources and
            // touches views.
            if (getActivity() != null && !getActivity().isFinishing() && !isDetached() && !isRemoving()) {
                List<SubscribedCoupon> permits = new ArrayList<>();
                String msg = getString(R.string.no_permit_text);
                boolean buttonState = true;
                boolean buttonVisisbile = true;
                try {
                    if (response.has("ServiceCode")) {
                        int serviceCode = response.getInt("ServiceCode");
                        // For ServiceCode 1001 or 1002 the list is emptied and the message comes
                        // from "ScreenMessage" if present, else a default; only 1001 hides the add
                        // controls. Example: {"ServiceCode":1001,"ScreenMessage":"X"} shows "X"
                        // with the add button, heading and menu item hidden.
                        if (serviceCode == 1001 || serviceCode == 1002) {
                            msg = getString(R.string.no_permit_client_error_message);
                            if (response.has("ScreenMessage")) {
                                msg = response.getString("ScreenMessage");
                            }
                            if (serviceCode == 1001) {
                                buttonVisisbile = false;
                            }
                            mAdapter.setData(permits);
                            // permits is still empty here, so buttonState is always true and the
                            // empty view is shown.
                            buttonState = permits.size() > 0 ? false : true;
                            toggleUIState(false,buttonState, buttonVisisbile,msg);
                            return;
                        }
                    }
                    // UPPER_CAMEL_CASE maps a Java field like permitID to the JSON key "PermitID";
                    // null serialisation and pretty printing affect only output, not this parse.
                    GsonBuilder responseBuilder = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting();
                    Gson autoParkGsonObject = responseBuilder.create();

                    // A missing "ActiveCoupons" key throws JSONException and is reported as a load
                    // error below.
                    JSONArray couponData = response.getJSONArray("ActiveCoupons");

                    JSONObject temp;
                    for (int i = 0; i < couponData.length(); i++) {
                        temp = couponData.getJSONObject(i);

                        SubscribedCoupon coupons = autoParkGsonObject.fromJson(temp.toString(), SubscribedCoupon.class);
                        permits.add(coupons);
                    }

                    mAdapter.setData(permits);
                } catch (JSONException e) {
                    permits.clear();
                    mAdapter.setData(permits);
                    msg = getString(R.string.permit_load_error_message);
                    buttonState = permits.size() > 0 ? false : true;
                    toggleUIState(false,buttonState, buttonVisisbile,msg);
                    return;
                } catch (Throwable e) {
                    // Any other failure, such as a Gson parse error, still updates the UI with the
                    // default no-permit message before it is rethrown.
                    buttonState = permits.size() > 0 ? false : true;
                    toggleUIState(false,buttonState, buttonVisisbile,msg);
                    throw e;
                }

                // An empty result shows the no-permit message with the add controls; a non-empty
                // one shows the list.
                buttonState = permits.size() > 0 ? false : true;
                buttonVisisbile = true;
                toggleUIState(false,buttonState, buttonVisisbile,msg);

            }
        };
    }

    /**
     * Row taps do nothing; the edit and delete buttons inside each row carry the actions.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Inner class so row handlers can use the fragment's resources, dialogs and network calls.
     */
    public class CouponsAdapter extends BaseAdapter {
        LayoutInflater mInflater;

        private List<SubscribedCoupon> mList;

        private final Context mContext;

        CouponsAdapter(Context context, List<SubscribedCoupon> list) {
            mContext = context;
            mList = list;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return (mList != null) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // With a list set, an out-of-range position throws IndexOutOfBoundsException;
            // cancelPermit relies on this to drop stale clicks.
            return (mList != null) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are attached once per inflated row and read their permit from the view
            // tag, which every bind updates, so a reused row acts on the permit it currently
            // shows.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_coupons, parent, false);
                holder = new ViewHolder();

                holder.mPermitDescription = convertView.findViewById(R.id.permit_type);
                holder.mPermitStatus = convertView.findViewById(R.id.permit_status);
                holder.mValidity = convertView.findViewById(R.id.permit_validity);
                holder.mStateAndRego = convertView.findViewById(R.id.permit_state_vehicle);
                holder.mDeleteButton = convertView.findViewById(R.id.delete_permit);
                holder.mPermitCouncil = convertView.findViewById(R.id.permit_state_council);
                holder.vehicleLabel = convertView.findViewById(R.id.vehicle_label);
                holder.editPermit = convertView.findViewById(R.id.edit_permit);
                holder.defaultStatusColors = holder.mPermitStatus.getTextColors();
                holder.defaultStatusBackground = holder.mPermitStatus.getBackground();

                // Set only at inflation; nothing in getView makes the council line visible again.
                if (Utils.isAucklandVersion()) {
                    holder.mPermitCouncil.setVisibility(View.GONE);
                }

                holder.mDeleteButton.setOnClickListener(v -> {
                    SubscribedCoupon itemAt = (SubscribedCoupon) v.getTag();
                    // Chooses the singular or plural "dates" word for the confirmation text.
                    boolean isSingleDay = CouponDateUtils.isSameDay(itemAt.getParsedStartDate(), itemAt.getParsedEndDate());
                    String messageFormatFirstPart;
                    if(isSingleDay) {
                        messageFormatFirstPart = getResources().getQuantityString(R.plurals.dates, 1) + " ";
                    }else {
                        messageFormatFirstPart = getResources().getQuantityString(R.plurals.dates, 2) + " ";
                    }
                    // startIndex marks where the appended dates begin so they can be made bold.
                    // convertToCurrentLocale parses only the leading yyyy-MM-dd, so full
                    // timestamps are accepted here.
                    String partialMessageFormat = String.format(PermitFragment.this.getString(R.string.cancel_permit_dialog_message), itemAt.getPermitType(), messageFormatFirstPart );
                    int startIndex = partialMessageFormat.length();
                    if(isSingleDay) {
                        partialMessageFormat += convertToCurrentLocale(itemAt.getStartDate());
                    }else{
                        partialMessageFormat += ((convertToCurrentLocale(itemAt.getStartDate()) + " to " + convertToCurrentLocale(itemAt.getEndDate())));
                    }
                    // The permit type is bolded just after the first ':' in the formatted text.
                    // Example: a ':' at index 10 and a type of length 7 bold characters 11 to 18;
                    // with no ':' the span starts at 0.
                    int finalIndex = partialMessageFormat.indexOf(":");
                    Spannable spannableText =  new SpannableString(partialMessageFormat);
                    spannableText.setSpan(new StyleSpan(Typeface.BOLD), finalIndex + 1, finalIndex + itemAt.getPermitType().length() + 1, 0);
                    spannableText.setSpan(new StyleSpan(Typeface.BOLD), startIndex, spannableText.length(), 0);
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(PermitFragment.this.getActivity(), R.style.AlertDialogStyle);
                    AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                    builder.setTitle(R.string.cancel_permit_dialog_title);
                    // The position is looked up when the button is pressed, because a reload may
                    // have replaced the list; if the permit is gone, indexOf gives -1 and
                    // cancelPermit drops the click.
                    builder.setMessage(spannableText).setPositiveButton(R.string.cancel_permit_dialog_positive_button_text, (d, which) ->
                            cancelPermit(mList.indexOf(itemAt))
                    );
                    builder.setNegativeButton(R.string.cancel_permit_dialog_negative_button_text, (d, which) -> {
                    });

                    AlertDialog dialog = builder.create();
                    // The window exists after create(), so its background can be set before
                    // show().
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.box_round_rad16);
                    dialog.show();
                });

                holder.editPermit.setOnClickListener(v -> {
                    SubscribedCoupon itemAt = (SubscribedCoupon) v.getTag();

                    // A value of 1 shows a warning toast; any other value opens EditPermitDialog
                    // with the permit passed as an extra.
                    if(itemAt.isCanEditVehicles()==1){
                        Toast.makeText(mContext, PermitFragment.this.getString(R.string.permit_vehicle_edit_warning), Toast.LENGTH_SHORT).show();
                    }else{
                        Intent dialogView =new Intent(getContext(), EditPermitDialog.class);
                        dialogView.putExtra("permitDetails",itemAt);
                        startActivity(dialogView);
                    }

                });

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SubscribedCoupon subscribedCoupon = mList.get(position);
            // Every branch sets both buttons because rows are reused. Standard permits show edit
            // only, or neither when the value is 1; other categories show delete only.
            if(subscribedCoupon.getpermitCategory() != null && subscribedCoupon.getpermitCategory().equals("Standard")){
                if(subscribedCoupon.isCanEditVehicles()!=1){
                    holder.editPermit.setVisibility(View.VISIBLE);
                    holder.mDeleteButton.setVisibility(View.GONE);
                }else {
                    holder.editPermit.setVisibility(View.GONE);
                    holder.mDeleteButton.setVisibility(View.GONE);
                }
            }else {
                holder.editPermit.setVisibility(View.GONE);
                holder.mDeleteButton.setVisibility(View.VISIBLE);
            }
            holder.mDeleteButton.setTag(subscribedCoupon);
            holder.editPermit.setTag(subscribedCoupon);
            holder.mPermitDescription.setText(subscribedCoupon.getPermitType());
            holder.mPermitStatus.setText(subscribedCoupon.getStatus());

            Context application = requireActivity().getApplicationContext();
            // Known statuses get their own colour and pill background; any other status resets to
            // the defaults captured at inflation, so a reused row does not keep the previous
            // colours.
            switch (subscribedCoupon.getStatus()) {
                case "Granted":
                    holder.mPermitStatus.setTextColor(AppCompatResources.getColorStateList(application, R.color.button_primary_background));
                    holder.mPermitStatus.setBackground(AppCompatResources.getDrawable(application, R.drawable.pill_border_btnprimarybg));
                    break;
                case "Approved":
                    holder.mPermitStatus.setTextColor(AppCompatResources.getColorStateList(application, R.color.availability_medium));
                    holder.mPermitStatus.setBackground(AppCompatResources.getDrawable(application, R.drawable.pill_border_availabilitymedium));
                    break;
                case "Revoked":
                    holder.mPermitStatus.setTextColor(AppCompatResources.getColorStateList(application, R.color.availability_low));
                    holder.mPermitStatus.setBackground(AppCompatResources.getDrawable(application, R.drawable.pill_border_availabilitylow));
                    break;
                default:
                    holder.mPermitStatus.setTextColor(holder.defaultStatusColors);
                    holder.mPermitStatus.setBackground(holder.defaultStatusBackground);
                    break;
            }

            String start = subscribedCoupon.getStartDate();
            String end = subscribedCoupon.getEndDate();
            // The single-day check uses the full strings, before the time part is cut below.
            boolean isSingleDay = CouponDateUtils.isSameDay(CouponDateUtils.parseDate(start), CouponDateUtils.parseDate(end));
            int tIndex;
            // keep only the date part, cut at the 'T' or at the space before the time
            if (start != null) {
                // A 'T' at index 0 is not used and the space is tried instead; when neither is
                // found, tIndex is -1 and the string is kept whole.
                tIndex = start.indexOf('T') > 0 ? start.indexOf('T') :start.indexOf(' ');
                if (tIndex > 0) {
                    start = start.substring(0, tIndex);
                }
            }
            if (end != null) {
                tIndex = end.indexOf('T') > 0 ? end.indexOf('T') :end.indexOf(' ');
                if (tIndex > 0) {
                    end = end.substring(0, tIndex);
                }
            }

            // Strings that do not start with yyyy-MM-dd come back unchanged.
            start = convertToCurrentLocale(start);
            end = convertToCurrentLocale(end);

            if (isSingleDay) {
                holder.mValidity.setText(start);
            } else {
                // Multi-day permits show start, separator and end; single-day permits show only
                // the start.
                String dateSeparator = PermitFragment.this.getString(R.string.coupon_date_separator);
                holder.mValidity.setText(start + dateSeparator + end);
            }

            String rego = "";
            // Standard permits list every vehicle's registration, e.g. vehicles A, B and C give
            // "A, B, C"; other categories show the permit's single registration.
            if("Standard".equals(mList.get(position).getpermitCategory())){
                List<PermitVehicle> vehicleDetails = subscribedCoupon.getvehicleDetailsModel();
                for (int i = 0;i<vehicleDetails.size();i++) {
                    rego += (vehicleDetails.get(i).getRegistrationNumber());
                    if(i != vehicleDetails.size()-1){
                        rego += (", ");
                    }
                }
                holder.mStateAndRego.setText(rego);
            }else {
                holder.mStateAndRego.setText(subscribedCoupon.getRegistrationNumber());
            }
            // Posted so it runs after layout, when getLineCount reflects the wrapped text; the
            // label is given the same number of lines.
            holder.mStateAndRego.post(() -> holder.vehicleLabel.setLines(holder.mStateAndRego.getLineCount()));

            if (holder.mPermitCouncil != null && subscribedCoupon.getCouncilName() != null) {
                holder.mPermitCouncil.setText(subscribedCoupon.getCouncilName());
            }

            return convertView;
        }

        public void setData(List<SubscribedCoupon> list) {
            // Sorts the caller's list in place by parsed start date, ascending, before it is kept
            // and the view is refreshed.
            Collections.sort(list, (o1, o2) -> o1.getParsedStartDate().compareTo(o2.getParsedStartDate()));
            this.mList = list;
            notifyDataSetChanged();
        }

        /**
         * Reads the permit by position, shows a non-cancelable spinner, and sends the cancel
         * request; the success listener hides the spinner and reloads, the error handler hides it
         * and may toast.
         */
        private void cancelPermit(int position) {
            SubscribedCoupon subscribedCoupon;
            try {
                // Raises IndexOutOfBoundsException for -1 or a position past the end of the list.
                subscribedCoupon = (SubscribedCoupon) getItem(position);

            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Invalid position. There seems to be a minor discrepancy. Avoid crashing. Silently. ignore the click");
                return;
            }

            if(((BaseActivity)requireActivity()).isConnectedToNetwork()){
                PermitFragment.this.showBlockingProgress();

                SharedPreferences userDetailPref = PermitFragment.this.requireActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
                String sessionToken = userDetailPref.getString("sessionToken", "");
                DalroBexApi dalroBexApi = new DalroBexApi(sessionToken);

                GsonBuilder responseBuilder = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setPrettyPrinting();
                Gson autoParkGsonObject = responseBuilder.create();
                // The body serialises as {"PermitID": n} under the UPPER_CAMEL_CASE policy; the
                // permit and council ids also go to the API call.
                String payload = autoParkGsonObject.toJson(new CancelRequest(subscribedCoupon.getPermitID()));
                GsonRequest cancelRequest = dalroBexApi.cancelPermit(subscribedCoupon.getPermitID(), subscribedCoupon.getCouncilId(), payload, permitsCancelSuccessListener(), permitCancelErrorListener(this::handlePermitCancelError));
                // The tagged request is then sent through BaseActivity.sendRequest with new
                // success and error listeners and DEVICE_SESSION.
                cancelRequest.setTag(this.getClass().getName());

                ((BaseActivity) PermitFragment.this.requireActivity()).sendRequest(cancelRequest, permitsCancelSuccessListener(), permitCancelErrorListener(this::handlePermitCancelError), BaseActivity.DEVICE_SESSION);
            }else{
                Toast.makeText(PermitFragment.this.getActivity(), PermitFragment.this.getString(R.string.no_network_error_toast_message), Toast.LENGTH_LONG).show();
            }

        }

        private Response.Listener<JSONObject> permitsCancelSuccessListener() {
            return response -> {
                PermitFragment.this.hideBlockingProgress();
                // Hides the empty-state icon and body before reloading, as refreshData does when
                // online.
                PermitFragment.this.mEmptyIcon.setVisibility(View.INVISIBLE);
                PermitFragment.this.mEmptyBody.setVisibility(View.INVISIBLE);
                PermitFragment.this.fetchPermitsList();
            };
        }

        private void handlePermitCancelError(VolleyError error) {
            PermitFragment.this.hideBlockingProgress();
            // Errors without a network response, such as a timeout or lost connection, only hide
            // the spinner and show no message.
            if (error == null || error.networkResponse == null) {
                return;
            }

            // The default text embeds the support phone string; a "ScreenMessage" in a JSON error
            // body replaces it, and an unparsable body keeps the default.
            String msg = String.format(PermitFragment.this.getString(R.string.cancel_permit_error_toast_text), PermitFragment.this.getString(R.string.SupportPhoneDefault));

            try {
                if (error.networkResponse.data != null) {
                    JSONObject errorResponse = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    if (errorResponse.has("ScreenMessage")) {
                        msg = errorResponse.getString("ScreenMessage");
                    }
                }
            } catch (JSONException ignored) {
            }finally {
                // The toast is skipped once the fragment is detached.
                if(!isDetached()){
                    Toast.makeText(PermitFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            }


        }
    }

    /**
     * Parses the leading yyyy-MM-dd of the input and reformats it with displayDateFormat; on a
     * ParseException the input is returned as given.
     */
    private String convertToCurrentLocale(String start) {
        try {
            Date date = formatter.parse(start);
            start = displayDateFormat.format(date);
        } catch (ParseException e) {
            // keep date unformatted
        }
        return start;
    }

    /**
     * Adapts an IErrorHandler to Volley's ErrorListener through a method reference.
     */
    public Response.ErrorListener permitCancelErrorListener(IErrorHandler handler) {
        return handler::onError;
    }

    /**
     * Request body for cancelling a permit; Gson serialises its single field.
     */
    public static class CancelRequest {
        private int permitID;

        CancelRequest(int permitID) {
            this.permitID = permitID;
        }

        public int getPermitID() {
            return permitID;
        }

        public void setPermitID(int permitID) {
            this.permitID = permitID;
        }
    }

    private void setProgressVisibility(boolean showing) {
        // Records the state even when the host is gone, so onResume and onPrepareOptionsMenu can
        // apply it later.
        mProgress = showing;

        MainActivity activity = null;
        if (getActivity() != null) {
            activity = (MainActivity) getActivity();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.setProgressVisibility(mProgress);
        }
    }

    private void showBlockingProgress() {
        // A new dialog is built on every call. hideBlockingProgress dismisses the latest one.
        mBlockingProgress = new ProgressDialog(getActivity(), R.style.AlertProgressDialogTransparentTheme);
        // Not cancelable, so only hideBlockingProgress removes it when the cancel request
        // finishes.
        mBlockingProgress.setCancelable(false);
        mBlockingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mBlockingProgress.show();
    }

    private void hideBlockingProgress() {
        // Does nothing when no dialog was ever shown or the latest one is already gone.
        if (mBlockingProgress != null && mBlockingProgress.isShowing()) {
            mBlockingProgress.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Kept so toggleUIState can change the add item later, outside menu preparation.
        mMenu = menu;
        MenuItem add = mMenu.findItem(R.id.action_add);
        if (add != null) {
            add.setVisible(!mProgress);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            addActionPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addActionPressed() {
        // Opening the add screen requires a network connection; when offline, a toast is shown
        // instead.
        if(((BaseActivity)requireActivity()).isConnectedToNetwork()) {
            Intent addPermitIntent = new Intent(getActivity(), PermitAddActivity.class);
            startActivityForResult(addPermitIntent, PERMIT_ADD_REQUEST_CODE);
        }else {
            Toast.makeText(getActivity(), getString(R.string.no_network_error_toast_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Example: (true,false,false,"") shows progress, hides the list, blanks the empty text and
     * hides the add controls and menu item. With data loaded, (false,false,true,msg) shows the
     * list and the menu item.
     */
    private void toggleUIState(boolean showProgress, boolean enableButton, boolean isVisisbile, String message) {
        setProgressVisibility(showProgress);
        // The list shows only when there is no progress and no empty-state button.
        boolean showList = showProgress || enableButton;
        showList = !showList;
        // Returns early before the view exists, leaving only the progress state recorded.
        if(mListView != null) {
            mListView.setVisibility((showList) ? View.VISIBLE : View.GONE);
        }else{
            return;
        }

        if (mMenu != null) {
            MenuItem add = mMenu.findItem(R.id.action_add);
            if (add != null) {
                // While the list shows, the add item is always visible; otherwise it follows
                // isVisisbile.
                add.setVisible(showList ? true : isVisisbile);
            }
        }
        mEmptyView.setVisibility((showList) ? View.GONE : View.VISIBLE);
        if(!showList){
            mEmptyText.setText(message);
        }

        // The body text is hidden for the no-network message and shown for any other message when
        // the add controls are visible.
        if(isVisisbile){
            mEmptyIcon.setVisibility(View.VISIBLE);
            if(Objects.equals(message, getString(R.string.no_network_error_toast_message))){
                mEmptyBody.setVisibility(View.INVISIBLE);
            }else{
                mEmptyBody.setVisibility(View.VISIBLE) ;
            }
            mAddPermitHeading.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.VISIBLE);
        }else{
            // With the add controls hidden, the icon is turned on only for the no-network message;
            // otherwise it keeps its previous visibility.
            if(Objects.equals(message, getString(R.string.no_network_error_toast_message))){
                mEmptyIcon.setVisibility(View.VISIBLE);
            }
            mAddPermitHeading.setVisibility(View.GONE);
            mButton.setVisibility(View.GONE);
        }
        mAddPermitHeading.setEnabled(isVisisbile);
        // The listener stays attached after later calls; onClick opens the add screen for this
        // button.
        if(enableButton) {
            mButton.setOnClickListener(this);
        }
    }

    /**
     * Assigned in onCreateView; convertToCurrentLocale needs it set before any row is bound.
     */
    private DateFormat displayDateFormat;
}
