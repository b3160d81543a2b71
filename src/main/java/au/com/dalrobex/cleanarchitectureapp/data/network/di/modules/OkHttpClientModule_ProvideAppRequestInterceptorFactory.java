/*
 * Supplies AppRequestInterceptor through OkHttpClientModule.provideAppRequestInterceptor, passing
 * it the AuthStorage read from the provider. AppRequestInterceptor_Factory instead calls the
 * constructor directly. This route lets the module decide how the interceptor is built.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AppRequestInterceptor;
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class OkHttpClientModule_ProvideAppRequestInterceptorFactory implements Factory<AppRequestInterceptor> {
  private final OkHttpClientModule module;

  private final Provider<AuthStorage> storageProvider;

  public OkHttpClientModule_ProvideAppRequestInterceptorFactory(OkHttpClientModule module,
      Provider<AuthStorage> storageProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
  }

  @Override
  public AppRequestInterceptor get() {
    // The storage provider is read on each call, so each interceptor gets whatever storage the
    // provider returns at that moment.
    return provideAppRequestInterceptor(module, storageProvider.get());
  }

  public static OkHttpClientModule_ProvideAppRequestInterceptorFactory create(
      OkHttpClientModule module, Provider<AuthStorage> storageProvider) {
    return new OkHttpClientModule_ProvideAppRequestInterceptorFactory(module, storageProvider);
  }

  public static AppRequestInterceptor provideAppRequestInterceptor(OkHttpClientModule instance,
      AuthStorage storage) {
    // Throws a NullPointerException if the module method returns null, so injection fails here.
    return Preconditions.checkNotNullFromProvides(instance.provideAppRequestInterceptor(storage));
  }
}
