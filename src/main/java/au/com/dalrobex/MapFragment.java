/*
 * Shows a map in a child map fragment and reports to the host activity where its camera points.
 * Once the view exists, a child tagged "sMapFrag" is reused or a new one is added, and the map is
 * requested asynchronously. onMapReady stores the map and sets it up only if fine-location
 * permission is held; otherwise it requests that permission. Setup turns on the my-location layer
 * and starts the camera at myLocation at zoom 15, then animates to the best fix from MyLocation.
 * Every camera change sends its target through OnLocationDataPass, which onAttach requires the
 * host to implement.
 */
package au.com.dalrobex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import au.com.dalrobex.helper.Constants;
import au.com.dalrobex.helper.MyLocation;
import au.com.dalrobex.helper.PermissionUtils;
import au.com.dalrobex.models.ConciseZone;
import au.com.dalrobex.models.Tariff;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MapFragment extends Fragment implements View.OnClickListener,
    GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

  private static final int MAX_DISTANCE = 150;

  private SupportMapFragment map;

  /**
   * Starts at Constants.DUBLIN and is replaced by each fix the camera animates to, so a later
   * setup centres on the last fix.
   */
  private LatLng myLocation = Constants.DUBLIN;
  private LocationManager lm;

  /*
   * Map Data Structures
   */
  private LatLng point = null;

  private SparseArray<Tariff> tariffMap;

  // Interfaces that the activity hosting the fragment has to implement.
  private OnMapDataPass dataPasser;
  private OnLocationDataPass locationDataPasser;

  /**
   * Passes a list of zones to the host activity
   */
  public interface OnMapDataPass {
    void onMapDataPass(List<ConciseZone> zones);
  }
  /**
   * Passes the map's camera target position to the host activity
   */
  public interface OnLocationDataPass {
    void onLocationDataPass(LatLng latlang);
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {
        // Stored before the permission check so that checkReady passes when setup runs, whether
        // now or after permission is granted.
        mGoogleMap = googleMap;
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED) {
      setUpMap();
    } else {
      PermissionUtils.requestPermission(getActivity(), LOCATION_PERMISSION_REQUEST_CODE,
          Manifest.permission.ACCESS_FINE_LOCATION, false, true, R.string.permission_rationale_location);
    }
  }

  /**
   * Only permission results carrying this code are handled below.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

  private GoogleMap mGoogleMap;
  /**
   * Set when the permission is refused, and cleared once the denial dialog has been shown in
   * onResume.
   */
  private boolean mShowPermissionDeniedDialog = false;

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {

    if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
      return;
    }
    if (PermissionUtils.isPermissionGranted(permissions, grantResults,
        Manifest.permission.ACCESS_FINE_LOCATION)) {
      setUpMap();
    } else {
      // The dialog is deferred to onResume so that its fragment transaction runs while the
      // fragment is resumed.
      mShowPermissionDeniedDialog = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mShowPermissionDeniedDialog) {
      (PermissionUtils.PermissionDeniedDialog.newInstance(false))
          .show(getFragmentManager(), "dialog");
      mShowPermissionDeniedDialog = false;
    }
  }

  /**
   * True once onMapReady has delivered a map; setUpMap and the location callbacks do nothing
   * before then.
   */
  private boolean checkReady() {

    if (mGoogleMap == null) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Each cast fails fast with a ClassCastException if the host lacks the interface, so later
      // callbacks can use the fields without checks.
      dataPasser = (OnMapDataPass) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + "must implement interface");
    }
    try {
      locationDataPasser = (OnLocationDataPass) activity;

    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + "must implement interface");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_map, container, false);

    return v;
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    // Cleared so that each new view looks up or creates the child map fragment again.
    map = null;
    setUpMapIfNeeded();

    tariffMap = new SparseArray<>();

    if (lm == null) {
      lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    }

    try {
      lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    try {
      lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  @Override
  public void onDetach() {
    // The fragment library destroys and replaces the child manager itself once this returns.
    super.onDetach();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Cancels queued requests tagged "mapFragment" so their callbacks are not delivered while the
    // fragment is paused.
    BaseActivity.getRequestQueue().cancelAll("mapFragment");
  }

  private void setUpMapIfNeeded() {
    if (map == null) {
      // A child kept by the fragment manager after recreation is reused under the same tag, so a
      // second map is not added to the container.
      map = ((SupportMapFragment)
          getChildFragmentManager().findFragmentByTag("sMapFrag"));

      if (map == null) {
        map = new SupportMapFragment();
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.frag_map, map, "sMapFrag")
            .commit();
      }

      // onMapReady runs later; nothing on the map can be used before then.
      map.getMapAsync(this);
    }
  }

  private void setUpMap() {
    try {
      if (!checkReady()) {
        return;
      }
      mGoogleMap.setMyLocationEnabled(true);
      // The location dot is shown but the built-in my-location button is hidden.
      mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

      // Registered before the first camera move, so the host also receives the initial centre.
      mGoogleMap.setOnCameraChangeListener(this);

      mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15.0f));

      moveToLastLocation();
    } catch (Exception e) {
      // Retry once the view has been laid out
      final View mapView = getView();
      if (mapView.getViewTreeObserver().isAlive()) {
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @SuppressWarnings("deprecation")
          @Override
          public void onGlobalLayout() {
            // Removed at once, so the retry runs on the first layout pass only.
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            mGoogleMap.setMyLocationEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);

            mGoogleMap.setOnCameraChangeListener(MapFragment.this);

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15.0f));
            moveToLastLocation();

          }
        });
      }
    }
  }

  /*
   * Moves the camera to the best available location, if one is found.
   */
  private void moveToLastLocation() {
    // Null fixes and an unready map are ignored; a valid fix is animated to at zoom 15 on the UI
    // thread and stored in myLocation.
    final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
      @Override
      public void gotLocation(final Location location) {

        if (location == null) {
          return;
        }

        if (!checkReady()) {
          return;
        }

        final LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

        // The worker thread only posts the camera move to the UI thread, then sleeps 300 ms before
        // ending.
        new Thread() {
          @Override
          public void run() {
            try {
              Activity activity = getActivity();
              if (activity == null) {
                return;
              }
              activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  System.out.println("Moving to my location now");
                  mGoogleMap.animateCamera(CameraUpdateFactory
                      .newLatLngZoom(latlng, 15.0f));
                  // Assigns the LatLng field, because the local MyLocation declared below is not
                  // in scope here.
                  myLocation = latlng;
                }
              });
              Thread.sleep(300);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }.start();
      }
    };
    // From here on the local name hides the field; on failure only a message is printed, and the
    // camera stays where setUpMap put it.
    MyLocation myLocation = new MyLocation();
    if (!myLocation.getBestLocation(getActivity(), locationResult)) {
      System.out.println("Can't get location, going to Dublin");
    }
  }

  /**
   * Works like moveToLastLocation but calls getLocation instead of getBestLocation, and on failure
   * moves to Constants.DUBLIN at zoom 13, a wider view than the 15 used for a fix.
   */
  private void moveToMyLocation() {
    final MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
      @Override
      public void gotLocation(Location location) {
        final LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());

        if (!checkReady()) {
          return;
        }
        new Thread() {
          @Override
          public void run() {
            try {
              Activity activity = getActivity();
              if (activity == null) {
                return;
              }
              activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                  System.out.println("Moving to my location now");
                  mGoogleMap.animateCamera(CameraUpdateFactory
                      .newLatLngZoom(latlng, 15.0f));
                  myLocation = latlng;
                }
              });
              Thread.sleep(300);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }.start();
      }
    };
    MyLocation myLocation = new MyLocation();
    if (!myLocation.getLocation(getActivity(), locationResult)) {
      System.out.println("Can't get location, going to Dublin");
      mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DUBLIN, 13.0f));
    }
  }

  @Override
  public void onClick(View v) {
  }

  @Override
  public void onCameraChange(CameraPosition newCameraPos) {
    // Called for programmatic moves as well as gestures, so the host hears about the setup and
    // location animations too.
    point = newCameraPos.target;
    locationDataPasser.onLocationDataPass(point);
  }
}
