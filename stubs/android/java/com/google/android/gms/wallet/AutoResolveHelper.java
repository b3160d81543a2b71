// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

/** Holds the status code a payment result carries when it failed with an error. */
public final class AutoResolveHelper {
    /** Status code of a payment result that ended in an error (distinct from CommonStatusCodes.SUCCESS). */
    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }
}
