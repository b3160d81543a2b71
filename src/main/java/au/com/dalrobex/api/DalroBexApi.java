/*
 * Builds Volley requests for a parking service's REST API. Each public method composes a URL under
 * the /V2 endpoint, or under the unversioned base for parking-locator calls, along with an
 * optional JSON or string body and a header map, and returns the request unsent for the caller to
 * queue. The header maps come from two helpers that both read the constructor's token:
 * getHeaders/addHeaders identify the app and send the token as a captcha header, while
 * getAuthHeaders sends it as the session authorisation header. The IDM calls instead put a
 * caller-supplied token in an Authorization header. Results reach the supplied listeners as JSON,
 * NetworkResponse, bytes or typed models.
 */
package au.com.dalrobex.api;

import android.net.Uri;
import android.text.TextUtils;

import au.com.dalrobex.helper.Utils;
import au.com.dalrobex.models.Device;
import au.com.dalrobex.models.ParkingLocatorFilter;
import au.com.dalrobex.models.PaymentMeans;
import au.com.dalrobex.models.PermitVehicle;
import au.com.dalrobex.models.Setting;
import au.com.dalrobex.models.Ticket;
import au.com.dalrobex.models.TicketCost;
import au.com.dalrobex.models.User;
import au.com.dalrobex.models.idm.ATUser;

import com.android.volley.NetworkResponse;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class DalroBexApi.
 */
public class DalroBexApi {
	
	/** The end url. */
	private String endURL;
	
	/** The end point base. */
	private static final String URL_ENDPOINT_BASE = System.getProperty("dalrobex.api.base", "https://api.parking.example");
	
	/** The end point. */
	public static final String URL_ENDPOINT = URL_ENDPOINT_BASE + "/V2";
	/**
	 * Static cache for getVersionName, shared by every instance. The value -1 means not yet
	 * computed, and any positive value is returned directly on later calls.
	 */
	private static int versionNameInt = -1;
	
	/** The session token. */
	private String sessionToken;

	/**
	 * Headers for calls made inside a session, with the constructor token sent in
	 * Pz-Authorisation. After the no-argument constructor, sessionToken is null, and HashMap
	 * stores that null as the header value.
	 */
	private Map<String, String> getAuthHeaders(){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Pz-Authorisation", sessionToken);
		headers.put("Pz-ApplicationPlatform", "android");
		headers.put("Pz-ApplicationVersion", "" + getVersionName());
		return headers;
	}

	/**
	 * Mutates and returns the caller's map, so callers may ignore the return value, as
	 * getExistingATUserDetails does. Any existing Authorization entry is replaced.
	 */
	private Map<String, String> addIdmAuthHeaders(String authorisationToken, Map<String, String> headers){
		headers.put("Authorization", authorisationToken);
		return headers;
	}

	/**
	 * Same as the two-argument form, but it starts from an empty map, so the result carries
	 * Authorization only, with no application identity headers.
	 */
	private Map<String, String> addIdmAuthHeaders(String authorisationToken){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", authorisationToken);
		return headers;
	}

	/**
	 * Headers for pre-session calls such as ping, login and session creation. Unlike
	 * getAuthHeaders, this sends the constructor token as Pz-GoogleCaptcha and adds the
	 * application name and key.
	 */
	private Map<String, String> getHeaders(){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Pz-ApplicationName", "parkingtag");
		headers.put("Pz-ApplicationKey", "YOUR_APPLICATION_KEY");		
		headers.put("Pz-ApplicationPlatform", "android");
		headers.put("Pz-ApplicationVersion", "" + getVersionName());
		headers.put("Pz-GoogleCaptcha", sessionToken);
		return headers;
	}

	/**
	 * Adds the application identity headers to an existing map in place. A null map yields a fresh
	 * getHeaders() map, which also carries the captcha header. A non-null map never receives that
	 * header, so the IDM calls send the Authorization token as their only credential.
	 */
	private Map<String, String> addHeaders(Map<String, String> headers){
		if (headers == null)
			return getHeaders();
		headers.put("Pz-ApplicationName", "parkingtag");
		headers.put("Pz-ApplicationKey", "YOUR_APPLICATION_KEY");
		headers.put("Pz-ApplicationPlatform", "android");
		headers.put("Pz-ApplicationVersion", "" + getVersionName());
		return headers;
	}
	/**
	 * Instantiates a new pay stay api.
	 *
	 * @param sessionToken the session token
	 */
	public DalroBexApi(String sessionToken) {
		super();
		// Both header builders read this one token. An instance therefore serves pre-session calls
		// (token as captcha) or session calls (token as authorisation), depending on which token
		// it was built with.
		this.sessionToken = sessionToken;
	}
	
	/**
	 * Instantiates a new pay stay api.
	 */
	public DalroBexApi() {
	}
	
