/*
 * Builds AuthStorageImpl objects for Dagger by reading SharedPreferences from a provider and
 * passing them to the constructor through newInstance.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.api.storage;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthStorageImpl_Factory implements Factory<AuthStorageImpl> {
  private final Provider<SharedPreferences> preferencesProvider;

  public AuthStorageImpl_Factory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AuthStorageImpl get() {
    // A new AuthStorageImpl is created on each call, wrapping whatever preferences the provider
    // yields.
    return newInstance(preferencesProvider.get());
  }

  public static AuthStorageImpl_Factory create(Provider<SharedPreferences> preferencesProvider) {
    return new AuthStorageImpl_Factory(preferencesProvider);
  }

  public static AuthStorageImpl newInstance(SharedPreferences preferences) {
    return new AuthStorageImpl(preferences);
  }
}
