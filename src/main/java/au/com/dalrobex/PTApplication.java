package au.com.dalrobex;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import au.com.dalrobex.models.ParkingAuthority;
import au.com.dalrobex.models.Zone;
import dagger.hilt.android.HiltAndroidApp;

/**
 * The application: root of the Hilt components (PTApplication_HiltComponents) and the holder of
 * state that screens hand to each other (zones and parking authorities loaded by GetZoneData, a
 * zone picked near the user, a parking start in flight).
 */
@HiltAndroidApp(Application.class)
public class PTApplication extends Hilt_PTApplication {

    private static PTApplication instance;

    private FirebaseAnalytics firebaseAnalytics;
    private List<List<Zone>> zones;
    private List<ParkingAuthority> parkingAuths;
    private String nearByZone;
    private boolean hasActiveRequestForParkingSessionStart;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        return firebaseAnalytics;
    }

    public List<List<Zone>> getZones() {
        return zones;
    }

    public void setZones(List<List<Zone>> zones) {
        this.zones = zones;
    }

    public void setParkingAuths(List<ParkingAuthority> parkingAuths) {
        this.parkingAuths = parkingAuths;
    }

    public String getNearByZone() {
        return nearByZone;
    }

    public void setNearByZone(String nearByZone) {
        this.nearByZone = nearByZone;
    }

    public boolean isHasActiveRequestForParkingSessionStart() {
        return hasActiveRequestForParkingSessionStart;
    }

    public void setHasActiveRequestForParkingSessionStart(boolean hasActiveRequestForParkingSessionStart) {
        this.hasActiveRequestForParkingSessionStart = hasActiveRequestForParkingSessionStart;
    }
}
