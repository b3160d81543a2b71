/*
 * Supplies FindParkingUseCase objects by combining two repository interfaces, AppRepository and
 * PlacesRepository, each held as a Provider. get() resolves them in that order and hands them to
 * newInstance, which calls the use case constructor. create() builds the factory without touching
 * either provider.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository;
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FindParkingUseCase_Factory implements Factory<FindParkingUseCase> {
  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<PlacesRepository> placesRepositoryProvider;

  public FindParkingUseCase_Factory(Provider<AppRepository> appRepositoryProvider,
      Provider<PlacesRepository> placesRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.placesRepositoryProvider = placesRepositoryProvider;
  }

  @Override
  public FindParkingUseCase get() {
    // Both repositories are requested on every call. The implementations they yield are whatever
    // the graph binds to these two interfaces.
    return newInstance(appRepositoryProvider.get(), placesRepositoryProvider.get());
  }

  public static FindParkingUseCase_Factory create(Provider<AppRepository> appRepositoryProvider,
      Provider<PlacesRepository> placesRepositoryProvider) {
    return new FindParkingUseCase_Factory(appRepositoryProvider, placesRepositoryProvider);
  }

  /**
   * Lets callers that already hold both repositories build the use case directly.
   */
  public static FindParkingUseCase newInstance(AppRepository appRepository,
      PlacesRepository placesRepository) {
    return new FindParkingUseCase(appRepository, placesRepository);
  }
}
