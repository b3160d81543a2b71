// Stand-in for Google Pay (com.google.android.gms:play-services-wallet), used because the library is
// not available here. Written only from how this app calls it: Google Pay is never available and
// nothing is ever paid.
package com.google.android.gms.wallet;

import android.content.Context;
import java.util.Objects;

/** Entry point that builds a {@link PaymentsClient}. */
public final class Wallet {
    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Context context, WalletOptions options) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(options, "options");
        return new PaymentsClient();
    }

    /** Options for the client: the Google Pay environment (one of the WalletConstants.ENVIRONMENT_ values). */
    public static final class WalletOptions {
        final int environment;

        private WalletOptions(int environment) {
            this.environment = environment;
        }

        public static final class Builder {
            private int environment = WalletConstants.ENVIRONMENT_TEST;

            public Builder() {
            }

            public Builder setEnvironment(int environment) {
                this.environment = environment;
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions(environment);
            }
        }
    }
}
