/*
 * Supplies a PaymentsClient by passing a Context from the provider to
 * GooglePayModule.INSTANCE.providePaymentsClient. The module is a singleton object, so the factory
 * keeps no module field. Each get() call asks the module for a client.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import android.content.Context;

import com.google.android.gms.wallet.PaymentsClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class GooglePayModule_ProvidePaymentsClientFactory implements Factory<PaymentsClient> {
  private final Provider<Context> contextProvider;

  public GooglePayModule_ProvidePaymentsClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PaymentsClient get() {
    return providePaymentsClient(contextProvider.get());
  }

  public static GooglePayModule_ProvidePaymentsClientFactory create(
      Provider<Context> contextProvider) {
    return new GooglePayModule_ProvidePaymentsClientFactory(contextProvider);
  }

  public static PaymentsClient providePaymentsClient(Context context) {
    // A null from the module method becomes a NullPointerException here instead of reaching
    // injected code.
    return Preconditions.checkNotNullFromProvides(GooglePayModule.INSTANCE.providePaymentsClient(context));
  }
}
