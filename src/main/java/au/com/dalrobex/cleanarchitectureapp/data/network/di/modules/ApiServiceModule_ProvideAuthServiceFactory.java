/*
 * Supplies AuthService to Dagger by delegating to ApiServiceModule.provideAuthService. The module
 * instance is fixed at construction, and the Retrofit provider is read on each get() call, so the
 * service is built from the Retrofit the component supplies at that moment.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceModule_ProvideAuthServiceFactory implements Factory<AuthService> {
  private final ApiServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceModule_ProvideAuthServiceFactory(ApiServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthService get() {
    return provideAuthService(module, retrofitProvider.get());
  }

  public static ApiServiceModule_ProvideAuthServiceFactory create(ApiServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiServiceModule_ProvideAuthServiceFactory(module, retrofitProvider);
  }

  public static AuthService provideAuthService(ApiServiceModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a broken binding fails here instead of injecting a null service.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthService(retrofit));
  }
}
