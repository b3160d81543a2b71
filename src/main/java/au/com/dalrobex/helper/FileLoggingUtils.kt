/*
 * Appends one timestamped debug line per call to a text file in the app's external files
 * directory, and returns early when Utils.isProduction() is true or no context is given. The
 * private storage-state checks decide between writing the file and showing a toast.
 */
package au.com.dalrobex.helper

import android.content.Context
import android.os.Environment
import android.widget.Toast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

object FileLoggingUtils {
    fun writeDebugLog(context: Context?, debugText: String) {
        if (Utils.isProduction()) {
            return
        }

        if (context == null) {
            return
        }
        // Writing proceeds only when the external storage state is MEDIA_MOUNTED; any other state,
        // including a read-only mount, falls through to the toast.
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly) {
            val sep = System.lineSeparator()
            val date = Calendar.getInstance().time.toString()
            val file = File(context.getExternalFilesDir("MyFileStorage"), "DebugLog.txt")

            try {
                // Opening in append mode keeps earlier entries; each call adds a line shaped as
                // "<date> - <text>" ended by the platform line separator.
                val os = FileOutputStream(file, true)
                os.write(date.toByteArray())
                os.write(" - ".toByteArray())
                os.write(debugText.toByteArray())

                os.write(sep.toByteArray())
                os.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                context.applicationContext,
                "File storage not available.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private val isExternalStorageReadOnly: Boolean
        /* Checks if external storage is mounted read-only */
        get() {
            val extStorageState = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED_READ_ONLY == extStorageState
        }

    private fun isExternalStorageAvailable(): Boolean {
        val extStorageState = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == extStorageState
    }
}
