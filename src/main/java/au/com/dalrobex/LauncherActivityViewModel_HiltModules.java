/*
 * Registers LauncherActivityViewModel for Hilt lookup. BindsModule puts it into a ViewModel map,
 * and KeyModule adds the same class-name key to a string set.
 */
package au.com.dalrobex;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LauncherActivityViewModel_HiltModules {
  private LauncherActivityViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the string returned by KeyModule.provide exactly.
     */
    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.LauncherActivityViewModel")
    public abstract ViewModel binds(LauncherActivityViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.LauncherActivityViewModel";
    }
  }
}
