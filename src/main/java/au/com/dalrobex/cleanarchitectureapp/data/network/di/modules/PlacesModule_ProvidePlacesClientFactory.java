/*
 * Supplies a PlacesClient by passing a Context from the provider to the PlacesModule singleton
 * object. No module instance is stored, and each get() call asks the module for a client.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PlacesModule_ProvidePlacesClientFactory implements Factory<PlacesClient> {
  private final Provider<Context> contextProvider;

  public PlacesModule_ProvidePlacesClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PlacesClient get() {
    return providePlacesClient(contextProvider.get());
  }

  public static PlacesModule_ProvidePlacesClientFactory create(Provider<Context> contextProvider) {
    return new PlacesModule_ProvidePlacesClientFactory(contextProvider);
  }

  public static PlacesClient providePlacesClient(Context context) {
    // A null result from providePlacesClient is rejected with a NullPointerException at this
    // point.
    return Preconditions.checkNotNullFromProvides(PlacesModule.INSTANCE.providePlacesClient(context));
  }
}
