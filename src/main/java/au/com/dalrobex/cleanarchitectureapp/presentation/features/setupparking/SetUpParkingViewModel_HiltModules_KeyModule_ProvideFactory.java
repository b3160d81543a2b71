/*
 * Wraps KeyModule.provide() as a Dagger Factory of String that yields the SetUpParking view model
 * key. Both get() and the static provide() go through checkNotNullFromProvides, which rejects a
 * null key. create() hands out a single instance held in a nested class, and the JVM initialises
 * it on first use.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class SetUpParkingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SetUpParkingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SetUpParkingViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SetUpParkingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SetUpParkingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
