package au.com.dalrobex.cleanarchitectureapp.domain.googlepay

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import java.math.BigDecimal
import java.util.Currency
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds the Google Pay API (version 2) request JSON and the PaymentsClient that sends it.
 * Only card payments are offered; the card is tokenised through the payment gateway below.
 */
object GooglePayPaymentsUtil {
    /** Google Pay environment: TEST gives test cards and never charges. */
    private const val PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_TEST

    /** Payment gateway that receives the card token (Google Pay's example gateway until a real one is set). */
    private const val GATEWAY = "example"
    private const val GATEWAY_MERCHANT_ID = "exampleGatewayMerchantId"

    /** Name shown to the payer on the payment sheet. */
    private const val MERCHANT_NAME = "DalroBex Parking"

    private val ALLOWED_CARD_NETWORKS = listOf("AMEX", "MASTERCARD", "VISA")
    private val ALLOWED_CARD_AUTH_METHODS = listOf("PAN_ONLY", "CRYPTOGRAM_3DS")

    fun createPaymentsClient(context: Context): PaymentsClient =
        Wallet.getPaymentsClient(
            context,
            Wallet.WalletOptions.Builder().setEnvironment(PAYMENTS_ENVIRONMENT).build(),
        )

    /** Asks whether the payer can pay by card with Google Pay (no gateway or price needed). */
    fun isReadyToPayRequest(): JSONObject =
        baseRequest().put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod()))

    /**
     * The request that opens the payment sheet for priceCents (minor units of currencyCode, so
     * 1250 with "AUD" is 12.50) as the final price.
     */
    fun getPaymentDataRequest(priceCents: Long, currencyCode: String): JSONObject {
        require(priceCents >= 0) { "priceCents must not be negative: $priceCents" }
        val currency = currencyCode.trim().uppercase(Locale.ROOT)
        return baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod()))
            .put(
                "transactionInfo",
                JSONObject()
                    .put("totalPrice", formatPrice(priceCents, currency))
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", currency),
            )
            .put("merchantInfo", JSONObject().put("merchantName", MERCHANT_NAME))
    }

    private fun baseRequest(): JSONObject =
        JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    private fun baseCardPaymentMethod(): JSONObject =
        JSONObject()
            .put("type", "CARD")
            .put(
                "parameters",
                JSONObject()
                    .put("allowedAuthMethods", JSONArray(ALLOWED_CARD_AUTH_METHODS))
                    .put("allowedCardNetworks", JSONArray(ALLOWED_CARD_NETWORKS)),
            )

    private fun cardPaymentMethod(): JSONObject =
        baseCardPaymentMethod().put(
            "tokenizationSpecification",
            JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put(
                    "parameters",
                    JSONObject()
                        .put("gateway", GATEWAY)
                        .put("gatewayMerchantId", GATEWAY_MERCHANT_ID),
                ),
        )

    /** Minor units to a decimal string with the currency's own number of decimals (2 if unknown). */
    private fun formatPrice(priceCents: Long, currencyCode: String): String {
        val fractionDigits =
            runCatching { Currency.getInstance(currencyCode).defaultFractionDigits }
                .getOrNull()
                ?.takeIf { it >= 0 }
                ?: 2
        return BigDecimal.valueOf(priceCents, fractionDigits).toPlainString()
    }
}
