/*
 * Supplies an OkHttpClient built from an AuthRequestInterceptor and an HttpLoggingInterceptor
 * through OkHttpClientModule.provideAuthOkHttpClient. Unlike the client from
 * OkHttpClientModule_ProvideAppOkHttpClientFactory, no Authenticator is passed in. Each get() call
 * reads both providers once and forwards the values.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AuthRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientModule_ProvideAuthOkHttpClientFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  /**
   * The interceptor comes from a provider, so the module decides how it is built; its own factory
   * creates it without arguments.
   */
  private final Provider<AuthRequestInterceptor> authRequestInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  public OkHttpClientModule_ProvideAuthOkHttpClientFactory(OkHttpClientModule module,
      Provider<AuthRequestInterceptor> authRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    this.module = module;
    this.authRequestInterceptorProvider = authRequestInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Arguments are evaluated left to right, so the auth interceptor is obtained before the
    // logging interceptor.
    return provideAuthOkHttpClient(module, authRequestInterceptorProvider.get(), httpLoggingInterceptorProvider.get());
  }

  public static OkHttpClientModule_ProvideAuthOkHttpClientFactory create(OkHttpClientModule module,
      Provider<AuthRequestInterceptor> authRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider) {
    return new OkHttpClientModule_ProvideAuthOkHttpClientFactory(module, authRequestInterceptorProvider, httpLoggingInterceptorProvider);
  }

  public static OkHttpClient provideAuthOkHttpClient(OkHttpClientModule instance,
      AuthRequestInterceptor authRequestInterceptor,
      HttpLoggingInterceptor httpLoggingInterceptor) {
    // A null client from the module is turned into a NullPointerException rather than injected.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthOkHttpClient(authRequestInterceptor, httpLoggingInterceptor));
  }
}