	/**
	 * Ping.
	 *
	 * @param listener the listener
	 * @param errorListener the error listener
	 * @return the json object request
	 */
	public JsonObjectRequest ping(Listener<JSONObject> listener, ErrorListener errorListener){
		// endURL is instance state that every builder overwrites. The request receives the
		// immutable String reference at construction, so a later builder reassigning the field
		// does not change requests already created.
		endURL = URL_ENDPOINT + "/Core/Ping";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getHeaders(), listener, errorListener);
	}
	
	/**
	 * Opens a session by exchanging an external access token. The body differs from
	 * createAnonSession only in the provider value 1 and the AccessToken field. The listener
	 * receives Volley's raw NetworkResponse rather than a parsed body.
	 */
	public NetworkResponseRequest createSession(String accessToken, Listener<NetworkResponse> listener, ErrorListener errorListener) {
		endURL = URL_ENDPOINT + "/Core/Sessions";
		JSONObject json = new JSONObject();
		try {
			json.put("AuthenticationProvider", 1);
			json.put("AccessToken", accessToken);
		} catch (JSONException e) {
		}
		return new NetworkResponseRequest(Method.POST, endURL, json, getHeaders(), listener, errorListener);
	}

	/**
	 * The token goes in the URL path, and both listeners are no-ops, so neither success nor
	 * failure is reported back. The caller only needs to queue the returned request.
	 */
	public NetworkResponseRequest deleteUserSession(String userSessionToken) {
		endURL = URL_ENDPOINT + "/Core/Sessions/" + userSessionToken;
		return new NetworkResponseRequest(Method.DELETE, endURL, null, getAuthHeaders(), response->{}, error->{});
	}
	
	/**
	 * Creates the anon session.
	 *
	 * @param listener the listener
	 * @param errorListener the error listener
	 * @return the json object request
	 */
	NetworkResponseRequest createAnonSession(Listener<NetworkResponse> listener, ErrorListener errorListener){
		// Anonymous sessions post only AuthenticationProvider 0 with the application headers and
		// no access token.
		endURL = URL_ENDPOINT + "/Core/Sessions";
		// new JSONObject() cannot throw, so json is non-null by the time the request is built,
		// even though it starts as null.
		JSONObject json = null;
		try {
		    json = new JSONObject();		  
		    json.put("AuthenticationProvider", 0);
		} 
		catch(JSONException e) {
		}
		return new NetworkResponseRequest(Method.POST, endURL, json, getHeaders(), listener, errorListener);
	}
	
	/**
	 * User login.
	 *
	 * @param userName the user name
	 * @param password the password
	 * @param listener the listener
	 * @param errorListener the error listener
	 * @return the json object request
	 */
	public JsonObjectRequest userLogin(String userName, String password, Listener<JSONObject> listener, ErrorListener errorListener){
		
		try {
			// Credentials travel in the query string of a GET, each URL-encoded as UTF-8, so a
			// space becomes + and @ becomes %40. UTF-8 is a charset every Java runtime must
			// support, so the RuntimeException wrap only satisfies the checked exception.
			endURL = URL_ENDPOINT + "/Core/Users?UserName=" + URLEncoder.encode(userName, "UTF-8") + "&Password=" + URLEncoder.encode(password, "utf-8") + "&PlatformId=android";
			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return new PTJsonObjectReqest(Method.GET, endURL, null, getHeaders(), listener, errorListener);
	}
	
	
	/**
	 * Mirrors userLogin for device credentials. The password is URL-encoded, but uniqueDeviceId is
	 * concatenated as given, so callers must pass a value that is already URL-safe. The method is
	 * package-private and reachable only from this package.
	 */
	JsonObjectRequest deviceLogin(String uniqueDeviceId, String loginPassword, Listener<JSONObject> listener, ErrorListener errorListener){
		
		try {
			endURL = URL_ENDPOINT + "/Core/Devices?DeviceUniqueId=" + uniqueDeviceId + "&DevicePassword=" + URLEncoder.encode(loginPassword, "utf-8") + "&PlatformId=android";
			
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return new PTJsonObjectReqest(Method.GET, endURL, null, getHeaders(), listener, errorListener);
	}
	
	
	/**
	 * Sign up.
	 *
	 * @param requestObject the request object
	 * @param listener the listener
	 * @param errorListener the error listener
	 * @return the json object request
	 */
	public JsonObjectRequest signUp(JSONObject requestObject, Listener<JSONObject> listener, ErrorListener errorListener){
		
		// requestObject is posted unchanged. CreateUserRequestObject is the builder in this class
		// that produces a user body of this kind.
		endURL = URL_ENDPOINT + "/ParkingTag/SignUp";

		return new PTJsonObjectReqest(Method.POST, endURL, requestObject, getHeaders(), listener, errorListener);
	}
	
	/**
	 * Unlike most builders here, this declares JSONException instead of swallowing it. The text
	 * goes in a single Description field and is sent with session headers.
	 */
	public JsonObjectRequest updateAccountHistory(String update, Listener<JSONObject> listener, ErrorListener errorListener) throws JSONException{
		endURL = URL_ENDPOINT + "/ParkingTag/AccountHistory";
		JSONObject historyUpdateRequest = new JSONObject();
		historyUpdateRequest.put("Description", update);
		return new PTJsonObjectReqest(Method.PUT, endURL, historyUpdateRequest, getAuthHeaders(), listener, errorListener);
	}
	
	/**
	 * Assembles a sign-up body. Email and mobile number are each wrapped in a one-element array,
	 * the two address lines become a two-element array in order, and RoleName is fixed to
	 * Customer. Any exception while filling is swallowed, so the returned object may lack every
	 * key after the failing put.
	 */
	public JSONObject CreateUserRequestObject(String userName, String email, String firstname,String lastname, String password, String mobileNumber,String addressLine1, String addressLine2, String suburb, String postCode, int yob){
		JSONObject userJson = new JSONObject();
		try {				
			// JSONObject.put with a null value removes the key, so a null name, password, town or
			// postcode is left out of the body rather than sent as JSON null.
			userJson.put("UserName", userName);		
			userJson.put("FirstName", firstname);
			userJson.put("LastName", lastname);
			userJson.put("Password", password);
			JSONArray emailArray = new JSONArray().put(email);
			userJson.put("Emails", emailArray); 
			JSONArray mobile = new JSONArray().put(mobileNumber);
			userJson.put("MobilePhones", mobile);
			userJson.put("RoleName", "Customer");


			JSONArray addressLines = new JSONArray().put(addressLine1).put(addressLine2);									
			userJson.put("AddressLines", addressLines);			
			userJson.put("Town", suburb);
			userJson.put("PostCode", postCode);	
			userJson.put("YearOfBirth", yob);
					

		} catch (Exception e) {

		}
		return userJson;
	}
	
	/**
	 * Delegates to the eleven-argument builder and then adds CRMID. Because the base object is
	 * complete first, a failure while adding CRMID leaves the other fields intact.
	 */
	public JSONObject CreateUserRequestObject(String userName, String email, String firstname,String lastname, String password, String mobileNumber,String addressLine1, String addressLine2, String suburb, String postCode, int yob, String crmId){
		JSONObject userJson = CreateUserRequestObject(userName, email, firstname, lastname, password, mobileNumber, addressLine1, addressLine2, suburb, postCode, yob);
		try {				
			userJson.put("CRMID", crmId);					
		} catch (JSONException e) {
		}
		return userJson;
	}
	
	/**
	 * Adds the payment means.
	 *
	 * @param paymentMeans the payment means
	 * @param userId the user id
	 * @param card the card
	 * @param listener the listener
	 * @param errorListener the error listener
	 * @return the json object request
	 */
	public	JsonObjectRequest addPaymentMeans(PaymentMeans paymentMeans, int userId, PTCard card, Listener<JSONObject> listener, ErrorListener errorListener){
		// The user id travels as the GenesisUserId query parameter, while the card details go in
		// the request body.
		endURL = URL_ENDPOINT + "/ParkingTag/Accounts?GenesisUserId=" + userId;
		
		JSONObject userRequest = new JSONObject();
		JSONObject userPaymentMeansRequest = new JSONObject();			

		try {	
			// Years below 2000 get a "20" prefix and four-digit years are used as they are, and
			// the day is always 28. For example, year 27 and month 5 give "2027-5-28", and year
			// 2031 and month 11 give "2031-11-28". The month is not zero-padded.
			userPaymentMeansRequest.put("ExpiryDate", (card.getExpYear() >= 2000 ? card.getExpYear() : ("20"+card.getExpYear()))  + "-" + card.getExpMonth() + "-28");	
			userPaymentMeansRequest.put("PaymentProviderId", "1");
			userPaymentMeansRequest.put("CardHolderName", card.getName());
			// TopUp and MinBalance are sent only when a PaymentMeans is supplied; with null, only
			// card fields are added.
			if(paymentMeans != null){
				userPaymentMeansRequest.put("TopUp", paymentMeans.getTopUp());
				userPaymentMeansRequest.put("MinBalance", paymentMeans.getMinBalance());
			}			
			// A non-empty CardNumber2 selects the stored-card branch, which sends CardNumber2, its
			// type and a masked number, and never the raw number or CVV. Otherwise the raw number,
			// internal card type and CVC are sent. TextUtils.isEmpty treats null and "" alike.
			if(!TextUtils.isEmpty(card.getCardNumber2())){
				userPaymentMeansRequest.put("CardNumber2", card.getCardNumber2());
				userPaymentMeansRequest.put("CardType", card.getCardNumber2Type());
				userPaymentMeansRequest.put("MaskedCardNumber", card.getMaskedCardNumber());
			}else{
				userPaymentMeansRequest.put("CardType", card.getTypeInternal());
				userPaymentMeansRequest.put("CardNumber", card.getNumber());	
				userPaymentMeansRequest.put("CVV2", card.getCVC());								
			}	
			userRequest.put("UserPaymentMeansRequest", userPaymentMeansRequest);	
		} catch (JSONException e) {
		}

		// The body posted is userPaymentMeansRequest itself, so the card fields sit at the top
		// level of the JSON.
		return new PTJsonObjectReqest(Method.POST, endURL,userPaymentMeansRequest, getAuthHeaders(), listener, errorListener);
	}

	//---------- Get Payment Means -----------

	public GsonRequest<PaymentMeans> getPaymentMeans(int userId, Listener<PaymentMeans> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/Core/Users/" + userId + "/PaymentMeans";
		// The listener receives a PaymentMeans typed by the class token passed here, and the call
		// uses session headers.
		return new GsonRequest<PaymentMeans>(Method.GET, endURL, getAuthHeaders(), PaymentMeans.class, listener, errorListener);

	}

	//------ Update Payment Means ------------

	public JsonObjectRequest updatePaymentMeans(PTCard card, int userId, int accountId, Listener<JSONObject> listener, ErrorListener errorListener){
		// Applies the same card rules as addPaymentMeans, including the expiry format and the
		// CardNumber2 branch, but PUTs to the user's PaymentMeans resource. It adds the account id
		// and leaves out TopUp and MinBalance.
		endURL = URL_ENDPOINT + "/Core/Users/" + userId + "/PaymentMeans";
		
		JSONObject userPaymentMeansRequest = new JSONObject();

		try {
			userPaymentMeansRequest.put("Account", accountId);
			userPaymentMeansRequest.put("ExpiryDate", (card.getExpYear() >= 2000 ? card.getExpYear() : ("20"+card.getExpYear()))  + "-" + card.getExpMonth() + "-28");
			userPaymentMeansRequest.put("PaymentProviderId", "1");
			userPaymentMeansRequest.put("CardHolderName", card.getName());
			if(!TextUtils.isEmpty(card.getCardNumber2())){
				userPaymentMeansRequest.put("CardNumber2", card.getCardNumber2());
				userPaymentMeansRequest.put("CardType", card.getCardNumber2Type());
				userPaymentMeansRequest.put("MaskedCardNumber", card.getMaskedCardNumber());
			}else{
				userPaymentMeansRequest.put("CardType", card.getTypeInternal());
				userPaymentMeansRequest.put("CardNumber", card.getNumber());
				userPaymentMeansRequest.put("CVV2", card.getCVC());
			}
		} catch (JSONException e) {	
			e.printStackTrace();
		}

		return new PTJsonObjectReqest(Method.PUT, endURL,userPaymentMeansRequest, getAuthHeaders(), listener, errorListener);
	}
	
	/**
	 * Sends every field of an existing PaymentMeans, including TopUp and MinBalance, with the
	 * expiry passed through as stored rather than reformatted. It always sends the raw number and
	 * CVV fields, with no CardNumber2 branch.
	 */
	public JsonObjectRequest updatePaymentMeans(PaymentMeans paymentMeans, int userId, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/Core/Users/" + userId + "/PaymentMeans";
		
		JSONObject userPaymentMeansRequest = new JSONObject();

		try {
			userPaymentMeansRequest.put("Account", paymentMeans.getAccount());
			userPaymentMeansRequest.put("CardHolderName", paymentMeans.getCardHolderName());
			userPaymentMeansRequest.put("CVV2", paymentMeans.getCardCVV());
			userPaymentMeansRequest.put("ExpiryDate", paymentMeans.getCardExpiry());
			userPaymentMeansRequest.put("PaymentProviderId", "1");
			userPaymentMeansRequest.put("CardNumber", paymentMeans.getCardNumber());
			userPaymentMeansRequest.put("CardType", paymentMeans.getCardType());
			userPaymentMeansRequest.put("TopUp", paymentMeans.getTopUp());
			userPaymentMeansRequest.put("MinBalance", paymentMeans.getMinBalance());
		} catch (JSONException e) {	
			e.printStackTrace();
		}

		return new PTJsonObjectReqest(Method.PUT, endURL,userPaymentMeansRequest, getAuthHeaders(), listener, errorListener);
	}

	//---------- get User details ---------------

	public GsonRequest<User> getUser(int genesisUserId, Listener<User> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/Core/Users/" + genesisUserId;
		return new GsonRequest<User>(Method.GET, endURL, getAuthHeaders(), User.class, listener, errorListener);
	}

	// ----------- Update User Details ------------

	public JsonObjectRequest updateUser(String email, String firstName, String lastName, int userId, Listener<JSONObject> listener, ErrorListener errorListener){
		// The email is sent in the UserName field, and the body has no separate email key. Only
		// these three fields are put, each removed from the body if null.
		endURL = URL_ENDPOINT + "/Core/Users/" + userId;

		JSONObject userRequest = new JSONObject();		
		try {				
			userRequest.put("UserName", email);					
			userRequest.put("FirstName", firstName);	
			userRequest.put("LastName", lastName);	
		} catch (JSONException e) {

		}

		return new PTJsonObjectReqest(Method.PUT, endURL, userRequest, getAuthHeaders(), listener, errorListener);
	}

	// ---------- Update Parking Tag Account details ----------

	public JsonObjectRequest updateParkingTagAccount(String email, String firstName, String lastName, int accountId, Listener<JSONObject> listener, ErrorListener errorListener){
		// Same body as updateUser, but addressed to the ParkingTag account id rather than the core
		// user id.
		endURL = URL_ENDPOINT + "/ParkingTag/Accounts/" + accountId;

		JSONObject userRequest = new JSONObject();		
		try {				
			userRequest.put("UserName", email);					
			userRequest.put("FirstName", firstName);	
			userRequest.put("LastName", lastName);	
		} catch (JSONException e) {

		}

		return new PTJsonObjectReqest(Method.PUT, endURL, userRequest, getAuthHeaders(), listener, errorListener);
	}

	// ------------: Update User Password ----------

	public JsonObjectRequest updateUserPassword(String oldPassword, String newPassword, int userId, Listener<JSONObject> listener, ErrorListener errorListener){
		// Shares the user resource URL with updateUser, so only the body (OldPassword plus
		// Password) tells the two updates apart.
		endURL = URL_ENDPOINT + "/Core/Users/" + userId;

		JSONObject userRequest = new JSONObject();		
		try {				
			userRequest.put("OldPassword", oldPassword);					
			userRequest.put("Password", newPassword);				
		} catch (JSONException e) {

		}

		return new PTJsonObjectReqest(Method.PUT, endURL, userRequest, getAuthHeaders(), listener, errorListener);
	}

	//  ---------- Update Device UDID ---------

	public JsonObjectRequest postDeviceUDID(String phoneNumber, String deviceId, String password, Listener<JSONObject> listener, ErrorListener errorListener){

		// Registers a device using the application headers rather than session headers. The
		// password argument is sent as SMSAuthToken, and the platform is fixed to android.
		endURL = URL_ENDPOINT + "/Core/Devices/";

		JSONObject payload = new JSONObject();
		try {
			payload.put("PhoneNumber", phoneNumber);
			payload.put("DeviceUniqueId", deviceId);
			payload.put("PlatformId", "android");
			payload.put("SMSAuthToken", password);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PTJsonObjectReqest(Method.POST, endURL, payload, getHeaders(), listener, errorListener);
	}

	// ---------- Verify Device UDID ------------

	public GsonRequest<Device> verifyDeviceCode(String code, String deviceId, String phoneNumber, Listener<Device> listener, ErrorListener errorListener){

		// The path segment is fixed at 0; the device is identified by DeviceUniqueId and
		// PhoneNumber in the body. The listener receives a Device typed by the class token.
		endURL = URL_ENDPOINT + "/Core/Devices/0";

		JSONObject payload = new JSONObject();
		try {
			payload.put("VerificationCode", code);
			payload.put("DeviceUniqueId", deviceId);
			payload.put("PlatformId", "android");
			payload.put("PhoneNumber", phoneNumber);

		} catch (Exception e) {
		}
		return new GsonRequest<Device>(Method.PUT, endURL, payload, getAuthHeaders(), Device.class, listener, errorListener);
	}

	//------------ Update Device App Instance ID ----------

	public JsonObjectRequest updateDeviceAppInstanceId(String deviceUniqueId, String deviceAppInstanceId, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/Core/Devices";

		// The request uses this Uri rather than endURL, and Uri.Builder percent-encodes each query
		// value.
		Uri requestUri = Uri.parse(URL_ENDPOINT + "/Core/Devices").buildUpon()
				.appendQueryParameter("deviceUniqueId", deviceUniqueId)
				.appendQueryParameter("platform", "android")
				.build();

		try {
			JSONObject p1 = new JSONObject();
			p1.put("DeviceAppInstanceId", deviceAppInstanceId);
			return new PTJsonObjectReqest(Method.PUT, requestUri.toString(), p1, getAuthHeaders(), listener, errorListener);
		} catch (JSONException e) {
		}
		// Reached only if building the body throws. The method then returns null, so callers must
		// check the result before queuing it.
		return null;
	}

	// --------- Get All Motorist -----------------

	public JsonObjectRequest getAllMotorists(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Motorists/";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// -------- Create Motorist -------

	public JsonObjectRequest addMotorist(String label, String phoneNumber, int smsReminderOption, int drivingReminderOption, Listener<JSONObject> listener, ErrorListener errorListener){

		endURL = URL_ENDPOINT + "/ParkingTag/Motorists";

		JSONObject payload = new JSONObject();
		try {
			payload.put("Label", label);
			payload.put("PhoneNumber", phoneNumber);
			// The reminder options are sent as the integer codes the caller gives, with no
			// validation here.
			payload.put("SmsReminderOption", smsReminderOption);
			payload.put("DrivingReminderOption", drivingReminderOption);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(payload.toString());
		return new PTJsonObjectReqest(Method.POST, endURL, payload, getAuthHeaders() , listener, errorListener);

	}

	//------ Update Motorist --------------

	public JsonObjectRequest updateMotorist(String label, String phoneNumber, int primaryVehicleId, int smsReminderOption, int drivingReminderOption, int motoristId, Listener<JSONObject> listener, ErrorListener errorListener){

		endURL = URL_ENDPOINT + "/ParkingTag/Motorists/" + motoristId;
		System.out.println(motoristId);
		JSONObject payload = new JSONObject();
		try {
			// Each field is added only when set: null or empty strings and zero ints are left out,
			// so the PUT carries only the changes and a value of 0 can never be sent through this
			// method. For example, label "Work" with every other argument empty or 0 produces
			// {"Label":"Work"}.
			if (label != null && !label.isEmpty()) {
				payload.put("Label", label);
			}
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				payload.put("PhoneNumber", phoneNumber);
			}
			if( drivingReminderOption != 0){
			payload.put("DrivingReminderOption", drivingReminderOption);
			}
			if( smsReminderOption != 0){
				payload.put("SmsReminderOption", smsReminderOption);
			}
			if(primaryVehicleId != 0){
				payload.put("PrimaryVehicleId", primaryVehicleId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println(payload.toString());
		return new PTJsonObjectReqest(Method.PUT, endURL, payload, getAuthHeaders(), listener, errorListener);

	}

	// ----------- Delete Motorist ---------------

	public JsonObjectRequest deleteMotorist(int motoristId, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Motorists/" + motoristId;
		return new PTJsonObjectReqest(Method.DELETE, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// -----------: Get Motorist By Phone Number

	public JsonObjectRequest getMotoristByPhone(String phoneNumber, Listener<JSONObject> listener, ErrorListener errorListener){
		// Uri.encode escapes the phone number, so a leading + is sent as %2B rather than being
		// read as a space.
		endURL = URL_ENDPOINT + "/ParkingTag/Motorists?PhoneNumber=" + Uri.encode(phoneNumber);
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ----------- Get Settings ------------

	public JsonObjectRequest getSettings(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Settings/";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	public JsonObjectRequest getPxPayConfig(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Settings/GetPxPaySetUp" + "?platform=android";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ----------- Get all Parking Authorities ---

	public JsonObjectRequest getAllParkingAuthorities(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/ParkingAuthorities/";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ------------ Get Zone ----------

	public JsonObjectRequest getZone(String parkingZoneName, int selectedVehicleId, Listener<JSONObject> listener, ErrorListener errorListener){
		// The zone name is placed in the path as given, and version=1 is fixed. The vehicle id is
		// concatenated as a decimal int.
		endURL = URL_ENDPOINT + "/ParkingTag/Zones/VerifyZone/"+ parkingZoneName+"?vehicleId=" + selectedVehicleId+"&version=1";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ----------: Get Close Zones ----------

	public JsonObjectRequest getCloseZones(double latitude, double longitude, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Zones?latitude="+ latitude+"&longitude="+longitude + "&maxDistance=" + 0;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ---------- Get Valid Parking Tickets -------

	public JsonObjectRequest getValidParkingTickets(boolean includeATSuburbs, Listener<JSONObject> listener, ErrorListener errorListener){
		// includeATSuburbs becomes the literal text true or false in withSuburbs, while the other
		// two flags are always true.
		endURL = URL_ENDPOINT + "/ParkingTag/Tickets?withMotoristDetails=true" + "&withSuburbs=" + includeATSuburbs+"&includeUnStoppableTickets=true";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ---------: Validate promotion ----------

	public JsonObjectRequest validatePromotion(String promotionToken, int parkingZoneId, ArrayList<String> promotionTokens, int durationInMinutes, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Promotions/ValidatePromotion";

		// make a copy of pre - existing promotion tokens
		String[] promotionTokensArray = promotionTokens.toArray(new String[promotionTokens.size()+1]);
		promotionTokensArray[promotionTokens.size()] = promotionToken;

		JSONObject payload = new JSONObject();
		try{
			payload.put("duration",durationInMinutes);
			payload.put("zoneId", parkingZoneId);
			payload.put("promotionTokenList", new JSONArray(promotionTokensArray));
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return new PTJsonObjectReqest(Method.POST, endURL, payload, getAuthHeaders(), listener, errorListener);
	}

	// ---------: Create Ticket -------------

	public GsonRequest<Ticket> createTicket(String duration, String zoneName, int vehicleId, boolean reminderNotified, boolean drivingReminderNotified, boolean SMSReminderNotified, String ticketPurchaseTime, ArrayList<String> promotionTokens, boolean preventDoubleParking, boolean auto, Listener<Ticket> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Tickets";

		JSONObject payload = new JSONObject();
		try{
			// Integer.parseInt turns "30" into 30 but throws NumberFormatException for text such
			// as "30m". That exception is not a JSONException, so it escapes this method.
			payload.put("Duration", Integer.parseInt(duration));
			payload.put("ZoneName", zoneName);
			payload.put("SmsReminder", SMSReminderNotified);
			payload.put("DrivingReminder", drivingReminderNotified);
			payload.put("Reminder", reminderNotified);
			payload.put("VehicleId", vehicleId);

			// TicketStartTime is sent only when non-null, PromotionTokenList only when non-empty,
			// and InitialisationType only for auto. IgnoreRecentTickets is always sent and carries
			// preventDoubleParking.
			if(ticketPurchaseTime != null){
				payload.put("TicketStartTime", ticketPurchaseTime);
			}
			if(promotionTokens != null && promotionTokens.size() > 0 ){
				payload.put("PromotionTokenList", new JSONArray(promotionTokens));
			}
			payload.put("IgnoreRecentTickets", preventDoubleParking);
			if(auto) {
				payload.put("InitialisationType", "Android_Auto");
			}
		}catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		return new GsonRequest<Ticket>(Method.POST, endURL, payload, getAuthHeaders(), Ticket.class, listener, errorListener);
	}

	public GsonRequest<TicketCost> getTicketCost(String phoneNumber, String zoneName, String vehiclePlate, String vehicleState, String ticketStartTime, long duration, Listener<TicketCost> listener, ErrorListener errorListener) {
		// Only the phone number is escaped here, with Uri.encode. Zone, plate and state are
		// concatenated as given, and duration is in minutes.
		endURL = URL_ENDPOINT + "/ParkingTag/Tickets/getTicketCost"
				+ "?phoneNumber=" + Uri.encode(phoneNumber)
				+ "&zoneName=" + zoneName
				+ "&licencePlate=" + vehiclePlate
				+ "&stateOfRegistration=" + vehicleState
				+ "&durationInMinutes=" + duration;

		// The start time is appended only when it is non-empty, encoded with URLEncoder, so "10:30
		// AM" becomes "10%3A30+AM". If encoding threw, the parameter would simply be left out.
		if (!TextUtils.isEmpty(ticketStartTime)) {
			try {
				endURL += ("&startTime=" + URLEncoder.encode(ticketStartTime, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return new GsonRequest<>(Method.GET, endURL, getAuthHeaders(), TicketCost.class, listener, errorListener);
	}
	//---------- Get parking location

	public JsonObjectRequest getParkingLocation(double defaultLatitude, double defaultLongitude, double radius, ParkingLocatorFilter filters, Listener<JSONObject> listener, ErrorListener errorListener){
		// Parking-locator calls use the base URL without the /V2 segment.
		endURL = URL_ENDPOINT_BASE + "/ParkingLocator/ParkingMap";


		JSONObject locationRequest = new JSONObject();
		JSONObject filter = new JSONObject();
		try {
			// filters is serialised with Gson and reparsed into an org.json object so it nests as
			// a JSON object rather than a quoted string. If that step throws, the exception is
			// caught before any key is added, and the body is sent as {}.
			filter = new JSONObject(new Gson().toJson(filters));
			locationRequest.put("filter", filter);
			locationRequest.put("lat", defaultLatitude);
			locationRequest.put("lng", defaultLongitude);
			locationRequest.put("distance", radius);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return new PTJsonObjectReqest(Method.POST, endURL, locationRequest, getAuthHeaders(), listener, errorListener);
	}

	// ------- Send a driving reminder notification ----
	public JsonObjectRequest addDrivingReminderNotification(int ticket_id, String drivingReminderTime, Listener<JSONObject> listener, ErrorListener errorListener){
		try {
			// The ticket id is concatenated and the reminder time is URL-encoded as UTF-8. This
			// POST carries no body, with everything in the query.
			endURL = URL_ENDPOINT + "/ParkingTag/DrivingReminder?ticketId=" + ticket_id + "&reminderTime=" + URLEncoder.encode(drivingReminderTime, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new PTJsonObjectReqest(Method.POST, endURL, null ,getAuthHeaders(), listener, errorListener);
	}

	// ----- Add a promotion to parking ticket --------------------

	public JsonObjectRequest addPromotion(long ticketId, String promoCode, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/PromotionTickets";
		JSONObject payload = new JSONObject();
		try {
			// The ticket id is a long and is stored as a JSON number. Any failure in the puts is
			// swallowed, including non-JSON exceptions.
			payload.put("TicketId", ticketId);
			payload.put("PromotionToken", promoCode);
		} catch (Exception e) {
		}
		return new PTJsonObjectReqest(Method.POST, endURL, payload, getAuthHeaders(), listener, errorListener);
	}

	// ------ Get near by suburbs ----------------------
	public JsonObjectRequest getNearBySuburbs(double latitude, double longitude,Listener<JSONObject> listener, ErrorListener errorListener){
		// Coordinates use Java's double formatting: -37.81 stays "-37.81", but a magnitude below
		// 0.001 would be written in exponent form such as 1.0E-4.
		endURL = URL_ENDPOINT_BASE + "/ParkingLocator/ParkingMap/GetNearBySuburbs?Latitude=" + latitude +"&Longitude=" + longitude;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// -----------: Get parking location and suburbs ------------------

	public JsonObjectRequest getParkingLocationsAndSuburbs(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT_BASE + "/ParkingLocator/ParkingMap/GetAllSuburbs";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ---------- Get Vehicles ---------------

	public JsonObjectRequest getVehicles(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ----------: Get Transasctions ---------------

	public JsonObjectRequest getTransactions(Listener<JSONObject> listener, ErrorListener errorListener,int maxRecords, int numberOfdays){
		// In the signature the listeners come before maxRecords and numberOfdays, while the URL
		// puts days first.
		endURL = URL_ENDPOINT + "/ParkingTag/Transactions?days=" + numberOfdays +"&maxRecords=" + maxRecords;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ----------- Get Transaction ---------------

	public StreamRequest getTransaction(Listener<byte[]> listener, ErrorListener errorListener, String transactionId, String returnType) {
		// The byte[] listener receives the response body as bytes; returnType is passed through
		// unchanged.
		endURL = URL_ENDPOINT + "/ParkingTag/Transactions/" + transactionId +"?returnType=" + returnType;
		return new StreamRequest(Method.GET, endURL, getAuthHeaders(), null, listener, errorListener);
	}


	// ---------- Check if user email exists -------------

	public JsonObjectRequest checkUserEmailExists(String userEmail, boolean doNotUpdateLastActivity, Listener<JSONObject> listener, ErrorListener errorListener){
		// The email is escaped with Uri.encode, so + and @ survive the query string.
		// doNotUpdateLastActivity does not reach the request.
		endURL = URL_ENDPOINT + "/Core/Users/CheckEmail/?Email=" + Uri.encode(userEmail); 
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	// ---------- Check if username exists --------

	public JsonObjectRequest checkUsernameExists(String username, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/Core/Users?Username=" + Uri.encode(username);
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// --------- Check if number plate is taken --------
	
	public JsonObjectRequest checkNumberplateExists(String numberPlate, String state, Listener<JSONObject> listener, ErrorListener errorListener){
		// The plate and state are concatenated as given into the query string.
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles?NumberPlate=" + numberPlate +"&State=" + state;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// ----------- Add Vehicle --------------------
	
	public JsonObjectRequest addVehicle(String registration, String registrationState, boolean nominatedForAutoPayment, boolean userAcknowledgesThisIsSpecialPlate, Listener<JSONObject> listener, ErrorListener errorListener){
		// The special-plate acknowledgement rides in the query string as true or false, while the
		// vehicle fields go in the JSON body.
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles"+ "?UserAckSpecialPlate=" + userAcknowledgesThisIsSpecialPlate;
		
		JSONObject payload = new JSONObject();
		try{
			payload.put("NumberPlate", registration);
			payload.put("StateOfRegistration", registrationState);
			payload.put("NominatedForAutoPayment", nominatedForAutoPayment);
		}
		catch (JSONException e) {
		}
		return new PTJsonObjectReqest(Method.POST, endURL, payload, getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest checkIfVehicleRegistrationIsValid(String registration, String registrationState, Listener<JSONObject> listener, ErrorListener errorListener){
		// State and plate become path segments in that order, so "NSW" and "ABC123" give
		// .../IsPlateStandard/NSW/ABC123.
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles/IsPlateStandard/" + registrationState + "/" + registration;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// ---------- Update Vehicle  -----------------
	public JsonObjectRequest updateVehicle(String vehicleId, String registrationLabel, String registration, String registrationState, boolean nominatedForAutoPayment, boolean userAcknowledgesThisIsSpecialPlate, Listener<JSONObject> listener, ErrorListener errorListener){
		// Same body as addVehicle plus Label, sent as a PUT to the vehicle's id with the
		// acknowledgement flag in the query.
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles/" + vehicleId + "?UserAckSpecialPlate=" + userAcknowledgesThisIsSpecialPlate;
		
		JSONObject payload = new JSONObject();
		try{
			payload.put("Label", registrationLabel);
			payload.put("NumberPlate", registration);
			payload.put("StateOfRegistration", registrationState);
			payload.put("NominatedForAutoPayment", nominatedForAutoPayment);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return new PTJsonObjectReqest(Method.PUT, endURL, payload, getAuthHeaders(), listener, errorListener);
	}
	
	// ---------- Delete Vehicle --------------

	public JsonObjectRequest deleteVehicle(String vehicleId, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/Vehicles/"+ vehicleId ;
		return new PTJsonObjectReqest(Method.DELETE, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// ---------- Security Questions ---------
	public JsonObjectRequest getSecurityQuestions(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/SecurityQuestions";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	
	// ---------- SMS reminder options -------
	
	public JsonObjectRequest getSmsReminderOptions(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/SmsReminderOptions";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// ---------- Get Topup Amount -----------------
	
	public JsonObjectRequest getTopUpAmount(String postcode, Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/TopUpAmount?postCode=" + postcode;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	public JsonObjectRequest getTopUpThreshold(String postcode, Listener<JSONObject> listener, ErrorListener errorListener) {
		// Builds the URL in a local variable, so unlike its neighbours it leaves endURL untouched.
		String topUpThresholdUrl = URL_ENDPOINT + "/ParkingTag/TopUpThreshold?postCode=" + postcode;
		return new PTJsonObjectReqest(Method.GET, topUpThresholdUrl, null, getAuthHeaders(), listener, errorListener);
	}
	
	// --------- Stop parking ticket

	public JsonObjectRequest stopParkingTicket(int selectedVehicleId, long ticketId, boolean drivingNotified,  Listener<JSONObject> listener, ErrorListener errorListener){
		// Stopping a ticket is a GET flagged with stopTicket=true. The booleans render as true or
		// false and the ids as decimal numbers.
		endURL = URL_ENDPOINT + "/ParkingTag/Tickets?" +
				"vehicleId=" + selectedVehicleId +
				"&ticketId=" + ticketId +
				"&stopTicket=true" +
				"&drivingReminderNotified="+drivingNotified;
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	// ------------ Get ATUser Object from DB using session

	public GsonRequest<ATUser> getExistingATUserDetails(String authtoken, Listener<ATUser> listener, ErrorListener errorListener){		
		// Starts with the IDM Authorization token and then adds the application headers in place.
		// Because the map is non-null, addHeaders adds no captcha header, and the session token is
		// not sent at all.
		Map<String, String> headers = new HashMap<String, String>();
		addIdmAuthHeaders(authtoken, headers);
		addHeaders(headers);
		return new GsonRequest<ATUser>(Method.GET, URL_ENDPOINT + "/Core/IDMUser?initiateSession=false", headers, ATUser.class, listener, errorListener);
	}

	/**
	 * Uses the same headers and endpoint as getExistingATUserDetails, but with
	 * initiateSession=true and a raw JSON listener instead of a typed ATUser.
	 */
	public JsonObjectRequest getAnonSessionToken(String authtoken, Listener<JSONObject> listener, ErrorListener errorListener){
		Map<String, String> headers = new HashMap<String, String>();
		addIdmAuthHeaders(authtoken, headers);
		addHeaders(headers);
		return new PTJsonObjectReqest(Method.GET, URL_ENDPOINT + "/Core/IDMUser?initiateSession=true", null, headers, listener, errorListener);
	}

	//------------  Send reset password mail

	public JsonObjectRequest sendPasswordResetMail(String username,  Listener<JSONObject> listener, ErrorListener errorListener){
		String exchangeSSOTokenEndpoint = URL_ENDPOINT + "/Core/Email/ResetPassword";
		// Uri.Builder encodes the user name, and the request is a POST with no body and session
		// headers.
		Uri requestUri = Uri.parse(exchangeSSOTokenEndpoint).buildUpon()
				.appendQueryParameter("userName", username)
				.appendQueryParameter("template", "")
				.appendQueryParameter("subjectKey", "")
				.build();
		return new PTJsonObjectReqest(Method.POST, requestUri.toString(), null, getAuthHeaders(), listener, errorListener);
	}
	
	//------- Fetch subscribed coupons
	
	public JsonObjectRequest fetchSubscribedCoupons(Listener<JSONObject> listener, ErrorListener errorListener){		
		return new PTJsonObjectReqest(Method.GET, URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/SubscribedCouponsPermits", null ,getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest fetchPermit(int councilId, int permitId, Listener<JSONObject> listener, ErrorListener errorListener){
		String requestURL = URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/SubscribedCouponsPermit/" + permitId + "?councilId=" + councilId;
		Uri requestUri = Uri.parse(requestURL).buildUpon()
				.appendQueryParameter("CouncilId", String.valueOf(councilId))
				.build();
		return new PTJsonObjectReqest(Method.GET, requestUri.toString(), null ,getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest addPermitVehicle(int councilId, int permitId, PermitVehicle vehicle, Listener<JSONObject> listener, ErrorListener errorListener){
		// The permit id appears both in the path and in the body, while the council id travels in
		// the query.
		String requestURL = URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/Permit/" + permitId + "?councilId=" + councilId;
		
		JSONObject payload = new JSONObject();
		try {
			payload.put("PermitId", permitId);
			payload.put("RegistrationNumber", vehicle.getRegistrationNumber());
			payload.put("RegistrationState", vehicle.getRegistrationState());
		} catch (JSONException e) {
		}
		return new PTJsonObjectReqest(Method.POST, requestURL, payload, getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest updatePermitVehicle(int councilId, int permitId, PermitVehicle vehicle, Listener<JSONObject> listener, ErrorListener errorListener){
		// The vehicle's detail id is used twice, as a path segment and as PermitVehicleId in the
		// body.
		String requestURL = URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/Permit/" + permitId + "/vehicle/" + vehicle.getPermitVehicleDetailID() + "?councilId=" + councilId;
		
		JSONObject payload = new JSONObject();
		try {
			payload.put("PermitId", permitId);
			payload.put("PermitVehicleId", vehicle.getPermitVehicleDetailID());
			payload.put("RegistrationNumber", vehicle.getRegistrationNumber());
			payload.put("RegistrationState", vehicle.getRegistrationState());
		} catch (JSONException e) {
		}
		return new PTJsonObjectReqest(Method.PUT, requestURL, payload, getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest deletePermitVehicle(int councilId, int permitId, int permitVehicleId, Listener<JSONObject> listener, ErrorListener errorListener){
		String requestURL = URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/Permit/" + permitId + "/vehicle/" + permitVehicleId + "?councilId=" + councilId;
		return new PTJsonObjectReqest(Method.DELETE, requestURL, null, getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest fetchCouponBooksForPermitType(int councilId, String vehicleRegistration, String vehicleState, int permitTypeId, Listener<JSONObject> listener, ErrorListener errorListener){
		Uri requestUri;
		// Utils.isDalroBexVersion decides whether vehicleState is added. Otherwise both branches
		// send the same three parameters, each encoded by Uri.Builder.
		if (Utils.isDalroBexVersion()){
			requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/GetCouponBooks").buildUpon()
					.appendQueryParameter("CouncilId", String.valueOf(councilId))
					.appendQueryParameter("permitTypeId", String.valueOf(permitTypeId))
					.appendQueryParameter("vehicleRegistration", vehicleRegistration)
					.appendQueryParameter("vehicleState", vehicleState)
					.build();
		}
		else{
			requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/GetCouponBooks").buildUpon()
					.appendQueryParameter("CouncilId", String.valueOf(councilId))
					.appendQueryParameter("permitTypeId", String.valueOf(permitTypeId))
					.appendQueryParameter("vehicleRegistration", vehicleRegistration)
					.build();
		}
		
		return new PTJsonObjectReqest(Method.GET, requestUri.toString(), null, getAuthHeaders(), listener, errorListener);
	}
	
	public JsonObjectRequest fetchCouponsForVehicleRegistration(int councilId, String vehicleRegistration, String vehicleState, Listener<JSONObject> listener, ErrorListener errorListener){
		Uri requestUri;
		if (Utils.isDalroBexVersion()){
			// String.valueOf on a null registration yields the text "null", which is then sent as
			// the parameter value. vehicleState is added only in this branch.
			requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/GetCoupons").buildUpon()
					.appendQueryParameter("VehicleRegistration", String.valueOf(vehicleRegistration))
					.appendQueryParameter("CouncilId", String.valueOf(councilId))
					.appendQueryParameter("vehicleState", vehicleState)
					.build();
		}
		else{
			requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/GetCoupons").buildUpon()
					.appendQueryParameter("VehicleRegistration", String.valueOf(vehicleRegistration))
					.appendQueryParameter("CouncilId", String.valueOf(councilId))
					.build();
		}
		
		return new PTJsonObjectReqest(Method.GET, requestUri.toString(), null, getAuthHeaders(), listener, errorListener);
	}

	//------------ Get Parking Locations and Suburbs which have ePermit enabled -------------------
	public JsonObjectRequest getParkingLocationsAndSuburbsWithEPermitConfigured(Listener<JSONObject> listener, ErrorListener errorListener){
		endURL = URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/GetAllClientsWithEPermitConfigured";
		return new PTJsonObjectReqest(Method.GET, endURL, null, getAuthHeaders(), listener, errorListener);
	}

	//------------ Buy the Permit --------------------------
	public GsonRequest<Void> buyPermit(int councilId, String request, Listener<JSONObject> listener, ErrorListener errorListener){
		// request is a body string already serialised by the caller and passed through unchanged.
		// The council id is the only query parameter.
		Uri requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/BuyCoupon").buildUpon()
				.appendQueryParameter("CouncilId", String.valueOf(councilId))
				.build();
		return new GsonRequest<Void>(Method.POST, requestUri.toString(), request, getAuthHeaders(), Void.class, listener, errorListener);
	}

	//----------- Cancel the Permit -----------------------
	public GsonRequest<Void> cancelPermit(int couponId, int councilId, String request, Listener<JSONObject> listener, ErrorListener errorListener){
		// The coupon and council ids travel in the query, and the caller's serialised body string
		// goes in the POST.
		Uri requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/CancelCoupon").buildUpon()
				.appendQueryParameter("CouponId", String.valueOf(couponId))
				.appendQueryParameter("CouncilId", String.valueOf(councilId))
				.build();
		return new GsonRequest<Void>(Method.POST, requestUri.toString(), request, getAuthHeaders(), Void.class, listener, errorListener);
	}

	//----------- Get the Permit Price ------------------------
	public GsonRequest<Double> getPermitPrice(int councilId, String request, Listener<JSONObject> listener, ErrorListener errorListener){
		Uri requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/ExternalServicesQuery/CalculateCouponPrice").buildUpon()
				.appendQueryParameter("CouncilId", String.valueOf(councilId))
				.build();
		// The typed result is a Double, built from the class token passed here, and the body is
		// the caller's serialised string.
		return new GsonRequest<Double>(Method.POST, requestUri.toString(), request, getAuthHeaders(), Double.class, listener, errorListener);
	}

	//------------ Get AppVersion ----------------------------
	public GsonRequest<Setting> getAppVersion(Listener<Setting> listener, ErrorListener errorListener){
		Uri requestUri = Uri.parse(URL_ENDPOINT + "/ParkingTag/Settings/GetAppVersion").buildUpon()
				.appendQueryParameter("platform", "Android").build();
		// Uses the application headers rather than session headers, and sends the platform as
		// "Android" with a capital A, unlike the other calls.
		return new GsonRequest<Setting>(Method.GET, requestUri.toString(), getHeaders(), Setting.class, listener, errorListener);
	}

	// --------- Get App version name -------
	private static int getVersionName(){
		// After the first call the cached positive value is returned without parsing again.
		if (versionNameInt > 0)
			return versionNameInt;
		// Removing the dots turns "5.2.2" into "522", which is parsed to 522, cached, and sent as
		// the Pz-ApplicationVersion header value.
		String versionName = "5.2.2".replaceAll("\\.", "");
		return versionNameInt = Integer.parseInt(versionName);
	}
}
