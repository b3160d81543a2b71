/*
 * Supplies an OkHttpClient by collecting three collaborators and passing them to
 * OkHttpClientModule.provideAppOkHttpClient. Those collaborators are an AppRequestInterceptor, an
 * HttpLoggingInterceptor and an OkHttp Authenticator, each from its own provider. The module
 * instance is fixed at construction. Each get() call reads every provider once and builds the
 * client from those values.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AppRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientModule_ProvideAppOkHttpClientFactory implements Factory<OkHttpClient> {
  private final OkHttpClientModule module;

  private final Provider<AppRequestInterceptor> apiRequestInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider;

  /**
   * Typed as OkHttp's Authenticator interface rather than a concrete class, so this factory uses
   * whichever Authenticator binding the component wires in.
   */
  private final Provider<Authenticator> apiRequestAuthenticatorProvider;

  public OkHttpClientModule_ProvideAppOkHttpClientFactory(OkHttpClientModule module,
      Provider<AppRequestInterceptor> apiRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<Authenticator> apiRequestAuthenticatorProvider) {
    this.module = module;
    this.apiRequestInterceptorProvider = apiRequestInterceptorProvider;
    this.httpLoggingInterceptorProvider = httpLoggingInterceptorProvider;
    this.apiRequestAuthenticatorProvider = apiRequestAuthenticatorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Providers are read in argument order (request interceptor, logging interceptor,
    // authenticator), so any side effects of creating them happen in that sequence.
    return provideAppOkHttpClient(module, apiRequestInterceptorProvider.get(), httpLoggingInterceptorProvider.get(), apiRequestAuthenticatorProvider.get());
  }

  public static OkHttpClientModule_ProvideAppOkHttpClientFactory create(
      OkHttpClientModule module,
      Provider<AppRequestInterceptor> apiRequestInterceptorProvider,
      Provider<HttpLoggingInterceptor> httpLoggingInterceptorProvider,
      Provider<Authenticator> apiRequestAuthenticatorProvider) {
    return new OkHttpClientModule_ProvideAppOkHttpClientFactory(module, apiRequestInterceptorProvider, httpLoggingInterceptorProvider, apiRequestAuthenticatorProvider);
  }

  public static OkHttpClient provideAppOkHttpClient(OkHttpClientModule instance,
      AppRequestInterceptor apiRequestInterceptor,
      HttpLoggingInterceptor httpLoggingInterceptor,
      Authenticator apiRequestAuthenticator) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException, so no
    // client is handed out.
    return Preconditions.checkNotNullFromProvides(instance.provideAppOkHttpClient(apiRequestInterceptor, httpLoggingInterceptor, apiRequestAuthenticator));
  }
}
