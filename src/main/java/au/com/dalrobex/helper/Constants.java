/*
 * Shared constants: SharedPreferences file names and keys, intent and broadcast names, query
 * parameter names for web views, header names, and network limits. Interface fields are implicitly
 * public, static and final, so other classes read them as Constants.X or by implementing the
 * interface.
 */
package au.com.dalrobex.helper;

import com.google.android.gms.maps.model.LatLng;

public interface Constants {
	/**
	 * FirebaseUtils and MessagingService open this preferences file to read the device id, the
	 * session token and the cached messaging token.
	 */
	String USER_PREFS = "userDetails";
	/**
	 * Holds the same string as TICKET_DETAILS, so both names resolve to one value.
	 */
	String TICKET_PREFS = "ticketDetails";
	String USER_ID_KEY = "userID";
	String MIN_SUPPORT_VERSION_KEY = "MinSupportAppVersion";
	String ANDROID_WEBVIEW_CUSTOM_AGENT_KEY = "AndroidWebviewCustomAgent";
	String APP_VERSION_KEY = "appVersion";
	String USERNAME = "username";
	String USER_SESSION_TOKEN_KEY = "userSessionToken";
	String SESSION_TOKEN_KEY = "sessionToken";
	String SESSION_TYPE_KEY = "sessionType";
	String PHONE_NUMBER_KEY = "phoneNumber";
	String SESSION_TOKEN_FETCHED_TS_KEY = "sessionTokenFetchedTimestamp";
	String APP_VERSION_FETCHED_TS_KEY =  "versionFetchedTs";
	/**
	 * A non-null value under this key lets FirebaseUtils send a new messaging token and lets
	 * MessagingService skip a token that has not changed.
	 */
	String DEVICE_UNIQUE_ID_KEY = "deviceUniqueId";
	String DEVICE_PASSWORD_KEY = "devicePassword";
	String DESTROY_SELF = "destroySelf";
	String HOME_AS_BACK = "homeAsBack";
	String TICKET_DETAILS = "ticketDetails";
	String PERMIT_DETAILS = "permitDetails";
	String SCHEDULED_ALARMS_KEY = "scheduledAlarms";
	String REMINDER_TAGS_KEY = "reminderTags";
	String ALLOW_NOMINATION_OF_VEHICLE_AUTO_PAYMENT = "AllowNominationOfAutoPaymentForVehicles";
	LatLng DUBLIN = new LatLng(53.34249258650134,-6.254251967773367);
	String USER_BALANCE_KEY = "balance";
	String DISPLAY_WHATS_NEW_DIALOG = "whats_new_5.1.0";

	String DISPLAY_T_AND_C_CHANGED_DIALOG = "show_t_and_c_9";

	String LATITUDE = "latitude";
	String LONGITUDE = "longitude";
	/**
	 * FirebaseUtils caches the messaging token under this key, and storing null removes it.
	 */
	String APP_FIREBASE_INSTANCE_ID = "fb_instance_token";
	float FONT_SCALE_LARGE = 1.5f;
	/**
	 * 180000 ms is 180 seconds, or three minutes.
	 */
	int NETWORK_REQUEST_TIMEOUT_IN_MILIS = 180000;
	int NETWORK_REQUEST_MAX_RETRY_COUNT = 0;


	String DALROBEX_DIRECTORY = "DalroBexInvoices";
	String AWAITING_VERIFICATION = "awaiting_verification";
	/**
	 * The broadcast action and its three extras share one dotted prefix.
	 */
	String BCAST_ACTION_SHOWNOTIFICATION = "au.com.dalrobex.NOTIFY";
	String BCAST_EXTRA_TITLE = "au.com.dalrobex.title";
	String BCAST_EXTRA_TYPE = "au.com.dalrobex.type";
	String BCAST_EXTRA_MESSAGE = "au.com.dalrobex.message";
	String PARKING_REMINDER_NOTIFICATION_CHANNEL = "Parking Reminder";
	String APP_WEBVIEW_APP_VERSION_PARAMETER = "awvav";
	String APP_WEBVIEW_SIGNUP_DEVICE_ID_PARAMETER = "asdi";
	String APP_WEBVIEW_SIGNUP_DEVICE_PASSWORD_PARAMETER = "asdp";
	String APP_WEBVIEW_SIGNUP_PLATFORM_ID_PARAMETER = "aspi";
	String APP_WEBVIEW_PHONE_PARAMETER = "awvp";
	String APP_WEBVIEW_MASKED_EMAIL_KEY = "masked_email_key";
	String APP_WEBVIEW_MASKED_EMAIL_PARAMETER = "awvme";
	String APP_WEBVIEW_HIDE_SHARE_APP_OPTION_KEY = "hsao";
	String ANDROID_AUTO_PARKING_INITIALISATION_TYPE = "Android_Auto";
	int RESULT_CODE_EXISTING_USER = 12;
	String PREF_KEY_CLIENT_LOCATION = "client_location";
	String PREF_KEY_ONBOARDING = "onboarding";
	String KEY_DEVICE_REGISTERED = "deviceRegistered";
	String TIME_OF_DAY = "time_of_day";
	String DAY_OF_WEEK = "dayofweek";

	String PAYZONE_HEADER_APPLICATION_KEY = "Pz-ApplicationKey";
	String PAYZONE_HEADER_APPLICATION_AUTHORIZATION = "Pz-Authorisation";
	String PAYZONE_HEADER_APPLICATION_VERSION = "Pz-ApplicationVersion";
	String PAYZONE_HEADER_APPLICATION_PLATFORM = "Pz-ApplicationPlatform";
	String PAYZONE_HEADER_APPLICATION_NAME = "Pz-ApplicationName";
	String PAYZONE_HEADER_GOOGLE_CAPTCHA = "Pz-GoogleCaptcha";


}
