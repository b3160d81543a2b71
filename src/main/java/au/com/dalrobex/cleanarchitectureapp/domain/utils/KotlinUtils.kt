/*
 * Small extension helpers for map polygons, link detection in text, lenient integer checks and
 * case-insensitive URI query lookup. Each String extension has an @JvmName twin taking the value
 * as a plain parameter.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

import android.net.Uri
import android.text.SpannableString
import android.text.util.Linkify
import au.com.dalrobex.models.PolygonShape
import com.google.android.gms.maps.model.LatLng

object KotlinUtils {

    /**
     * Flattens all polygons' coordinates into a single list, with index 0 as latitude and index 1
     * as longitude. A null list gives null.
     */
    fun List<PolygonShape>?.toLatLngList() =
        this?.map { it.polygonArea.coordinates }
            ?.flatMap { it }
            ?.map { LatLng(it[0], it[1]) }

    fun String.addLinks() = try {
        SpannableString(this).run {
            Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
            toString()
        }
    } catch (e: Exception) {
        this
    }
    /**
     * The extension and this function share the JVM signature addLinks(String), so the distinct
     * JvmName avoids the clash.
     */
    @JvmName("addLinksOf") fun addLinks(text: String) = text.addLinks()

    /**
     * Null, blank, "0" and non-numeric text such as " 5" or "abc" give false. "-3" gives true.
     */
    fun String?.isNonZeroIntString() = this?.let {
        if (it.isBlank() || it.isEmpty()) return@let false
        runCatching { it.toInt() != 0 }.getOrDefault(false)
    } ?: false
    @JvmName("isNonZeroIntStringOf") fun isNonZeroIntString(text: String?) = text.isNonZeroIntString()

    @Suppress("MemberVisibilityCanBePrivate")
    fun Uri.getQueryParameterIgnoreCase(key: String) =
        queryParameterNames.firstOrNull { it.equals(key, true) }?.let(::getQueryParameter)
}
