package au.com.dalrobex;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import javax.inject.Inject;

import au.com.dalrobex.beacons.BeaconHandler;
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState;
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.ActiveDetailsUseCase;
import au.com.dalrobex.models.ParkingAuthority;
import au.com.dalrobex.models.Zone;
import dagger.hilt.android.HiltAndroidApp;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The application: root of the Hilt components (PTApplication_HiltComponents) and the holder of
 * state that screens hand to each other (zones and parking authorities loaded by GetZoneData, a
 * zone picked near the user, a parking start in flight).
 */
@HiltAndroidApp(Application.class)
public class PTApplication extends Hilt_PTApplication {

    private static PTApplication instance;

    @Inject
    ActiveDetailsUseCase activeDetailsUseCase;

    private FirebaseAnalytics firebaseAnalytics;
    private List<List<Zone>> zones;
    private List<ParkingAuthority> parkingAuths;
    private String nearByZone;
    private boolean hasActiveRequestForParkingSessionStart;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // As FirebaseInitProvider does where the host runs it; a no-op once the default app exists.
        FirebaseApp.initializeApp(this);
        BeaconHandler.getInstance(this).initializeBeaconHandler();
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

    /**
     * Whether the user has a running parking session, from the active details the app holds
     * (fetched when none are cached). False when they can't be had.
     */
    public boolean hasActiveTickets() {
        try {
            AsyncState<Boolean> state = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> activeDetailsUseCase.hasActiveSessions(false, continuation));
            return state instanceof AsyncState.Success && Boolean.TRUE.equals(((AsyncState.Success<Boolean>) state).getValue());
        } catch (InterruptedException e) {
            return false;
        }
    }

    public boolean isHasActiveRequestForParkingSessionStart() {
        return hasActiveRequestForParkingSessionStart;
    }

    public void setHasActiveRequestForParkingSessionStart(boolean hasActiveRequestForParkingSessionStart) {
        this.hasActiveRequestForParkingSessionStart = hasActiveRequestForParkingSessionStart;
    }
}
