/*
 * Runs the search-settings drawer, a preference list built from an XML resource. Edits are saved
 * to the default shared preferences and come back through onSharedPreferenceChanged. When the
 * drawer opens, a server request through MainActivity fills the "location" list. Choosing a
 * location other than "0" sends a second request, and its reply fills the "suburb" multi-select
 * with that location's suburbs. After each change, checkPreferenceSetUp runs again, the summaries
 * are rewritten, and each row switches between a plain and a "selected" layout depending on
 * whether its value differs from its default. setUp must run before openDrawer,
 * onConfigurationChanged or onOptionsItemSelected, because those use the drawer fields it assigns.
 */
package au.com.dalrobex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import au.com.dalrobex.api.DalroBexApi;
import au.com.dalrobex.helper.Utils;

import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click handler for the search and reset buttons and as the change listener for the
 * shared preferences file behind this screen.
 */
public class SearchDrawerFragment extends PreferenceFragment implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Helper component that ties the action bar to the navigation drawer.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Null until setUp runs, and isDrawerOpen checks for that.
	 */
	private DrawerLayout mDrawerLayout;

	/**
	 * Found by id in setUp; it is the drawer child that is opened and tested for being open.
	 */
	private View mFragmentContainerView;

	/**
	 * Reassigned each time handleCreate rebuilds the screen, so the click listener always refers
	 * to the preference currently shown.
	 */
	private ListPreference locationPreference;

	/**
	 * refreshOptions decides whether getLocationData sends a request: true at start and after a
	 * reset, false once a location reply arrives. isInitialLaunch makes onResume run the suburb
	 * setup only on the first resume.
	 */
	private boolean refreshOptions = true, isInitialLaunch = true;

	/**
	 * Set when the user taps the location row before client locations have arrived; cleared by the
	 * next location reply.
	 */
	private boolean isLocationsLoadingPressed = false;

	public SearchDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The screen is built here instead of in onCreateView, so onCreateView supplies only the
		// surrounding layout.
		super.onCreate(savedInstanceState);

		//set xml for settings
		handleCreate ();
	}



	/**
	 * Builds the screen. It is called from onCreate, and again from resetPreference after the old
	 * screen has been dropped.
	 */
	private void handleCreate ()
	{
		//set xml for settings
		addPreferencesFromResource(R.xml.search_settings);
		// Paired with the unregister call in onDestroy.
		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);


		locationPreference = (ListPreference) this.getPreferenceScreen().findPreference("location");
		locationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// locations not loaded yet: hide the empty list and tell the user
				if (locationPreference != null && !Utils.isAucklandVersion()
						&& locationPreference.getEntries().length <= 1) {
					locationPreference.getDialog().hide();
					Toast.makeText(getActivity(), "Loading Locations...", Toast.LENGTH_SHORT).show();
					isLocationsLoadingPressed = true;
				}
				return true;
			}
		});

		//set all the preference layouts accordingly
		resetPreferenceLayout ();
	}


	/**
	 * For each list, uses the plain layout when the current value equals the given default and the
	 * selected layout otherwise. The defaults are "0" for location and availability and "-1" for
	 * duration and cost. Location is skipped when Utils.isAucklandVersion() is true. Any
	 * exception, such as a missing preference or a null value, silently stops the remaining
	 * updates.
	 */
	private void resetPreferenceLayout ()
	{
		try {
			//make sure layout for each preference is as per its value
			if (!Utils.isAucklandVersion()) {
				handleListPreferenceLayout((ListPreference) this.getPreferenceScreen().findPreference("location"), "0");
			}
			handleListPreferenceLayout((ListPreference) this.getPreferenceScreen().findPreference("min_duration"), "-1");
			handleListPreferenceLayout((ListPreference) this.getPreferenceScreen().findPreference("cost_per_hour"), "-1");
			handleListPreferenceLayout((ListPreference) this.getPreferenceScreen().findPreference("availability"), "0");

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6.
			// On a Wednesday the value 4 becomes "3", so picking today's day counts as the
			// default.
			int dayOfTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
			handleListPreferenceLayout((ListPreference) this.getPreferenceScreen().findPreference("dayofweek"), String.valueOf(dayOfTheWeek));
			handleDialogPreferenceLayout((MultiSelectListPreference) this.getPreferenceScreen().findPreference("suburb"));
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * A null preference is ignored. The value is compared without regard to case.
	 */
	private void handleListPreferenceLayout (ListPreference listPreference, String defaultVal)
	{
		if(listPreference == null)
			return;

		listPreference.setLayoutResource(listPreference.getValue().equalsIgnoreCase(defaultVal) ? R.layout.pref_item_layout : R.layout.pref_item_layout_selected);
	}

	/**
	 * The selected layout is used only when suburb is enabled and at least one value is chosen, so
	 * a disabled suburb row always looks plain.
	 */
	private void handleDialogPreferenceLayout (MultiSelectListPreference dialogPreference)
	{
		dialogPreference.setLayoutResource(dialogPreference.isEnabled() && (dialogPreference.getValues() != null && dialogPreference.getValues().size() > 0) ? R.layout.pref_item_layout_selected : R.layout.pref_item_layout);
	}

	/**
	 * Skips index 0, the "MapArea" placeholder, and writes each remaining name in upper case under
	 * "client_location". For example, ["MapArea","North","South"] becomes "\nNORTH\n\nSOUTH\n\n".
	 * commit writes synchronously.
	 */
	private void saveLocations(List<String> location)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		StringBuilder builder = new StringBuilder();
		builder.append("\n");
		int size = location.size();
		for(int x=1;x<size;x++)
		{
			builder.append(location.get(x).toUpperCase());
			builder.append("\n\n");
		}
		prefs.edit().putString("client_location",builder.toString()).commit();
		builder.setLength(0);
	}

	private Response.Listener<JSONObject> getLocationSuccessListener ()
	{
		return new Response.Listener<JSONObject> () {
			@Override
			public void onResponse(JSONObject response) {
				// Cleared before the null check, so even an empty reply stops further location
				// fetches until a reset.
				refreshOptions = false;

				if(response == null)
				return;

				// Any JSON error, such as a missing "clients", "Name" or "Id", abandons the whole
				// update and leaves the list as it was.
				try
				{
					MainActivity mainActivity = null;
					if(SearchDrawerFragment.this.getActivity()!=null)
						mainActivity = (MainActivity) SearchDrawerFragment.this.getActivity();


					// The reply can arrive after the activity has gone, so the update stops then.
					if(mainActivity == null || mainActivity.isFinishing()) {
						return;
					}

					PreferenceScreen rootPreferenceScreen = SearchDrawerFragment.this.getPreferenceScreen();
					ListPreference location = (ListPreference) rootPreferenceScreen.findPreference("location");

					// The first entry is always the "MapArea" placeholder with value "0", which
					// checkPreferenceSetUp treats as having no suburbs.
					List<String> entries = new ArrayList<String>();
					entries.add("MapArea");
					List<String> values = new ArrayList<String>();
					values.add("0");

					JSONArray clients = response.getJSONArray("clients");
					int size = clients.length();
					for(int x=0;x<size;x++)
					{
						entries.add(clients.getJSONObject(x).getString("Name"));
						values.add(clients.getJSONObject(x).getString("Id"));
					}

					// The new entries and values are set while the preference is detached, and
					// then it is attached again.
					rootPreferenceScreen.removePreference(location);
					location.setEntries(entries.toArray(new CharSequence[entries.size()]));
					location.setEntryValues(values.toArray(new CharSequence[values.size()]));
					rootPreferenceScreen.addPreference(location);

					saveLocations(entries);

					// When Utils.isAucklandVersion() is true and there is at least one client,
					// this selects the entry whose value is "1" and fetches its suburbs. Otherwise
					// the placeholder is selected, and suburb is disabled and emptied.
					if(Utils.isAucklandVersion() && entries.size() > 1)
					{
						location.setValue("1");
						SearchDrawerFragment.this.checkPreferenceSetUp("location", location.getSharedPreferences());
					}
					else
					{
						location.setValue("0");
						SearchDrawerFragment.this.getPreferenceScreen().findPreference("suburb").setEnabled(false);
						MultiSelectListPreference currentValue = (MultiSelectListPreference) findPreference("suburb");
						Set<String> defaultValue = new HashSet<String>();
						currentValue.setValues(defaultValue); // to clear previously saved values
					}

					if (isLocationsLoadingPressed) {
						isLocationsLoadingPressed = false;
					}
				}
				catch(Exception ex)
				{

				}
			}
		};
	}

	/**
	 * Fills suburb with the "Suburbs" array of each client whose Id matches the selected location,
	 * ignoring case. If no client matches, the suburb list stays as it was.
	 */
	private Response.Listener<JSONObject> getSuburbSuccessListener ()
	{
		return new Response.Listener<JSONObject> () {

			@Override
			public void onResponse(JSONObject response) {
				if(response == null)
					return;

				try
				{
					MainActivity mainActivity = null;
					if(SearchDrawerFragment.this.getActivity()!=null)
						mainActivity = (MainActivity) SearchDrawerFragment.this.getActivity();


					if(mainActivity == null || mainActivity.isFinishing()) {
						return;
					}

					PreferenceScreen rootPreferenceScreen = SearchDrawerFragment.this.getPreferenceScreen();
					ListPreference location = (ListPreference) rootPreferenceScreen.findPreference("location");
					MultiSelectListPreference suburb = (MultiSelectListPreference)rootPreferenceScreen.findPreference("suburb");

					// Read when the reply arrives, so a location changed while the request was
					// pending decides which suburbs are shown.
					String selLocationID = location.getValue();

					List<String> entries = new ArrayList<String>();
					List<String> values = new ArrayList<String>();

					JSONArray clients = response.getJSONArray("clients");
					int size = clients.length();
					for(int x=0;x<size;x++)
					{
						// Add suburbs of required location to suburb preference
						if (selLocationID.equalsIgnoreCase(clients.getJSONObject(x).getString("Id")))
						{

							JSONArray suburbArray = clients.getJSONObject(x).getJSONArray("Suburbs");
							int sizeSuburb = suburbArray.length();
							for (int y=0;y<sizeSuburb;y++)
							{
								entries.add(suburbArray.getJSONObject(y).getString("Name"));
								values.add(suburbArray.getJSONObject(y).getString("Id"));
							}

							rootPreferenceScreen.removePreference(suburb);
							suburb.setEntries(entries.toArray(new CharSequence[entries.size()]));
							suburb.setEntryValues(values.toArray(new CharSequence[values.size()]));
							rootPreferenceScreen.addPreference(suburb);
						}
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();

				}
			}
		};
	}

	/**
	 * The inflated layout holds the search and reset buttons around the list that
	 * PreferenceFragment fills.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//separate view for start/reset buttons
		View v = inflater.inflate(R.layout.preference_search, container, false);

		//start search & reset button
		v.findViewById(R.id.search_parking).setOnClickListener(this);
		v.findViewById(R.id.reset_search).setOnClickListener(this);

		//set white as back ground color instead of black
		v.setBackgroundColor(getResources().getColor(android.R.color.white));


		// PreferenceFragment binds its preferences into the ListView with id android.R.id.list, so
		// the layout must contain one.
		ListView listV = (ListView) v.findViewById(android.R.id.list);

		//remove divider from this listView
		listV.setDivider(null);

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called, and the
		// toggle would never see the home button.
		setHasOptionsMenu(true);
	}

	/**
	 * Summaries are refreshed for top-level preferences and the direct children of groups only;
	 * deeper levels are not visited. The first resume then runs the suburb setup using the
	 * location value of the preference itself.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Set summary to be the user-description for the selected value
		for(int x=0;x<this.getPreferenceScreen().getPreferenceCount();x++)
		{
			Preference pref = this.getPreferenceScreen().getPreference(x);
			if(pref instanceof PreferenceGroup)
			{
				PreferenceGroup groupPref = (PreferenceGroup)pref;
				for(int y=0;y<groupPref.getPreferenceCount();y++)
				{
					updatePreference(groupPref.getPreference(y));
				}
			}
			else
			{
				updatePreference(pref);
			}
		}

		if(isInitialLaunch){
			checkPreferenceSetUp (null, null);
		}

		isInitialLaunch = false;
	}

	/**
	 * Fires for every key in the file, including "client_location" written by saveLocations.
	 * findPreference then returns null, which updatePreference ignores because the instanceof
	 * checks fail.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		checkPreferenceSetUp(key, sharedPreferences);
		updatePreference(findPreference(key));

		//after selection apply new layout to the preference
		resetPreferenceLayout ();
	}

	/**
	 * A list shows its chosen entry text. A multi-select joins the entries of its chosen values
	 * with spaces, in the set's iteration order. For example, "Ashfield Burwood " (17 characters)
	 * is shown as is, while anything over 25 characters is cut to 25 characters plus "...". No
	 * values gives "All". A value missing from the entries gives index -1, and the exception
	 * leaves the summary unchanged.
	 */
	private void updatePreference(Preference preference)
	{
		try {
			if(preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				listPreference.setSummary(listPreference.getEntry());
			}
			else if(preference instanceof MultiSelectListPreference){
				MultiSelectListPreference mPreference = (MultiSelectListPreference) preference;

				StringBuilder builder = new StringBuilder();
				for (CharSequence entry : mPreference.getValues()){
					int value = mPreference.findIndexOfValue((String)entry);
					builder.append(mPreference.getEntries()[value] + " ");
				}

				if (builder.length() == 0){
					mPreference.setSummary("All");
				} else {
					// limit the string to 25 characters length
					String summary = builder.length() > 25? builder.toString().substring(0,25) + "..." : builder.toString();
					mPreference.setSummary(summary);
				}
			}
		}
		catch(Exception ex)
		{

		}
	}



	/**
	 * Removes saved keys one commit at a time. Top-level "location" and "dayofweek" are kept,
	 * while every key inside a group is removed. It then restores defaults, allows and sends a
	 * fresh location fetch, rebuilds the screen so the widgets read the new values, refreshes the
	 * summaries and reruns the suburb setup.
	 */
	private void resetPreference()
	{
		//get current shared pref and remove/delete locally saved preferences
		SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();


		for(int x=0;x<this.getPreferenceScreen().getPreferenceCount();x++)
		{
			Preference pref = this.getPreferenceScreen().getPreference(x);
			if(pref instanceof PreferenceGroup)
			{
				PreferenceGroup groupPref = (PreferenceGroup)pref;
				for(int y=0;y<groupPref.getPreferenceCount();y++)
				{
					editor.remove(groupPref.getPreference(y).getKey()).commit();
				}
			}
			else
			{
				if("location".equals(pref.getKey()))
					continue;

				if("dayofweek".equals(pref.getKey()))
					continue;

				editor.remove(pref.getKey()).commit();
			}
		}

		//reset to default values
		Utils.resetMapSearchPreferences(getActivity(), true);

		refreshOptions = true;
		// The request goes out before the rebuild. Its reply looks up whichever location
		// preference is on screen when it arrives.
		getLocationData();

		// Delete current screen and load it again with default shared preferences
		this.setPreferenceScreen(null);
		handleCreate ();
		for(int x=0;x<this.getPreferenceScreen().getPreferenceCount();x++)
		{
			Preference pref = this.getPreferenceScreen().getPreference(x);
			if(pref instanceof PreferenceGroup)
			{
				PreferenceGroup groupPref = (PreferenceGroup)pref;
				for(int y=0;y<groupPref.getPreferenceCount();y++)
				{
					updatePreference(groupPref.getPreference(y));
				}
			}
			else
			{
				updatePreference(pref);
			}


		}

		checkPreferenceSetUp (null, null);
	}

	/**
	 * Acts only when key is null or "location"; for example, key "suburb" does nothing. The
	 * location comes from the given preferences, or from the widget when none are given. Either
	 * way, the saved suburb values are cleared. Location "0" disables suburb; any other location
	 * enables it and requests that location's suburbs.
	 */
	private void checkPreferenceSetUp (String key, SharedPreferences sharedPreferences)
	{
		try
		{
			//check/init suburb preference if location changes/init
			if (key == null || key.equalsIgnoreCase("location")) {

				String locationID;
				if (sharedPreferences != null)
					locationID = sharedPreferences.getString("location", "0");
				else
					locationID = ((ListPreference) findPreference("location")).getValue();

				if (locationID.equalsIgnoreCase("0")) {
					//set suburb disable because location with id 0 does not have any suburb
					this.getPreferenceScreen().findPreference("suburb").setEnabled(false);

					MultiSelectListPreference currentValue = (MultiSelectListPreference) findPreference("suburb");
					Set<String> defaultValue = new HashSet<String>();
					currentValue.setValues(defaultValue); // to clear previously saved values
				} else {
					this.getPreferenceScreen().findPreference("suburb").setEnabled(true);

					MultiSelectListPreference currentValue = (MultiSelectListPreference) findPreference("suburb");
					Set<String> defaultValue = new HashSet<String>();
					currentValue.setValues(defaultValue); // to clear previously saved values

					//get selected location/zone and call api to get its suburbs
					final SharedPreferences pref = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
					final String sessionToken = pref.getString("sessionToken", null);
					// With no stored token or an empty one, no request is made, and suburb stays
					// enabled with its previous entries.
					if (sessionToken != null && sessionToken.compareTo("") != 0) {
						MainActivity mainActivity = null;
						if (getActivity() != null)
							mainActivity = (MainActivity) getActivity();


						if (mainActivity == null || mainActivity.isFinishing())
							return;

						DalroBexApi api = new DalroBexApi(sessionToken);
						// The reply is handled by getSuburbSuccessListener, which fills the suburb
						// choices for the location selected when the reply arrives.
						mainActivity.sendRequest(api.getParkingLocationsAndSuburbs(getSuburbSuccessListener(), null), getSuburbSuccessListener(), null, BaseActivity.DEVICE_SESSION);
					}
				}
			}
		}
		catch(Exception ex)
		{

		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Uses getActivity, so the fragment must be attached. The toggle created here refreshes the
	 * options menu each time the drawer settles open or closed.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,R.string.up, R.string.navigation_drawer_open) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// Drawer callbacks can arrive after the fragment is detached, when getActivity
				// would return null.
				if (!isAdded()) {
					return;
				}

				getActivity().invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				// Called on every open, but a request is sent only while refreshOptions is true,
				// so normally just once until the next reset.
				getLocationData();

				super.onDrawerOpened(drawerView);

				if (!isAdded()) {
					return;
				}

				getActivity().invalidateOptionsMenu();
			}


		};

		// Posted so the toggle's icon is synced after the current layout pass, once the drawer's
		// open or closed state is settled.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Sends the location request only when refreshing is allowed, an activity is attached, a
	 * non-empty session token is stored, and the activity is not finishing.
	 */
	private void getLocationData() {
		if( refreshOptions && getActivity() != null ) {
			final SharedPreferences pref = getActivity().getSharedPreferences("userDetails", Context.MODE_PRIVATE);
			final String sessionToken = pref.getString("sessionToken", null);
			if (sessionToken != null && sessionToken.compareTo("") != 0) {
				MainActivity mainActivity = null;
				if(getActivity()!=null)
					mainActivity = (MainActivity)getActivity();


				if(mainActivity==null || mainActivity.isFinishing())
				return;

				DalroBexApi api = new DalroBexApi(sessionToken);
				mainActivity.sendRequest(api.getParkingLocationsAndSuburbs(getLocationSuccessListener(), null), getLocationSuccessListener(), null, BaseActivity.DEVICE_SESSION);
			}
		}
	}

	/**
	 * Throws if setUp has not run, because both fields are still null.
	 */
	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// Unregistered before the superclass call, while the preference manager is still
		// available.
		getPreferenceManager().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forward the new configuration the drawer toggle component.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mDrawerLayout != null && isDrawerOpen()) {
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles the home button by opening or closing the drawer; other items fall
		// through.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	private ActionBar getActionBar() {
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Search asks MainActivity to open the locator and start a search, then logs a
	 * "parking_locator_search" analytics event with value "android". Reset clears and reloads the
	 * settings.
	 */
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.search_parking ) {
			((MainActivity)getActivity()).openParkingLocatorFragmentAndInitiateSearch();

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.VALUE, "android");
			((PTApplication)getActivity().getApplication()).getFirebaseAnalytics().logEvent("parking_locator_search", params);
		}
		else if( v.getId() == R.id.reset_search ) {
			// Clear shared preferences and set the defaults because this button
			// is for resetting search
			resetPreference();
		}
	}


	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}




}
