package au.com.dalrobex

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.stubs.backend.BackendServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL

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

/**
 * Makes this device a registered user: a motorist signs up in the stand-in with [phone] and one
 * vehicle, the device is registered and verified by SMS code, and the keys that the sign-up
 * screens store are written to "userDetails".
 */
fun registerUser(server: BackendServer, phone: String = "+61412345678"): JsonObject {
    fun call(method: String, path: String, body: String, session: String? = null): Pair<JsonObject, String?> {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        session?.let { connection.setRequestProperty("Pz-Authorisation", it) }
        connection.outputStream.use { it.write(body.toByteArray()) }
        val answer = connection.inputStream.bufferedReader().readText()
        return JsonParser.parseString(answer).asJsonObject to connection.getHeaderField("Pz-Authorisation")
    }
    val session = call("POST", "/Core/Sessions", "{}").second
    val account = call("POST", "/ParkingTag/SignUp", """{"UserRequest":{"UserName":"driver","FirstName":"Dee","LastName":"Driver",
        "Password":"secret99","Emails":["dee@example.com"],"MobilePhones":["$phone"]},
        "ParkingTagAccount":{"Vehicles":[{"NumberPlate":"ABC123","StateOfRegistration":"VIC"}],"UserAckSpecialPlate":true}}""", session).first
    val device = call("POST", "/Core/Devices", """{"DeviceUniqueId":"test-device","PhoneNumber":"$phone"}""", session).first
    val verified = call("PUT", "/Core/Devices/${device["DeviceId"].asInt}",
        """{"DeviceUniqueId":"test-device","VerificationCode":"${device["VerificationCode"].asString}"}""", session).first
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
        .putBoolean("onboarding", false).putBoolean("deviceRegistered", true).putString("phoneNumber", phone)
        .putString("deviceUniqueId", "test-device").putString("devicePassword", verified["DevicePassword"].asString)
        .putInt("userID", account["UserId"].asInt).putString("sessionToken", account["SessionToken"].asString).commit()
    return account
}
