/*
 * Exposes KeyModule.provide() as a Factory<String>. get() and the static provide() both return the
 * view model's key string. create() returns one shared instance held in a holder class, which the
 * JVM initialises on first use.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FindParkingScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static FindParkingScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method ever returns null, rather than letting a null key enter the set.
    return Preconditions.checkNotNullFromProvides(FindParkingScreenViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final FindParkingScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FindParkingScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
