/*
 * Registers the SetUpParking view model key under its fully qualified class name. KeyModule adds
 * the name to a string set. BindsModule maps the same string to SetUpParkingViewModelFactory,
 * typed as Object, rather than to the view model, because the view model needs runtime strings and
 * is built through that factory.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SetUpParkingViewModel_HiltModules {
  private SetUpParkingViewModel_HiltModules() {
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingViewModel";
    }
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.SetUpParkingViewModel")
    public abstract Object bind(
        SetUpParkingViewModel.SetUpParkingViewModelFactory factory);
  }
}
