/*
 * Shows a map for a newly created ticket. It pins the parked car using the fragment arguments,
 * centres the camera there and posts a success notification with the vehicle registration.
 * onActivityCreated adds a child SupportMapFragment and sets the location button's background from
 * the provider state. onMapReady either turns on the my-location layer or requests fine location,
 * and in both cases places the pin. The arguments read are latitude, longitude, location and
 * vehicleReg. display draws zone polygons from the application's zone lists, and lastOpened tracks
 * which marker's info window the click listener last opened.
 */
package au.com.dalrobex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.dalrobex.helper.Constants;
import au.com.dalrobex.helper.MyLocation;
import au.com.dalrobex.helper.NotificationFragment;
import au.com.dalrobex.helper.NotificationHelper;
import au.com.dalrobex.helper.PermissionUtils;
import au.com.dalrobex.models.ExclusionPolygonArea;
import au.com.dalrobex.models.PolygonShape;
import au.com.dalrobex.models.Zone;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class TicketMapFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

	/**
	 * Child map fragment, found by tag or created once in setUpMapIfNeeded.
	 */
	private SupportMapFragment map;

	/**
	 * Null until onMapReady stores it; checkReady tests this field.
	 */
	private GoogleMap mGoogleMap;
	private Bundle details;
	/**
	 * Marker whose info window was last opened by the click listener, or null.
	 */
	private Marker lastOpened;
	/**
	 * Created lazily and kept across repeated onActivityCreated calls.
	 */
	private LocationManager lm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.fragment_map, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Re-read from getArguments in placeCarpinOnMap and moveToCarLocation as well.
		details = getArguments();
		
		setUpMapIfNeeded();
		
		// The button belongs to the host activity's layout, so it is found through getActivity.
		getActivity().findViewById(R.id.active_ticket_location_button).setOnClickListener(this);
		
		if(lm==null)
			lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		// A failing provider check is logged and leaves its flag false.
		try{
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}catch(Exception e){
			e.printStackTrace();
		}

		// The off icon appears only when GPS and network providers are both disabled.
		if(!gps_enabled && !network_enabled){
			getActivity().findViewById(R.id.active_ticket_location_button).setBackgroundResource(R.drawable.locationoff);
		}else{
			getActivity().findViewById(R.id.active_ticket_location_button).setBackgroundResource(R.drawable.locationon);
		}
		
	}

	// Flag keeps track of whether the user has denied the permission
		// request. Set after PermissionUtils.isPermissionGranted returns false, and reset
		// after the denied dialog has been shown.
		private boolean mPermissionDenied = false;

		// Request code used for the location permission request
		private static final int LOCATION_PERMISSION_REQUEST_CODE = 99;
    	@Override
    	public void onMapReady(GoogleMap map) {
    		mGoogleMap = map;

    		// The same permission that onRequestPermissionsResult tests.
    		int fineLocationPermission
    				= ContextCompat.checkSelfPermission(getActivity(),
    				Manifest.permission.ACCESS_FINE_LOCATION);
    		// Checks fine location only, the same permission onRequestPermissionsResult tests.
    		if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
    			setUpMap();
    		} else {
    			// Permission to access the location is missing.
    			PermissionUtils.requestPermission(getActivity(), LOCATION_PERMISSION_REQUEST_CODE,
    					Manifest.permission.ACCESS_FINE_LOCATION, false, true, R.string.permission_rationale_location);
    			// The pin and camera are set even without permission; only the my-location layer
    			// is skipped.
    			placeCarpinOnMap();
    			moveToCarLocation();

    			
    		}

    	}
		/**
		 * Callback received when a permissions request has been completed.
		 * @param requestCode the requestCode that was used when sending the permission request
		 * @param permissions the specific permissions requested
		 * @param grantResults the grant results for the requested permissions
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,
											   int[] grantResults) {
			// Only this fragment's request code is handled.
			if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
				return;
			}

			if (PermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
				// If the map is not ready yet, nothing is enabled here. The built-in button is
				// turned off because the fragment's own location button calls moveToMyLocation.
				if (checkReady()) {
					mGoogleMap.setMyLocationEnabled(true);
					mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
				}
			} else {
				// Display the missing permission error dialog when the fragments resume.
				mPermissionDenied = true;
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Resetting the flag after showing the dialog means each denial shows it once.
			if (mPermissionDenied) {
				// Permission was not granted, display error dialog.
				PermissionUtils.PermissionDeniedDialog.newInstance(false).show(getFragmentManager(), "dialog");
				mPermissionDenied = false;
			}
		}

	private void setUpMapIfNeeded(){
		 // An existing reference returns early, so getMapAsync is registered only once per
		 // fragment instance.
		 if (map != null) {
			 return;
		 }

		 // The tag is looked up in the child fragment manager, where a new map is added under the
		 // same tag.
		 map = (SupportMapFragment)getChildFragmentManager().findFragmentByTag("sMapFrag");
		 if(map==null){
			 map = new SupportMapFragment();
			 getChildFragmentManager().beginTransaction().replace(R.id.frag_map, map,"sMapFrag").commit();
		 }
		 // onMapReady on this fragment is called once the map is available.
		 map.getMapAsync(this);
	}

	/**
	 * True once onMapReady has stored the map.
	 */
	private boolean checkReady() {
		if (mGoogleMap == null) {
			return false;
		}
		return true;
	}

	/**
	 * Reached from onMapReady when fine location is already granted. It needs mGoogleMap, which only
	 * onMapReady sets.
	 */
	private void setUpMap(){
		if(!checkReady())
		{
			return;
		}
		try {
			mGoogleMap.setMyLocationEnabled(true);
			mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
			// The camera goes to Constants.DUBLIN at zoom 15 first; moveToCarLocation then moves
			// it again.
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DUBLIN,15));

			placeCarpinOnMap();

			moveToCarLocation();

		} catch (Exception e) {
			// Map Not Ready Yet
			final View mapView = getView();
			// If any map call above throws, the same steps are repeated after the next global
			// layout. The listener removes itself first so that it runs only once.
			if(mapView.getViewTreeObserver().isAlive()) {
				mapView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							// We check which build version we are using.
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// Below API 16 only the older removal method name exists.
								if (Build.VERSION.SDK_INT < 16) {
									mapView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									mapView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
								mGoogleMap.setMyLocationEnabled(true);
								mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
								mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DUBLIN,15));

	                    		placeCarpinOnMap();
	                    		
	                    		moveToCarLocation();
	                    	}
	                    });
				}
			}
		}

		private void placeCarpinOnMap(){
			
			LatLng ll;

			if(!checkReady())
			{
				return;
			}
			details = getArguments();

			// The pin is placed only when both coordinate keys are present.
			if(details.containsKey("latitude") && details.containsKey("longitude")){
				double latitude = details.getDouble("latitude");
				double longitude = details.getDouble("longitude");
				String location = details.getString("location");

				BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.carpin);
				System.out.println("location "+ location);
				// The title is the first comma-separated part, trimmed; for example, "12 Smith St,
				// Sydney" gives "12 Smith St".
				String[] locationArray = location.split(",");
				ll = new LatLng(latitude, longitude);
				MarkerOptions carpinMarker = new MarkerOptions();
				carpinMarker.position(ll);
			carpinMarker.title(locationArray[0].trim());
			System.out.println("marker title " + locationArray[0].trim());

			carpinMarker.icon(icon);

				System.out.println("adding marker to the map");
				// The info window opens at once, but lastOpened stays null, so the first click on
				// the pin shows it again rather than closing it.
				mGoogleMap.addMarker(carpinMarker).showInfoWindow();
			// Toggles info windows. Clicking the open marker closes it and clears lastOpened;
			// clicking another marker closes the old window and opens the new one. Returning true
			// stops the map's default behaviour of centring the camera and opening the window.
			mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {


				@Override
					public boolean onMarkerClick(final Marker marker) {

					System.out.println("Marker has been clicked");
					// Check if there is an open info window
					if (lastOpened != null) {
						// Close the info window
						lastOpened.hideInfoWindow();

						// Is the marker the same marker that was already open
						if (lastOpened.equals(marker)) {
								// Nullify the lastOpened object
								lastOpened = null;
							// Return so that the info window isn't opened again
								return true;
							}
						}
					System.out.println("About to show info window");
					// Open the info window for the marker
					marker.showInfoWindow();
					// Re-assign the last opened such that we can close it later
						lastOpened = marker;
						// Event was handled by our code do not launch default behaviour.
						return true;
					}
				});

			}
		}


		private void moveToMyLocation(){

			if(!checkReady())
			{
				return;
			}

			// The callback animates the camera to the reported position at zoom 15; animation
			// errors are logged only.
			MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
				@Override
				public void gotLocation(Location location){
					//Got the location!
					LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());

					try{
						CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 15);
						mGoogleMap.animateCamera(cUpdate);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			};

			MyLocation myLocation = new MyLocation();

			boolean hasLocation = myLocation.getLocation(getActivity(), locationResult);

			// When getLocation returns false, the camera goes to Constants.DUBLIN at zoom 13 and
			// the button shows the off icon.
			if(!hasLocation){
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DUBLIN,13));
				getActivity().findViewById(R.id.active_ticket_location_button).setBackgroundResource(R.drawable.locationoff);
			}else{
				getActivity().findViewById(R.id.active_ticket_location_button).setBackgroundResource(R.drawable.locationon);
			}

		}

		private void moveToCarLocation(){
			if(!checkReady())
			{
				return;
			}
			details = getArguments();

			// getDouble gives 0.0 for a missing key, so absent coordinates fall into the lat == 0
			// && lon == 0 branch below.
			double lon = details.getDouble("longitude");
			double lat = details.getDouble("latitude");
			// Centring 0.001 degrees north of the car puts the pin slightly below screen centre;
			// for example, latitude -33.8700 becomes -33.8690.
			LatLng carLocation = new LatLng(lat+0.001,lon);
			System.out.println(carLocation);

			if(lat == 0.0 && lon == 0.0){
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DUBLIN,13));
			}else{
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(carLocation,15));
			}
			// Posted on every call, which includes the denied-permission path and the layout retry
			// in setUpMap.
			NotificationHelper.showNotification(getActivity(), getString(R.string.alert_generic_success_title), getString(R.string.fmt_alert_ticket_created, details.getString("vehicleReg")),NotificationFragment.TYPE_SUCCESS);

		}


		@Override
		public void onClick(View view) {
			// Only the location button is handled.
			if(view.getId() == R.id.active_ticket_location_button){
				moveToMyLocation();
			}
		}
		
		/**
		 * Iterates every zone list held by PTApplication and draws one map polygon per
		 * PolygonShape.
		 */
		public void display(){
			//Generate PolygonOptions for zones
			PolygonOptions polygonOptions;
			// Outer coordinates of the last polygon drawn, to skip consecutive duplicates
			List<List<Double>> lastPolygon = new ArrayList<>();
			List<List<Double>> outerPolygon;
			List<ExclusionPolygonArea> innerPolygons;
			PTApplication app = (PTApplication) this.getActivity().getApplication();
			for(List<Zone> zone_array : app.getZones()){
				for(Zone tempZoneInZoneArray : zone_array){
						List<PolygonShape> polygons = tempZoneInZoneArray.getPolygons();
						if(polygons != null){
							for(PolygonShape tempPolygon : polygons){
								polygonOptions = new PolygonOptions();
								outerPolygon = tempPolygon.getPolygonArea().getCoordinates();
								// Only consecutive duplicate outlines are skipped; lastPolygon
								// changes only when a polygon is actually drawn.
								if(!lastPolygon.equals(outerPolygon))
								{
									innerPolygons = tempPolygon.getExclusionPolygonAreas();
									for (List<Double> coordinates : outerPolygon) {
										// Index 0 of each coordinate becomes the latitude and
										// index 1 the longitude.
										polygonOptions.add(new LatLng(coordinates.get(0), coordinates.get(1)));
									}
									List<LatLng> inner_coordinates = new ArrayList<LatLng>();
									if (!innerPolygons.isEmpty()) {
										// Each exclusion area is added as its own hole.
										for (ExclusionPolygonArea _tempPolygon : innerPolygons) {
											// A new list for each exclusion area keeps the holes
											// separate.
											inner_coordinates = new ArrayList<LatLng>();
											for (List<Double> coordinates : _tempPolygon.getCoordinates())
												inner_coordinates.add(new LatLng(coordinates.get(0), coordinates.get(1)));
											polygonOptions.addHole(inner_coordinates);
										}
									}
									List<Double> colors = tempZoneInZoneArray.getColourRGBA();
									// The RGB components are truncated with intValue, and the
									// stroke uses a fixed alpha of 230.
									int rCode = colors.get(0).intValue();
									int gCode = colors.get(1).intValue();
									int bCode = colors.get(2).intValue();
									int strokeColor = Color.argb(230, rCode, gCode, bCode);
									// The fourth value is an alpha fraction; for example, [255, 0,
									// 0, 0.4] gives a fill alpha of 102 and a stroke alpha of 230.
									int fillColor = Color.argb((int) (colors.get(3).doubleValue() * 255), rCode, gCode, bCode);
									polygonOptions.strokeWidth(5).strokeColor(strokeColor).fillColor(fillColor);
									// Without a map nothing is drawn, and the outline is not
									// recorded as drawn.
									if(mGoogleMap!=null){
										System.out.println("Drawing polygon for: "+tempZoneInZoneArray.getName());
										mGoogleMap.addPolygon(polygonOptions);
										lastPolygon = outerPolygon;
									}
								}
							}
						}

				}
			}

		}
}
