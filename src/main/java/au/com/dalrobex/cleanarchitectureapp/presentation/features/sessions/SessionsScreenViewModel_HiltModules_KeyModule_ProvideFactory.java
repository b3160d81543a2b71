/*
 * Exposes KeyModule.provide() as a Dagger Factory of String for the Sessions view model key.
 * provide() wraps the module method in checkNotNullFromProvides, so a null return fails at once
 * instead of entering the key set. create() always returns one shared instance, which the holder
 * class builds lazily on first access.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions;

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
public final class SessionsScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SessionsScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SessionsScreenViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final SessionsScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SessionsScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
