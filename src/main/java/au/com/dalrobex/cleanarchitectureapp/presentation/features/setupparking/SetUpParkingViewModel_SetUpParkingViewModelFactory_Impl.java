/*
 * Implements SetUpParkingViewModelFactory by forwarding create(paymentId, setupActionId,
 * clientKey) to a SetUpParkingViewModel_Factory, which adds the provided use case and Context.
 * Each static method wraps one new implementation around the given delegate and returns a provider
 * that always yields that same instance. One returns a javax.inject.Provider and the other returns
 * Dagger's own Provider type.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking;

import dagger.internal.InstanceFactory;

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
public final class SetUpParkingViewModel_SetUpParkingViewModelFactory_Impl implements SetUpParkingViewModel.SetUpParkingViewModelFactory {
  private final SetUpParkingViewModel_Factory delegateFactory;

  SetUpParkingViewModel_SetUpParkingViewModelFactory_Impl(
      SetUpParkingViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SetUpParkingViewModel create(String paymentId, String setupActionId, String clientKey) {
    // The arguments are passed through unchanged, so the delegate sees the same three strings in
    // the same positions.
    return delegateFactory.get(paymentId, setupActionId, clientKey);
  }

  public static Provider<SetUpParkingViewModel.SetUpParkingViewModelFactory> create(
      SetUpParkingViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SetUpParkingViewModel_SetUpParkingViewModelFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<SetUpParkingViewModel.SetUpParkingViewModelFactory> createFactoryProvider(
      SetUpParkingViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new SetUpParkingViewModel_SetUpParkingViewModelFactory_Impl(delegateFactory));
  }
}
