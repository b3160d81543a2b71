/*
 * Supplies the AuthStorage interface by passing SharedPreferences from the provider to
 * StorageModule.provideAppStorage. AuthStorageImpl_Factory builds the concrete class directly.
 * This factory is what components use when code asks for AuthStorage, which the interceptor and
 * authenticator factories depend on.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StorageModule_ProvideAppStorageFactory implements Factory<AuthStorage> {
  private final StorageModule module;

  private final Provider<SharedPreferences> preferencesProvider;

  public StorageModule_ProvideAppStorageFactory(StorageModule module,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public AuthStorage get() {
    // The preferences provider is read on every call, so each storage object gets whatever
    // preferences it returns at that time.
    return provideAppStorage(module, preferencesProvider.get());
  }

  public static StorageModule_ProvideAppStorageFactory create(StorageModule module,
      Provider<SharedPreferences> preferencesProvider) {
    return new StorageModule_ProvideAppStorageFactory(module, preferencesProvider);
  }

  public static AuthStorage provideAppStorage(StorageModule instance, SharedPreferences preferences) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException and no
    // storage is injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAppStorage(preferences));
  }
}
