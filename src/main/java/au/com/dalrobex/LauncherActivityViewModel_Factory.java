/*
 * Builds LauncherActivityViewModel instances for Dagger from two repository providers. create
 * wraps the providers, get resolves both at call time, and newInstance does the plain
 * construction.
 */
package au.com.dalrobex;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository;
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LauncherActivityViewModel_Factory implements Factory<LauncherActivityViewModel> {
  private final Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider;

  private final Provider<AppRepository> appRepositoryProvider;

  public LauncherActivityViewModel_Factory(
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider,
      Provider<AppRepository> appRepositoryProvider) {
    this.activeDetailsRepositoryProvider = activeDetailsRepositoryProvider;
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public LauncherActivityViewModel get() {
    // Each call asks both providers again and returns a new view model; nothing is cached here.
    return newInstance(activeDetailsRepositoryProvider.get(), appRepositoryProvider.get());
  }

  public static LauncherActivityViewModel_Factory create(
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider,
      Provider<AppRepository> appRepositoryProvider) {
    return new LauncherActivityViewModel_Factory(activeDetailsRepositoryProvider, appRepositoryProvider);
  }

  // Takes already resolved repositories, so callers that hold instances can skip the providers.
  public static LauncherActivityViewModel newInstance(
      ActiveDetailsRepository activeDetailsRepository, AppRepository appRepository) {
    return new LauncherActivityViewModel(activeDetailsRepository, appRepository);
  }
}
