/*
 * Registers MainActivityViewModel for view-model injection. BindsModule puts the instance into a
 * multibound ViewModel map under its fully qualified class-name key. KeyModule adds the same
 * string to a multibound set of keys, so the two strings must stay identical.
 */
package au.com.dalrobex;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * Hilt modules that bind {@link MainActivityViewModel} into the {@link ViewModel} map and register its key.
 */
@SuppressWarnings("unused")
public final class MainActivityViewModel_HiltModules {
  private MainActivityViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.MainActivityViewModel")
    public abstract ViewModel binds(MainActivityViewModel viewModel);
  }

  @SuppressWarnings("unused")
  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.MainActivityViewModel";
    }
  }
}
