/*
 * Creates PlacesRepositoryImpl objects from two stored providers, one for Context and one for
 * PlacesClient. get() resolves both in that order and passes them to newInstance, which calls the
 * constructor. create() only wraps the providers in a new factory and resolves neither of them.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.repo;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlacesRepositoryImpl_Factory implements Factory<PlacesRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PlacesClient> placesClientProvider;

  public PlacesRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<PlacesClient> placesClientProvider) {
    this.contextProvider = contextProvider;
    this.placesClientProvider = placesClientProvider;
  }

  @Override
  public PlacesRepositoryImpl get() {
    // Both providers are asked once per call. Their order must match the constructor's parameters,
    // Context first and PlacesClient second.
    return newInstance(contextProvider.get(), placesClientProvider.get());
  }

  public static PlacesRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<PlacesClient> placesClientProvider) {
    return new PlacesRepositoryImpl_Factory(contextProvider, placesClientProvider);
  }

  /**
   * Direct construction from ready objects, bypassing the providers.
   */
  public static PlacesRepositoryImpl newInstance(Context context, PlacesClient placesClient) {
    return new PlacesRepositoryImpl(context, placesClient);
  }
}
