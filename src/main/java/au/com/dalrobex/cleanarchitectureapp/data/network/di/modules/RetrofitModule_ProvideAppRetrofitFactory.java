/*
 * Supplies a Retrofit instance through RetrofitModule.provideAppRetrofit, passing the OkHttpClient
 * read from the provider. The module is fixed at construction. The client this Retrofit uses is
 * whatever the injected OkHttpClient provider returns.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideAppRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitModule_ProvideAppRetrofitFactory(RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client provider is read on every call, so each Retrofit is built around the client
    // returned at that time.
    return provideAppRetrofit(module, okHttpClientProvider.get());
  }

  public static RetrofitModule_ProvideAppRetrofitFactory create(RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitModule_ProvideAppRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideAppRetrofit(RetrofitModule instance, OkHttpClient okHttpClient) {
    // A null Retrofit from the module raises a NullPointerException instead of being injected into
    // services.
    return Preconditions.checkNotNullFromProvides(instance.provideAppRetrofit(okHttpClient));
  }
}
