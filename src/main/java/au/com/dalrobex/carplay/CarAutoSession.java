package au.com.dalrobex.carplay;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.car.app.Screen;
import androidx.car.app.Session;

import au.com.dalrobex.PTApplication;
import au.com.dalrobex.carplay.screens.HomeScreen;
import au.com.dalrobex.models.ParkedVehicle;
import au.com.dalrobex.models.Vehicle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * One Android Auto session: it opens on the home screen and holds what the car screens share
 * while it lasts (the motorist's tickets and vehicles, the chosen vehicle and the client logos
 * already loaded).
 */
public class CarAutoSession extends Session {
    /**
     * Filled by HomeScreen from each valid-tickets response.
     */
    public ArrayList<ParkedVehicle> activeTickets;
    public JSONArray validTickets;
    public ArrayList<Vehicle> vehiclesList;
    /**
     * The vehicle new tickets are started for; null until the vehicles are loaded.
     */
    public Vehicle selectedVehicle;
    public int primaryVehicleId;
    public int motoristId;
    /**
     * Client logos by URL, so each is downloaded once per session.
     */
    public HashMap<String, Bitmap> clientBitMap = new HashMap<>();

    @NonNull
    @Override
    public Screen onCreateScreen(@NonNull Intent intent) {
        return new HomeScreen(this, getCarContext());
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return ((PTApplication) getCarContext().getApplicationContext()).getFirebaseAnalytics();
    }
}
