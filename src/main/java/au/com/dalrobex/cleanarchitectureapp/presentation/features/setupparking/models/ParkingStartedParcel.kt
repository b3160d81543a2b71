/*
 * Carries zone, street and rego names between Android components as a hand-written Parcelable,
 * passed under KEY_PARKING_STARTED_PARCEL.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models

import android.os.Parcel
import android.os.Parcelable

data class ParkingStartedParcel(
    val zoneName: String,
    val streetName: String,
    val regoName: String,
) : Parcelable {

    /**
     * Parcel values are read back by position, so this write order must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zoneName)
        parcel.writeString(streetName)
        parcel.writeString(regoName)
    }

    override fun describeContents(): Int = 0

    companion object {
        const val KEY_PARKING_STARTED_PARCEL = "PARKING_STARTED_PARCEL_KEY"

        @JvmField
        val CREATOR: Parcelable.Creator<ParkingStartedParcel> =
            object : Parcelable.Creator<ParkingStartedParcel> {
                // Reads in write order, and !! throws if a string comes back null, so all three
                // fields must be written non-null.
                override fun createFromParcel(source: Parcel): ParkingStartedParcel =
                    ParkingStartedParcel(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!
                    )

                override fun newArray(size: Int): Array<ParkingStartedParcel?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
