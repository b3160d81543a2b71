package au.com.dalrobex.cleanarchitectureapp.domain.googlemaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Align
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import au.com.dalrobex.R
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng

object MarkerUtils {
    /**
     * Converts a vector image to a bitmap descriptor for a marker icon
     */
    fun bitmapDescriptorFromVector(context: Context, vectorResId: Int): BitmapDescriptor? {
        // Returns null when no drawable is found for the id. A drawable paints only inside its
        // bounds, which start empty, so setBounds is required. A drawable with no intrinsic size
        // (-1) makes createBitmap throw.
        return ContextCompat.getDrawable(context, vectorResId)?.run {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            BitmapDescriptorFactory.fromBitmap(bitmap)
        }
    }

    fun drawPWithZoneNumberBitmapForMarker(zoneNumber: String, context: Context): Bitmap? {
        val resources = context.resources
        return try {
            // @mark Time to draw the zone number to attach to the p
            val zoneNumberPaint = Paint().apply{
                color = Color.BLACK
                textAlign = Align.CENTER
                // Text size is 16 scaled by screen density, so it is 32 px at density 2.
                textSize = 16 * resources.displayMetrics.density
            }

            //@mark Draw a bounding box for the zone number
            // Start drawing Zone number box to attach to pin
            val rectgd = GradientDrawable()
            // The box is 20% wider than the text, so 50 px of text gives 60 px. An empty
            // zoneNumber gives width 0, which makes createBitmap below throw, and null is
            // returned.
            val boxWidth = (zoneNumberPaint.measureText(zoneNumber, 0, zoneNumber.length) * 1.2).toInt()
            // Box height is the full font height, from top to bottom
            val boxHeight = (zoneNumberPaint.fontMetrics.bottom - zoneNumberPaint.fontMetrics.top).toInt()
            rectgd.setSize(boxWidth, boxHeight)
            rectgd.bounds = Rect(0, 0, boxWidth, boxHeight)
            rectgd.setColor(Color.WHITE)
            // Sets all the rounding of the box
            rectgd.cornerRadii = FloatArray(8) {45f}
            rectgd.setStroke(4, Color.BLACK)

            // Create a canvas that we will draw to, have that canvas draw the bounding box
            val canvas = Canvas()
            // setSize made the intrinsic size equal to boxWidth by boxHeight.
            val boxZoneNumberBitmap = Bitmap.createBitmap(
                rectgd.intrinsicWidth,
                rectgd.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            canvas.setBitmap(boxZoneNumberBitmap)
            rectgd.draw(canvas)

            // Draw the zone number text in a box to its parent bitmap
            canvas.drawText(
                zoneNumber,
                (canvas.width / 2).toFloat(),
                ((canvas.height / 2) - ((zoneNumberPaint.descent() + zoneNumberPaint.ascent()) / 2)).toInt().toFloat(),
                zoneNumberPaint
            )

            // Drawings of the zone number complete. Time to grab our P Marker that will be drawn
            // underneath them.
            val parkingIndicatorPBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_park_pin)

            // Create an outer canvas and bitmap to draw the outer image
            val outerCanvas = Canvas()
            // Height is the box, a 10 px gap, then the pin, so a 60x40 box and a 48 px pin give
            // 60x98. Width is the box width only, so a wider pin is clipped on both sides. If the
            // pin cannot be decoded, its null bitmap throws here and is caught.
            val outerImage = Bitmap.createBitmap(
                boxZoneNumberBitmap.width,
                boxZoneNumberBitmap.height + 10 + parkingIndicatorPBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            outerCanvas.setBitmap(outerImage)

            // Zone number box on top, P marker centred below it
            outerCanvas.drawBitmap(boxZoneNumberBitmap, 0f, 0f, Paint())
            outerCanvas.drawBitmap(
                parkingIndicatorPBitmap,
                (outerImage.width / 2 - parkingIndicatorPBitmap.width / 2).toFloat(),
                (boxZoneNumberBitmap.height + 10).toFloat(),
                Paint()
            )
            outerImage
        } catch (e: Exception){
            // Drawing failed, no bitmap is returned
            e.printStackTrace()
            null
        }
    }

    /**
     * Find a rough median point in a list of points - A simple attempt to find the center of the
     * expected cluster region
     * returns null if the list is empty, otherwise the midpoint between the min and max
     * latitude and longitude
     */
    fun List<LatLng>.getMedianPoint(): LatLng? {
        return if (isEmpty()) null
        else {
            // This takes the extremes of each axis, so the result is the centre of the bounding
            // box rather than a true median.
            val lowestLat = sortedBy { it.latitude }[0].latitude
            val highestLat = sortedByDescending { it.latitude }[0].latitude

            val lowestLng = sortedBy { it.longitude }[0].longitude
            val highestLng = sortedByDescending { it.longitude }[0].longitude

            // For example, latitudes -33.9 and -33.7 average to -33.8.
            val averageLat = (lowestLat + highestLat) / 2
            val averageLng = (lowestLng + highestLng) / 2
            return LatLng(averageLat, averageLng)
        }
    }

    @JvmName("medianPointOf") fun getMedianPoint(points: List<LatLng>): LatLng? = points.getMedianPoint()
}
