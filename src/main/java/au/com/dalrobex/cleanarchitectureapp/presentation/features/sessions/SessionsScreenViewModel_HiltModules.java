/*
 * Registers SessionsScreenViewModel with Dagger multibindings under its fully qualified class
 * name. KeyModule adds that name to a string set, and BindsModule puts the view model into a
 * ViewModel map under the same string. The two strings must stay identical, or a key taken from
 * the set will not find the map entry.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SessionsScreenViewModel_HiltModules {
  private SessionsScreenViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.SessionsScreenViewModel")
    public abstract ViewModel binds(SessionsScreenViewModel viewModel);
  }
}
