package au.com.dalrobex.background

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.stubs.backend.BackendServer
import au.com.dalrobex.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A request to the stand-in with the session [session], as the app sends it. */
fun call(server: BackendServer, method: String, path: String, body: String?, session: String): JsonObject {
    val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    connection.setRequestProperty("Pz-Authorisation", session)
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
    }
    return JsonParser.parseString(connection.inputStream.bufferedReader().readText()).asJsonObject
}

/** The registered user [account] stores a card and parks the vehicle in zone 10001234 for an hour. */
fun startParking(server: BackendServer, account: JsonObject, drivingReminder: Boolean = true): JsonObject {
    val session = account["SessionToken"].asString
    call(server, "PUT", "/Core/Users/${account["UserId"].asInt}/PaymentMeans",
        """{"CardNumber2":"tok_visa","MaskedCardNumber":"XXXX-XXXX-XXXX-4242","CardType":"VISA","ExpiryDate":"2035-12","CardHolderName":"Dee Driver"}""", session)
    val vehicle = call(server, "GET", "/ParkingTag/Vehicles", null, session)["VehicleList"].asJsonArray[0].asJsonObject
    return call(server, "POST", "/ParkingTag/Tickets",
        """{"ZoneName":"10001234","Duration":60,"VehicleId":${vehicle["VehicleId"].asInt},"DrivingReminder":$drivingReminder,"Reminder":true}""", session)
}

/** The app starts as a registered user who has seen the terms and what's new, up to its first screen. */
fun launchRegistered(): Intent? {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
        .putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).commit()
    val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).create().start().resume().get()
    waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
    return shadowOf(launcher).nextStartedActivity
}
