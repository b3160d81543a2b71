/*
 * Builds ActiveDetailsRepositoryImpl objects through Dagger's Factory interface by keeping one
 * Provider for each constructor argument. create() and the constructor only store the providers,
 * so nothing is resolved yet. Each get() asks the providers for an AppService, a Context and a
 * SharedPreferences, and passes them in that order to newInstance, which calls the constructor.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveDetailsRepositoryImpl_Factory implements Factory<ActiveDetailsRepositoryImpl> {
  private final Provider<AppService> apiProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public ActiveDetailsRepositoryImpl_Factory(Provider<AppService> apiProvider,
      Provider<Context> contextProvider, Provider<SharedPreferences> prefsProvider) {
    this.apiProvider = apiProvider;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public ActiveDetailsRepositoryImpl get() {
    // Each provider is queried once per call, in the constructor's parameter order. Whether
    // callers share one instance or get a new one depends on how each provider is scoped.
    return newInstance(apiProvider.get(), contextProvider.get(), prefsProvider.get());
  }

  public static ActiveDetailsRepositoryImpl_Factory create(Provider<AppService> apiProvider,
      Provider<Context> contextProvider, Provider<SharedPreferences> prefsProvider) {
    return new ActiveDetailsRepositoryImpl_Factory(apiProvider, contextProvider, prefsProvider);
  }

  /**
   * Callers that already hold all three objects can build the repository directly, without any
   * providers.
   */
  public static ActiveDetailsRepositoryImpl newInstance(AppService api, Context context,
      SharedPreferences prefs) {
    return new ActiveDetailsRepositoryImpl(api, context, prefs);
  }
}
