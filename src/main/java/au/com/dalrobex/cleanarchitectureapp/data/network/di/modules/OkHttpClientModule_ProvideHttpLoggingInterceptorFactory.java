/*
 * Supplies the HttpLoggingInterceptor used by both OkHttp client factories by calling the module's
 * provideHttpLoggingInterceptor with no arguments. The module instance is held from construction.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientModule_ProvideHttpLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  private final OkHttpClientModule module;

  public OkHttpClientModule_ProvideHttpLoggingInterceptorFactory(OkHttpClientModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideHttpLoggingInterceptor(module);
  }

  public static OkHttpClientModule_ProvideHttpLoggingInterceptorFactory create(
      OkHttpClientModule module) {
    return new OkHttpClientModule_ProvideHttpLoggingInterceptorFactory(module);
  }

  public static HttpLoggingInterceptor provideHttpLoggingInterceptor(OkHttpClientModule instance) {
    // A null interceptor from the module causes a NullPointerException here instead of inside
    // client setup.
    return Preconditions.checkNotNullFromProvides(instance.provideHttpLoggingInterceptor());
  }
}
