/*
 * Supplies the ZoneInfo view model key string as a Dagger Factory. get() delegates to the static
 * provide(), which calls KeyModule.provide() and passes the result through
 * checkNotNullFromProvides, failing on null. create() takes no inputs and returns the one lazily
 * built instance from InstanceHolder on every call.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo;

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
public final class ZoneInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ZoneInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ZoneInfoViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final ZoneInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ZoneInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
