/*
 * Registers FindParkingScreenViewModel with Hilt in two parts that share one fully qualified
 * class-name string. BindsModule puts the view model into a ViewModel map under that key, and
 * KeyModule adds the same string to a set of keys. Both classes have private constructors, since
 * only their members are used.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class FindParkingScreenViewModel_HiltModules {
  private FindParkingScreenViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This StringKey must stay identical to the string KeyModule.provide() returns, or the key set
     * and the map will not match.
     */
    @Binds
    @IntoMap
    @StringKey("au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel")
    public abstract ViewModel binds(FindParkingScreenViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "au.com.dalrobex.cleanarchitectureapp.presentation.features.findparking.FindParkingScreenViewModel";
    }
  }
}
