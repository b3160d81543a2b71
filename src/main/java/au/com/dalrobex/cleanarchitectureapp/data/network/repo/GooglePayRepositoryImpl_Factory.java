/*
 * Produces GooglePayRepositoryImpl objects from a single PaymentsClient provider. get() resolves
 * the client and hands it to newInstance, while create() only wraps the provider in a new factory.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo;

import com.google.android.gms.wallet.PaymentsClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GooglePayRepositoryImpl_Factory implements Factory<GooglePayRepositoryImpl> {
  private final Provider<PaymentsClient> paymentsClientProvider;

  public GooglePayRepositoryImpl_Factory(Provider<PaymentsClient> paymentsClientProvider) {
    this.paymentsClientProvider = paymentsClientProvider;
  }

  @Override
  public GooglePayRepositoryImpl get() {
    // The client is requested on every call, so any reuse across repositories depends on how that
    // provider is scoped.
    return newInstance(paymentsClientProvider.get());
  }

  public static GooglePayRepositoryImpl_Factory create(
      Provider<PaymentsClient> paymentsClientProvider) {
    return new GooglePayRepositoryImpl_Factory(paymentsClientProvider);
  }

  public static GooglePayRepositoryImpl newInstance(PaymentsClient paymentsClient) {
    return new GooglePayRepositoryImpl(paymentsClient);
  }
}
