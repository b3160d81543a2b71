package au.com.dalrobex.parking

import au.com.dalrobex.stubs.backend.BackendServer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals

private fun BackendServer.call(method: String, path: String, account: JsonObject, body: String? = null): HttpURLConnection =
    (URL(baseUrl() + path).openConnection() as HttpURLConnection).apply {
        requestMethod = method
        setRequestProperty("Pz-Authorisation", account["SessionToken"].asString)
        if (body != null) {
            doOutput = true
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
        }
    }

/** The active parking sessions the stand-in holds for [account]. */
fun BackendServer.activeTickets(account: JsonObject): JsonArray = call("GET", "/V2/ParkingTag/Tickets", account).run {
    JsonParser.parseString(inputStream.bufferedReader().readText()).asJsonObject.getAsJsonArray("TicketList")
}

/** Stores a payment card on [account], as the payment details screen does. */
fun BackendServer.addCard(account: JsonObject) {
    val body = """{"CardNumber":"4111111111111111","CVV2":"123","ExpiryDate":"2035-12","CardHolderName":"Dee Driver"}"""
    assertEquals(200, call("PUT", "/Core/Users/${account["UserId"].asInt}/PaymentMeans", account, body).responseCode)
}
