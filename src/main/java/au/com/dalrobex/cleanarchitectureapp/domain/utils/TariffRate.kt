/*
 * Pairs an optional time-range label with its display cost text.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.utils

data class TariffRate(val timeRange: String?, val cost: String)
