/*
 * Supplies FindParkingScreenViewModel instances from providers of Context, SharedPreferences and
 * FindParkingUseCase. get() resolves the three and forwards them to newInstance, which calls the
 * view model's constructor. create() only stores the providers, so resolution is deferred until a
 * view model is actually requested.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.domain.usecase.FindParkingUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FindParkingScreenViewModel_Factory implements Factory<FindParkingScreenViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> prefsProvider;

  /**
   * This provider yields the use case that the view model receives. Any repositories that use case
   * needs are resolved when this provider is asked.
   */
  private final Provider<FindParkingUseCase> findParkingUseCaseProvider;

  public FindParkingScreenViewModel_Factory(Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<FindParkingUseCase> findParkingUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.findParkingUseCaseProvider = findParkingUseCaseProvider;
  }

  @Override
  public FindParkingScreenViewModel get() {
    // A view model is constructed on each call. Its dependencies are requested in constructor
    // order: context, preferences, then use case.
    return newInstance(contextProvider.get(), prefsProvider.get(), findParkingUseCaseProvider.get());
  }

  public static FindParkingScreenViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider,
      Provider<FindParkingUseCase> findParkingUseCaseProvider) {
    return new FindParkingScreenViewModel_Factory(contextProvider, prefsProvider, findParkingUseCaseProvider);
  }

  /**
   * Direct construction from ready objects, with no providers involved.
   */
  public static FindParkingScreenViewModel newInstance(Context context, SharedPreferences prefs,
      FindParkingUseCase findParkingUseCase) {
    return new FindParkingScreenViewModel(context, prefs, findParkingUseCase);
  }
}
