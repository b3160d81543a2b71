// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

/** Constants for {@link Wallet.WalletOptions}. The value is this stand-in's own. */
public final class WalletConstants {
    /** Google Pay's test environment: test cards, no real charges. */
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
