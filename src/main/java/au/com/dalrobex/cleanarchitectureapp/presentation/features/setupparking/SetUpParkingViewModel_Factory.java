/*
 * Builds SetUpParkingViewModel instances that need three strings known only at call time, together
 * with two dependencies resolved from providers. Unlike the other view model factories here, it
 * does not implement Factory, because get() takes runtime arguments. The
 * SetUpParkingViewModelFactory implementation forwards its create call to this class.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking;

import android.content.Context;

import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SetUpParkingUseCase;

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
public final class SetUpParkingViewModel_Factory {
  private final Provider<SetUpParkingUseCase> setUpParkingUseCaseProvider;

  private final Provider<Context> contextProvider;

  public SetUpParkingViewModel_Factory(Provider<SetUpParkingUseCase> setUpParkingUseCaseProvider,
      Provider<Context> contextProvider) {
    this.setUpParkingUseCaseProvider = setUpParkingUseCaseProvider;
    this.contextProvider = contextProvider;
  }

  public SetUpParkingViewModel get(String paymentId, String setupActionId, String clientKey) {
    // The providers are queried again for each view model, so the caller's three strings are the
    // only per-call input. newInstance keeps the constructor's parameter order: paymentId,
    // setupActionId, clientKey, use case, context.
    return newInstance(paymentId, setupActionId, clientKey, setUpParkingUseCaseProvider.get(), contextProvider.get());
  }

  public static SetUpParkingViewModel_Factory create(
      Provider<SetUpParkingUseCase> setUpParkingUseCaseProvider, Provider<Context> contextProvider) {
    return new SetUpParkingViewModel_Factory(setUpParkingUseCaseProvider, contextProvider);
  }

  public static SetUpParkingViewModel newInstance(String paymentId, String setupActionId,
      String clientKey, SetUpParkingUseCase setUpParkingUseCase, Context context) {
    return new SetUpParkingViewModel(paymentId, setupActionId, clientKey, setUpParkingUseCase, context);
  }
}
