package au.com.dalrobex

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.stubs.backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/**
 * Readies the JVM as the host, from each test class's @BeforeClass (before the application is
 * made). The stand-in gets one address for the whole run: the app reads dalrobex.api.base once,
 * when it first builds its clients, and each test starts a fresh [startBackend] there. And as on
 * Android, uncaught exceptions get a default handler: Crashlytics hands them on to it and exits
 * the JVM when there is none (Firebase Sessions throws on a thread of its own when its service's
 * binder, which Robolectric leaves null, is used).
 */
fun prepareHost(): String {
    if (Thread.getDefaultUncaughtExceptionHandler() == null) {
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in $thread: $e") }
    }
    return System.getProperty("dalrobex.api.base")
        ?: "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}".also { System.setProperty("dalrobex.api.base", it) }
}

fun startBackend(): BackendServer = BackendServer.start(prepareHost().substringAfterLast(':').toInt())

/** Runs the main looper while the stand-in answers on its own threads, [tries] times at most; true once [done] holds. */
fun waitFor(tries: Int = 60, done: () -> Boolean): Boolean {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        if (done()) return true
        Thread.sleep(50)
    }
    return done()
}

/** Lets the main looper and the stand-in's threads run for [steps] quarter-seconds of clock (two seconds unless told). */
fun settle(steps: Int = 8) = repeat(steps) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    Thread.sleep(50)
}

/**
 * A test class against the stand-in: the host readied before the application is made, the device
 * on Wi-Fi and a fresh [startBackend] for each test (before the subclass's own @Before).
 */
abstract class StandInTest {
    protected lateinit var server: BackendServer

    @Before
    fun startServer() {
        onWifi()
        server = startBackend()
    }

    @After
    fun stopServer() = server.stop()

    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }
}

/**
 * Makes this device a registered user: a motorist signs up in the stand-in with [phone] and one
 * vehicle, the device is registered and verified by SMS code, and the keys that the sign-up
 * screens store are written to "userDetails".
 */
fun registerUser(server: BackendServer, phone: String = "+61412345678"): JsonObject {
    val session = (URL(server.baseUrl() + "/Core/Sessions").openConnection() as HttpURLConnection)
        .apply { requestMethod = "POST"; doOutput = true; setRequestProperty("Content-Type", "application/json"); outputStream.use { it.write("{}".toByteArray()) } }.getHeaderField("Pz-Authorisation")
    val account = server.call("POST", "/ParkingTag/SignUp", """{"UserRequest":{"UserName":"driver","FirstName":"Dee","LastName":"Driver",
        "Password":"secret99","Emails":["dee@example.com"],"MobilePhones":["$phone"]},
        "ParkingTagAccount":{"Vehicles":[{"NumberPlate":"ABC123","StateOfRegistration":"VIC"}],"UserAckSpecialPlate":true}}""", session)
    val device = server.call("POST", "/Core/Devices", """{"DeviceUniqueId":"test-device","PhoneNumber":"$phone"}""", session)
    val verified = server.call("PUT", "/Core/Devices/${device["DeviceId"].asInt}",
        """{"DeviceUniqueId":"test-device","VerificationCode":"${device["VerificationCode"].asString}"}""", session)
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
        .putBoolean("onboarding", false).putBoolean("deviceRegistered", true).putString("phoneNumber", phone)
        .putString("deviceUniqueId", "test-device").putString("devicePassword", verified["DevicePassword"].asString)
        .putInt("userID", account["UserId"].asInt).putString("sessionToken", account["SessionToken"].asString).commit()
    return account
}

/** A request to the stand-in as the app sends it, with [session] when given: the answer's body (an error's too). */
fun BackendServer.call(method: String, path: String, body: String? = null, session: String? = null): JsonObject {
    val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    session?.let { connection.setRequestProperty("Pz-Authorisation", it) }
    body?.let { b ->
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(b.toByteArray()) }
    }
    val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
    return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
}

/** The same request with the session of [account]. */
fun BackendServer.call(account: JsonObject, method: String, path: String, body: String? = null) =
    call(method, path, body, account["SessionToken"].asString)

/** Stores a payment card on [account], as the payment details screen does. */
fun BackendServer.addCard(account: JsonObject) = call(account, "PUT", "/V2/Core/Users/${account["UserId"].asInt}/PaymentMeans",
    """{"CardNumber":"4111111111111111","CVV2":"123","ExpiryDate":"2035-12","CardHolderName":"Dee Driver"}""")

/** The active parking sessions the stand-in holds for [account]. */
fun BackendServer.activeTickets(account: JsonObject): JsonArray = call(account, "GET", "/V2/ParkingTag/Tickets")["TicketList"].asJsonArray

/**
 * [account] stores a card and parks its vehicle in [zone] for [minutes], as SetUpParking does (POST
 * /V2/ParkingTag/Tickets), with the expiry and [drivingReminder] reminders when that is given.
 */
fun BackendServer.startParking(account: JsonObject, zone: String = "10001234", minutes: Int = 60, drivingReminder: Boolean? = null): JsonObject {
    addCard(account)
    val reminders = drivingReminder?.let { ""","DrivingReminder":$it,"Reminder":true""" } ?: ""
    return call(account, "POST", "/V2/ParkingTag/Tickets",
        """{"ZoneName":"$zone","Duration":$minutes,"VehicleId":${account["VehicleIds"].asJsonArray[0].asInt}$reminders}""")
}
