/*
 * Injects the SharedPreferences dependency into a LauncherActivity by assigning its prefs field
 * from the provider.
 */
package au.com.dalrobex;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LauncherActivity_MembersInjector implements MembersInjector<LauncherActivity> {
  private final Provider<SharedPreferences> prefsProvider;

  public LauncherActivity_MembersInjector(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<LauncherActivity> create(
      Provider<SharedPreferences> prefsProvider) {
    return new LauncherActivity_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(LauncherActivity instance) {
    // The provider is asked once per injection call.
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(LauncherActivity instance, SharedPreferences prefs) {
    // Because this assigns the field directly, prefs must stay non-private.
    instance.prefs = prefs;
  }
}
