/*
 * Builds AppRequestAuthenticator objects for Dagger from two providers, one for AuthStorage and
 * one for AuthService. A component obtains the factory through create(), and each get() call reads
 * one value from each provider and hands them to newInstance, which calls the constructor
 * directly.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.authenticator;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService;
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRequestAuthenticator_Factory implements Factory<AppRequestAuthenticator> {
  private final Provider<AuthStorage> storageProvider;

  private final Provider<AuthService> authServiceProvider;

  public AppRequestAuthenticator_Factory(Provider<AuthStorage> storageProvider,
      Provider<AuthService> authServiceProvider) {
    this.storageProvider = storageProvider;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public AppRequestAuthenticator get() {
    // Storage is read before the service because Java evaluates arguments left to right, and every
    // call builds a new authenticator around whatever the providers return.
    return newInstance(storageProvider.get(), authServiceProvider.get());
  }

  public static AppRequestAuthenticator_Factory create(Provider<AuthStorage> storageProvider,
      Provider<AuthService> authServiceProvider) {
    return new AppRequestAuthenticator_Factory(storageProvider, authServiceProvider);
  }

  public static AppRequestAuthenticator newInstance(AuthStorage storage, AuthService authService) {
    return new AppRequestAuthenticator(storage, authService);
  }
}
