/*
 * Exception whose default message is the app's no-internet string resource, read through the
 * application context when it is constructed.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.model

import au.com.dalrobex.PTApplication
import au.com.dalrobex.R

class NoInternetException(
    msg: String = PTApplication.getContext().getString(R.string.no_internet_conneciton)
) :
    Exception(msg)
