/*
 * Converts Retrofit calls into AsyncState results. A request lambda first passes a connectivity
 * check. It then becomes Success, Error or Exception depending on status, body and thrown errors,
 * with toFlowAsyncState wrapping that in a flow. For failures, getServiceDetails parses the
 * response body into ServiceDetails. It reads a cloned buffer, so the body itself stays
 * unconsumed.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.util

import android.annotation.SuppressLint

import au.com.dalrobex.PTApplication
import au.com.dalrobex.cleanarchitectureapp.core.NetworkConnectivityChecker
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.ServiceDetails
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson

import java.nio.charset.Charset

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import okhttp3.ResponseBody

import okio.BufferedSource

import retrofit2.HttpException
import retrofit2.Response

/**
 * A cold flow: each collection re-runs the request and emits exactly two values, Loading and then
 * the result.
 */
fun <T> toFlowAsyncState(request: suspend () -> Response<T>): Flow<AsyncState<T>> {
    return flow {
        emit(AsyncState.Loading)
        // flowOn below moves both the connectivity check and the request onto the IO dispatcher.
        emit(toAsyncState(request))
    }.flowOn(Dispatchers.IO)
}

suspend fun <T> toAsyncState(request: suspend () -> Response<T>): AsyncState<T> {
    return try {
        // When there is no connection, Offline is returned before the request is ever invoked.
        if (NetworkConnectivityChecker.isDeviceConnectedToInternet(PTApplication.getContext()).not()) {
            return AsyncState.Offline
        }
        val response = request()
        // A 2xx with a null body, such as a 204, is not a Success. It becomes Error with code 204.
        if (response.isSuccessful && response.body() != null) {
            AsyncState.Success(value = response.body()!!)
        } else {
            AsyncState.Error(
                code = response.code(),
                message = response.message(),
                serviceDetails = response.getServiceDetails()
            )
        }
    } catch (httpException: HttpException) {
        // The request lambda may throw an HttpException; its status code and any parsed body
        // details are kept.
        AsyncState.Error(
            code = httpException.code(),
            message = httpException.message(),
            serviceDetails = httpException.response()?.getServiceDetails()
        )
    } catch (exception: Exception) {
        // Any other exception, such as a network failure, is wrapped as-is.
        AsyncState.Exception(e = exception)
    }
}

/**
 * UPPER_CAMEL_CASE maps a field named code to the JSON name Code. Any parse or read failure yields
 * null.
 */
fun okhttp3.Response.getServiceDetails() = try {
    Gson()
        .newBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
        .create()
        .fromJson(this.body().cloneString(), ServiceDetails::class.java)
} catch (exception: Exception) {
    null
}

fun <T> Response<T>.getServiceDetails() = try {
    Gson()
        .newBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
        .create()
        .let {
            // On success the raw OkHttp body is read; otherwise errorBody is read.
            if (this.isSuccessful) {
                it.fromJson<ServiceDetails>(this.raw().body().cloneString(), ServiceDetails::class.java)
            } else {
                it.fromJson(this.errorBody().cloneString(), ServiceDetails::class.java)
            }
        }
} catch (exception: Exception) {
    null
}

@SuppressLint("NewApi")
private fun ResponseBody?.cloneString(): String? {
    // A null body gives a null source, and every following step short-circuits to null.
    val source: BufferedSource? = this?.source()
    // This buffers the whole body into memory.
    source?.request(Long.MAX_VALUE)
    val buffer = source?.buffer
    // Reading a clone leaves the original buffer intact, so the body can still be consumed later.
    // The text is decoded as UTF-8.
    return buffer?.clone()?.readString(Charset.forName("UTF-8"))
}
