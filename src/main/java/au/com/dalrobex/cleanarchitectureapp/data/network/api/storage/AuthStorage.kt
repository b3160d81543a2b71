/*
 * Declares the storage contract for session and device credentials: a nullable getter and setter
 * for each value, plus saveNewSession for writing a fresh token. The companion's strings are the
 * preference keys. ApiUtils.clearAppStateAndRelaunch uses some of these keys to remove entries
 * directly, bypassing this interface.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.storage

interface AuthStorage {

    fun getSessionToken(): String?

    fun setSessionToken(value: String?)

    fun getSessionTokenFetchedTS(): Long?

    fun setSessionTokenFetchedTS(value: Long?)

    fun getSessionType(): Int?

    fun setSessionType(value: Int?)

    fun getDeviceUniqueId(): String?

    fun setDeviceUniqueId(value: String?)

    fun getDevicePassword(): String?

    fun setDevicePassword(value: String?)

    fun getPhoneNumber(): String?

    fun setPhoneNumber(value: String?)

    fun getBalance(): Float?

    fun setBalance(value: Float?)

    /**
     * Writes the token along with its related session fields. Implementations decide what happens
     * to those fields when the token is null.
     */
    fun saveNewSession(newSessionToken: String?)

    /**
     * Renaming a key orphans values already saved under the old name. ApiUtils also removes
     * entries by these keys, so both places depend on the same strings.
     */
    companion object {
        const val KEY_SESSION_TOKEN = "sessionToken"
        const val KEY_SESSION_TOKEN_FETCHED_TS = "sessionTokenFetchedTimestamp"
        const val KEY_SESSION_TYPE = "sessionType"

        const val KEY_DEVICE_UNIQUE_ID = "deviceUniqueId"
        const val KEY_DEVICE_PASSWORD = "devicePassword"
        const val KEY_PHONE_NUMBER = "phoneNumber"
        const val KEY_BALANCE = "balance"
    }
}
