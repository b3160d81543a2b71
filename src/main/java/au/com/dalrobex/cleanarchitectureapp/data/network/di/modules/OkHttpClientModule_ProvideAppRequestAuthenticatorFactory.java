/*
 * Supplies an OkHttp Authenticator by passing AuthStorage and AuthService from their providers to
 * OkHttpClientModule.provideAppRequestAuthenticator. The binding is to the Authenticator interface
 * rather than to AppRequestAuthenticator directly, which is the type
 * OkHttpClientModule_ProvideAppOkHttpClientFactory asks for.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService;
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;

public final class OkHttpClientModule_ProvideAppRequestAuthenticatorFactory implements Factory<Authenticator> {
  private final OkHttpClientModule module;

  private final Provider<AuthStorage> storageProvider;

  private final Provider<AuthService> authServiceProvider;

  public OkHttpClientModule_ProvideAppRequestAuthenticatorFactory(OkHttpClientModule module,
      Provider<AuthStorage> storageProvider, Provider<AuthService> authServiceProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public Authenticator get() {
    // Storage is read before the auth service. A new authenticator results unless the module
    // method itself reuses one.
    return provideAppRequestAuthenticator(module, storageProvider.get(), authServiceProvider.get());
  }

  public static OkHttpClientModule_ProvideAppRequestAuthenticatorFactory create(
      OkHttpClientModule module, Provider<AuthStorage> storageProvider,
      Provider<AuthService> authServiceProvider) {
    return new OkHttpClientModule_ProvideAppRequestAuthenticatorFactory(module, storageProvider, authServiceProvider);
  }

  public static Authenticator provideAppRequestAuthenticator(OkHttpClientModule instance,
      AuthStorage storage, AuthService authService) {
    // A null from the module method is rejected here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAppRequestAuthenticator(storage, authService));
  }
}
