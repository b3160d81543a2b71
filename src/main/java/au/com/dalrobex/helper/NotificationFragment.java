/*
 * Shows an alert banner whose title, message and type travel in the fragment's arguments bundle,
 * which newInstance fills. onCreateView only inflates the layout. onActivityCreated then reads the
 * arguments back, fills the two text views and picks the background colour and icon from the type.
 * So the arguments must be set before the fragment is attached, and the keys used here must stay
 * in step with the ones newInstance writes.
 */
package au.com.dalrobex.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.dalrobex.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationFragment extends Fragment {

    private String alertMessage;
    private String alertTitle;

    /**
     * Holds one of the TYPE_ constants. Any other value matches no case in the switch below, so
     * the layout keeps its own colours and icon.
     */
    private int alertType;

    /**
     * Warning type notification
     */
    public static final int TYPE_WARNING = 3;

    /**
     * Fail notification
     */
    public static final int TYPE_FAIL = 1;

    /**
     * Success notification
     */
    public static final int TYPE_SUCCESS = 0;

    /**
     * Android recreates fragments through this public no-argument constructor, which is why the
     * alert data is carried in the arguments bundle and not in constructor parameters.
     */
    public NotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.template_alert, container, false);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment created without arguments gets null from getArguments and throws here, so
        // instances should come from newInstance.
        this.alertTitle = getArguments().getString("au.com.dalrobex.title");
        this.alertMessage = getArguments().getString("au.com.dalrobex.message");
        // If no type was stored, the alert falls back to the success style.
        alertType = getArguments().getInt("au.com.dalrobex.type", TYPE_SUCCESS);


        // getView returns the view inflated in onCreateView, so every lookup below searches the
        // alert layout.
        View parentView = getView();
        View alertWrapper = parentView.findViewById(R.id.llAlertWrapper);
        TextView alertContent = (TextView) parentView.findViewById(R.id.tvAlertTitle);
        TextView alertText = (TextView) parentView.findViewById(R.id.tvAlertMessage);
        ImageView imgAlert = (ImageView) parentView.findViewById(R.id.ivAlertIcon);

        alertContent.setText(alertTitle);
        alertText.setText(alertMessage);

        // For example, type 1 gives a red background, the error icon and white text; 3 gives the
        // redbutton colour with the success icon; 0 gives greenbutton; 2 changes nothing.
        switch (alertType) {
            case TYPE_FAIL:
                alertWrapper.setBackgroundColor(getResources().getColor(R.color.red));
                imgAlert.setImageResource(R.drawable.erroricon);
                alertText.setTextColor(getResources().getColor(R.color.white));
                alertContent.setTextColor(getResources().getColor(R.color.white));
                getActivity().findViewById(R.id.llAlertWrapper).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case TYPE_WARNING:
                alertWrapper.setBackgroundColor(getResources().getColor(R.color.redbutton));
                imgAlert.setImageResource(R.drawable.successicon);
                break;
            case TYPE_SUCCESS:
                alertWrapper.setBackgroundColor(getResources().getColor(R.color.greenbutton));
                imgAlert.setImageResource(R.drawable.successicon);
        }
    }

    /**
     * Storing the values as arguments lets them survive recreation, and onActivityCreated reads
     * them back under the same keys.
     */
    public static NotificationFragment newInstance(String title, String message, int type) {

        NotificationFragment fragment = new NotificationFragment();

        Bundle arguments = new Bundle();
        arguments.putString("au.com.dalrobex.title", title);
        arguments.putString("au.com.dalrobex.message", message);
        arguments.putInt("au.com.dalrobex.type", type);

        fragment.setArguments(arguments);

        return fragment;

    }

    //Listener to listen to user interaction with notification fragment

    public interface NotificationListener {
        public void onNotificationClicked(NotificationFragment frgmt);
    }

}
