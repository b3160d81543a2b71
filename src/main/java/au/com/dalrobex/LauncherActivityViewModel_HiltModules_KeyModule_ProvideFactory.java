/*
 * Supplies the view model key string from KeyModule as a Dagger factory, sharing one stateless
 * instance that the holder class creates lazily on the first create call.
 */
package au.com.dalrobex;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LauncherActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static LauncherActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method ever returns null.
    return Preconditions.checkNotNullFromProvides(LauncherActivityViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final LauncherActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LauncherActivityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
