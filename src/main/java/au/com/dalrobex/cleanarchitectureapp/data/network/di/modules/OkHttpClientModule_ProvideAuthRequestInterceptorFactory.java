/*
 * Supplies AuthRequestInterceptor by calling OkHttpClientModule.provideAuthRequestInterceptor,
 * which takes no arguments. The only state is the module instance captured at construction.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AuthRequestInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OkHttpClientModule_ProvideAuthRequestInterceptorFactory implements Factory<AuthRequestInterceptor> {
  private final OkHttpClientModule module;

  public OkHttpClientModule_ProvideAuthRequestInterceptorFactory(OkHttpClientModule module) {
    this.module = module;
  }

  @Override
  public AuthRequestInterceptor get() {
    return provideAuthRequestInterceptor(module);
  }

  public static OkHttpClientModule_ProvideAuthRequestInterceptorFactory create(
      OkHttpClientModule module) {
    return new OkHttpClientModule_ProvideAuthRequestInterceptorFactory(module);
  }

  public static AuthRequestInterceptor provideAuthRequestInterceptor(OkHttpClientModule instance) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideAuthRequestInterceptor());
  }
}
