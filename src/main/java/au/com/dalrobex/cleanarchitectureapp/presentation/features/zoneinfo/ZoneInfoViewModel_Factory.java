/*
 * Creates ZoneInfoViewModel instances for Dagger, taking an AppRepository directly rather than a
 * use case. get() resolves the repository from the stored provider and passes it to newInstance.
 * create() builds a factory around a provider, and newInstance() can be called directly when a
 * repository is already at hand.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class ZoneInfoViewModel_Factory implements Factory<ZoneInfoViewModel> {
  private final Provider<AppRepository> appRepositoryProvider;

  public ZoneInfoViewModel_Factory(Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public ZoneInfoViewModel get() {
    return newInstance(appRepositoryProvider.get());
  }

  public static ZoneInfoViewModel_Factory create(
      Provider<AppRepository> appRepositoryProvider) {
    return new ZoneInfoViewModel_Factory(appRepositoryProvider);
  }

  public static ZoneInfoViewModel newInstance(AppRepository appRepository) {
    return new ZoneInfoViewModel(appRepository);
  }
}
