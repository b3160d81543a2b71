/*
 * Builds AppRequestInterceptor objects for Dagger: get() reads the AuthStorage provider and passes
 * the result to the constructor through newInstance.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRequestInterceptor_Factory implements Factory<AppRequestInterceptor> {
  private final Provider<AuthStorage> storageProvider;

  public AppRequestInterceptor_Factory(Provider<AuthStorage> storageProvider) {
    this.storageProvider = storageProvider;
  }

  @Override
  public AppRequestInterceptor get() {
    // Every call constructs a new interceptor; any sharing comes from the storage provider.
    return newInstance(storageProvider.get());
  }

  public static AppRequestInterceptor_Factory create(Provider<AuthStorage> storageProvider) {
    return new AppRequestInterceptor_Factory(storageProvider);
  }

  public static AppRequestInterceptor newInstance(AuthStorage storage) {
    return new AppRequestInterceptor(storage);
  }
}
