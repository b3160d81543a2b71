/*
 * Implements AuthStorage over a single injected SharedPreferences. Every setter goes through
 * setOrRemove, which opens its own edit and applies it, so a null value deletes the key rather
 * than storing null. Several getters return a fixed default instead of null when the key is
 * absent. saveNewSession writes the timestamp, the type and the token as three separate edits.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.storage

import android.content.SharedPreferences

import androidx.core.content.edit

import javax.inject.Inject

class AuthStorageImpl @Inject constructor(private val preferences: SharedPreferences) : AuthStorage {
    override fun getSessionToken() = preferences.getString(AuthStorage.KEY_SESSION_TOKEN, null)

    override fun setSessionToken(value: String?) {
        setOrRemove(AuthStorage.KEY_SESSION_TOKEN, value)
    }

    /**
     * A missing key yields 0L, so callers never see null here despite the Long? type.
     */
    override fun getSessionTokenFetchedTS() =
        preferences.getLong(AuthStorage.KEY_SESSION_TOKEN_FETCHED_TS, 0L)

    override fun setSessionTokenFetchedTS(value: Long?) {
        setOrRemove(AuthStorage.KEY_SESSION_TOKEN_FETCHED_TS, value)
    }

    /**
     * A missing key yields 1, the same value saveNewSession writes for a new session.
     */
    override fun getSessionType(): Int? = preferences.getInt(AuthStorage.KEY_SESSION_TYPE, 1)

    override fun setSessionType(value: Int?) {
        setOrRemove(AuthStorage.KEY_SESSION_TYPE, value)
    }

    override fun getDeviceUniqueId(): String? {
        return preferences.getString(AuthStorage.KEY_DEVICE_UNIQUE_ID, null)
    }

    override fun setDeviceUniqueId(value: String?) {
        setOrRemove(AuthStorage.KEY_DEVICE_UNIQUE_ID, value)
    }

    override fun getDevicePassword(): String? {
        return preferences.getString(AuthStorage.KEY_DEVICE_PASSWORD, null)
    }

    override fun setDevicePassword(value: String?) {
        setOrRemove(AuthStorage.KEY_DEVICE_PASSWORD, value)
    }

    override fun getPhoneNumber(): String? {
        return preferences.getString(AuthStorage.KEY_PHONE_NUMBER, null)
    }

    override fun setPhoneNumber(value: String?) {
        return setOrRemove(AuthStorage.KEY_PHONE_NUMBER, value)
    }

    override fun getBalance(): Float? {
        // A missing key yields 0f, so a cleared balance reads back as zero, not null.
        return preferences.getFloat(AuthStorage.KEY_BALANCE, 0f)
    }

    override fun setBalance(value: Float?) {
        return setOrRemove(AuthStorage.KEY_BALANCE, value)
    }

    /**
     * Store session data using the new session token
     */
    override fun saveNewSession(newSessionToken: String?) {
        // The timestamp and type are stamped only for a non-null token. Saving null leaves both
        // keys in place and removes just the token.
        if (newSessionToken != null) {
            // new session - save current timestamp
            setSessionTokenFetchedTS(System.currentTimeMillis())
            setSessionType(1)
        }
        // This runs last, so the token is written after its timestamp and type.
        setSessionToken(newSessionToken)
    }

    /**
     * The value's runtime type picks the put method; for example, a Long timestamp lands in
     * putLong. The edit extension applies asynchronously by default. Any type outside the listed
     * ones throws UnsupportedOperationException.
     */
    private fun setOrRemove(key: String, value: Any?) {
        preferences.edit {
            when (value) {
                // The null case must stay first: every nullable `is` check below would also match
                // null.
                null -> remove(key)
                is String? -> putString(key, value)
                is Int? -> putInt(key, value)
                is Boolean? -> putBoolean(key, value)
                is Float? -> putFloat(key, value)
                is Long? -> putLong(key, value)
                else -> throw UnsupportedOperationException("Not implemented yet")
            }
        }
    }
}
