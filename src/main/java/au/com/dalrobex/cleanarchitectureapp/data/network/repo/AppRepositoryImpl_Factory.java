/*
 * Supplies AppRepositoryImpl objects by holding a Provider for each of its four constructor
 * dependencies. Building the factory through create() or the constructor resolves nothing. get()
 * asks the providers for an AppService, an AuthStorage, a SharedPreferences and a Context, and
 * forwards them to newInstance, which calls the constructor directly.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService;
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRepositoryImpl_Factory implements Factory<AppRepositoryImpl> {
  private final Provider<AppService> apiProvider;

  private final Provider<AuthStorage> storageProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Context> contextProvider;

  public AppRepositoryImpl_Factory(Provider<AppService> apiProvider,
      Provider<AuthStorage> storageProvider, Provider<SharedPreferences> prefsProvider,
      Provider<Context> contextProvider) {
    this.apiProvider = apiProvider;
    this.storageProvider = storageProvider;
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppRepositoryImpl get() {
    // The argument order here must match newInstance and the AppRepositoryImpl constructor.
    // Context comes last here, while ActiveDetailsRepositoryImpl_Factory passes it second.
    return newInstance(apiProvider.get(), storageProvider.get(), prefsProvider.get(), contextProvider.get());
  }

  public static AppRepositoryImpl_Factory create(Provider<AppService> apiProvider,
      Provider<AuthStorage> storageProvider, Provider<SharedPreferences> prefsProvider,
      Provider<Context> contextProvider) {
    return new AppRepositoryImpl_Factory(apiProvider, storageProvider, prefsProvider, contextProvider);
  }

  /**
   * Builds the repository straight from objects already in hand, with no providers involved.
   */
  public static AppRepositoryImpl newInstance(AppService api, AuthStorage storage,
      SharedPreferences prefs, Context context) {
    return new AppRepositoryImpl(api, storage, prefs, context);
  }
}
