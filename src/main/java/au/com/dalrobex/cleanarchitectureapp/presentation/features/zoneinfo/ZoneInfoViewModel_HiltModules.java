/*
 * Adds ZoneInfoViewModel to Dagger's view model multibindings. KeyModule contributes the fully
 * qualified class name to a string set, and BindsModule binds the view model into a ViewModel map
 * under that same string key, so a key found in the set can be used to look up the view model in
 * the map.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ZoneInfoViewModel_HiltModules {
  private ZoneInfoViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.cleanarchitectureapp.presentation.features.zoneinfo.ZoneInfoViewModel")
    public abstract ViewModel binds(ZoneInfoViewModel viewModel);
  }
}
