/*
 * Maps a TicketCost to a parking cost item by calling toParkingCost with ParkingCostItem in scope
 * as the receiver.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingCostItem
import au.com.dalrobex.models.TicketCost

internal fun TicketCostToParkingCost(
    it: TicketCost
) =
    with(ParkingCostItem) {
        it.toParkingCost()
    }
