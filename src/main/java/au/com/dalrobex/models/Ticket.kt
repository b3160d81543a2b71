/*
 * Ticket holds the state of one parking ticket and implements Parcelable so an instance can be
 * passed between Android components. Serialisation is split across writeToParcel and the Parcel
 * constructor, which must write and read the same fields in exactly the same order, because a
 * Parcel is read back by position and not by name. Nullable Doubles go through writeValue and
 * readValue so that null survives the round trip, and Booleans are stored as single bytes.
 */
package au.com.dalrobex.models

import android.os.Parcel
import android.os.Parcelable

class Ticket : Parcelable {

    var vehicleLabel: String? = null

    var links: List<Link> = ArrayList()

    var ticketId: Int = 0
    var ticketStatus: String? = null
    var ticketStartTime: String? = null
    var ticketEndTime: String? = null

    var scheduleReminders: List<ScheduledReminder> = ArrayList()

    var ticketInitiated: String? = null
    var duration: Int = 0
    var balance: Double? = null
    var isSmsReminder: Boolean = false

    var isReminder: Boolean = false
    var parkingCost: Double? = null
    var zoneName: String? = null
    var vehicleId: Int = 0
    var vehicleNumberPlate: String? = null
    var currentSmsReminderOption: Int = 0

    constructor()

    override fun toString(): String {
        // A null label or plate is rendered as the text "null", e.g. "null - ABC123".
        return vehicleLabel + " - " + vehicleNumberPlate
    }

    // vehicleLabel, links and scheduleReminders are not parcelled
    constructor(parcel: Parcel) {
        ticketId = parcel.readInt()
        ticketStatus = parcel.readString()
        ticketStartTime = parcel.readString()
        ticketEndTime = parcel.readString()
        ticketInitiated = parcel.readString()
        duration = parcel.readInt()
        // readValue gives back null when null was written, and the safe cast keeps it null instead
        // of throwing.
        balance = parcel.readValue(Double::class.java.classLoader) as? Double
        // Any non-zero byte reads as true, matching the 1 or 0 written in writeToParcel.
        isSmsReminder = parcel.readByte() != 0.toByte()
        isReminder = parcel.readByte() != 0.toByte()
        parkingCost = parcel.readValue(Double::class.java.classLoader) as? Double
        zoneName = parcel.readString()
        vehicleId = parcel.readInt()
        vehicleNumberPlate = parcel.readString()
        currentSmsReminderOption = parcel.readInt()
    }

    /**
     * The order of these writes is the contract the Parcel constructor relies on; inserting or
     * moving a field here without the same change there shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ticketId)
        dest.writeString(ticketStatus)
        dest.writeString(ticketStartTime)
        dest.writeString(ticketEndTime)
        dest.writeString(ticketInitiated)
        dest.writeInt(duration)
        dest.writeValue(balance)

            isSmsReminder.let {
                 // Booleans are encoded as 1 for true and 0 for false.
                 dest.writeByte(if (isSmsReminder) 1.toByte() else 0.toByte())
            }

            isReminder.let {
                dest.writeByte(if (isReminder) 1.toByte() else 0.toByte())
            }
        dest.writeValue(parkingCost)
        dest.writeString(zoneName)
        dest.writeInt(vehicleId)
        dest.writeString(vehicleNumberPlate)
        dest.writeInt(currentSmsReminderOption)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator through the static field named CREATOR, which this
     * named companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<Ticket> {
        override fun createFromParcel(parcel: Parcel): Ticket {
            return Ticket(parcel)
        }

        override fun newArray(size: Int): Array<Ticket?> {
            // The array is only allocated here; every slot starts as null and is filled by the
            // caller.
            return arrayOfNulls(size)
        }
    }
}
