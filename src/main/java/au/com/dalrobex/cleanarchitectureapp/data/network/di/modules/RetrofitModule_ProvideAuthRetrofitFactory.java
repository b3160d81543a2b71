/*
 * Supplies a Retrofit instance through RetrofitModule.provideAuthRetrofit. It shares the Retrofit
 * type with RetrofitModule_ProvideAppRetrofitFactory, and the two differ only in the module method
 * called and the OkHttpClient provider passed in.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitModule_ProvideAuthRetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitModule_ProvideAuthRetrofitFactory(RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Each call reads the client provider once and builds the Retrofit from that client.
    return provideAuthRetrofit(module, okHttpClientProvider.get());
  }

  public static RetrofitModule_ProvideAuthRetrofitFactory create(RetrofitModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitModule_ProvideAuthRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideAuthRetrofit(RetrofitModule instance, OkHttpClient okHttpClient) {
    // A null from provideAuthRetrofit causes a NullPointerException here rather than a later
    // failure in service creation.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthRetrofit(okHttpClient));
  }
}
