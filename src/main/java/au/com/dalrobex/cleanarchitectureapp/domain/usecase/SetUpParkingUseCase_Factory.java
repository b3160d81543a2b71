/*
 * Creates SetUpParkingUseCase objects from providers of AppRepository, ActiveDetailsRepository,
 * Context and SharedPreferences. get() resolves the four in that order and passes them to
 * newInstance, which calls the constructor. create() and the constructor only keep the providers,
 * so no dependency is built until get() runs.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository;
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SetUpParkingUseCase_Factory implements Factory<SetUpParkingUseCase> {
  private final Provider<AppRepository> appRepositoryProvider;

  /**
   * Held as the repository interface, so the use case receives whatever implementation the graph
   * binds to ActiveDetailsRepository.
   */
  private final Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> prefsProvider;

  public SetUpParkingUseCase_Factory(Provider<AppRepository> appRepositoryProvider,
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider,
      Provider<Context> contextProvider, Provider<SharedPreferences> prefsProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.activeDetailsRepositoryProvider = activeDetailsRepositoryProvider;
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SetUpParkingUseCase get() {
    // Context comes before SharedPreferences here, the reverse of SessionsUseCase_Factory. Keeping
    // this order aligned with newInstance puts each argument in the right constructor slot.
    return newInstance(appRepositoryProvider.get(), activeDetailsRepositoryProvider.get(), contextProvider.get(), prefsProvider.get());
  }

  public static SetUpParkingUseCase_Factory create(Provider<AppRepository> appRepositoryProvider,
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider,
      Provider<Context> contextProvider, Provider<SharedPreferences> prefsProvider) {
    return new SetUpParkingUseCase_Factory(appRepositoryProvider, activeDetailsRepositoryProvider, contextProvider, prefsProvider);
  }

  /**
   * Builds the use case directly from objects already in hand, with no providers involved.
   */
  public static SetUpParkingUseCase newInstance(AppRepository appRepository,
      ActiveDetailsRepository activeDetailsRepository, Context context, SharedPreferences prefs) {
    return new SetUpParkingUseCase(appRepository, activeDetailsRepository, context, prefs);
  }
}
