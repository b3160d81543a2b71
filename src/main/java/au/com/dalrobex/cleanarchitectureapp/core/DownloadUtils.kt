package au.com.dalrobex.cleanarchitectureapp.core

import android.content.Context
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalTime

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtils {

    private const val TAG = "DownloadUtils"
    /**
     * The default name uses the nanosecond field of the current time, e.g. "123000000.pdf". A
     * download replaces the file of an earlier one that shares its name.
     */
    fun Context.downloadFileFromUrl(
        url: String,
        saveFileCallback: (
            context: Context,
            fileName: String,
            responseBodyBytes: ByteArray,
            onSuccessCallback: (File) -> Unit,
            onFailureCallback: () -> Unit,
        ) -> File,
        onSuccessCallback: (File) -> Unit,
        onFailureCallback: () -> Unit,
        fileName: String = "${LocalTime.now().nano}.pdf",
    ) {
        // An empty URL fails at once without a request.
        if (url.isEmpty()) {
            onFailureCallback()
            return
        }
        try {
            // enqueue is asynchronous, so both callbacks run on an OkHttp background thread rather
            // than the caller's thread.
            OkHttpClient().newCall(Request.Builder().url(url).build())
                .enqueue(
                    object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Log.e(TAG, e.toString())
                            onFailureCallback()
                        }

                        override fun onResponse(call: Call, response: Response) {
                            if (response.isSuccessful) {
                                val bodyBytes = try {
                                    response.body()?.bytes() ?: ByteArray(0)
                                } catch (e: IOException) {
                                    Log.e(TAG, e.toString())
                                    onFailureCallback()
                                    return
                                }
                                saveFileCallback(
                                    this@downloadFileFromUrl,
                                    fileName,
                                    bodyBytes,
                                    onSuccessCallback,
                                    onFailureCallback
                                )
                            } else {
                                // Non-2xx responses fail without passing on the body.
                                response.close()
                                onFailureCallback()
                            }
                        }
                    }
                )
        } catch (exception: Exception) {
            Log.e(TAG, exception.toString())
            onFailureCallback()
        }
    }

    /**
     * Saves a PDF file to the app's temporary directory.
     *
     * This function attempts to save the PDF file with the given [fileName] and [bytes] to the app's temporary directory.
     * If the file already exists, it is overwritten.
     *
     * @param context The context used to locate the temporary directory.
     * @param fileName The name of the file to save in the temporary directory.
     * @param bytes The byte array containing the PDF file data.
     * @param onSuccessCallback Function to call upon successful saving of the file.
     * @param onFailureCallback Function to call if there is an error saving the file.
     * @return The saved File, or null if saving failed.
     *
     * Note: The file is marked to be deleted on exit.
     */
    fun savePdfToAppTempDir(
        context: Context,
        fileName: String,
        bytes: ByteArray,
        onSuccessCallback: (File) -> Unit,
        onFailureCallback: () -> Unit,
    ): File? = try {
        val pdfFile = File(context.getTempDir(), fileName)
        val fileOutputStream = FileOutputStream(pdfFile)
        fileOutputStream.write(bytes)
        fileOutputStream.close()
        pdfFile.deleteOnExit()
        onSuccessCallback(pdfFile)
        pdfFile
    } catch (exception: Exception) {
        Log.e(TAG, exception.toString())
        onFailureCallback()
        null
    }

    /**
     * Only the "temp" directory itself is created. If mkdir fails, the later FileOutputStream
     * throws and the save reports failure.
     */
    fun Context.getTempDir() = File(this.filesDir, "temp").apply {
        if (!exists()) {
            mkdir()
        }
    }
}
