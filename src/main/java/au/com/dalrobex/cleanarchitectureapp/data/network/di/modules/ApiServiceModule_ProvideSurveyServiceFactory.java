/*
 * Supplies AppService to Dagger through ApiServiceModule.provideSurveyService, despite the
 * method's name. The module is held from construction, and each get() call reads one Retrofit from
 * the provider and passes it to that module method.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiServiceModule_ProvideSurveyServiceFactory implements Factory<AppService> {
  private final ApiServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceModule_ProvideSurveyServiceFactory(ApiServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AppService get() {
    return provideSurveyService(module, retrofitProvider.get());
  }

  public static ApiServiceModule_ProvideSurveyServiceFactory create(ApiServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiServiceModule_ProvideSurveyServiceFactory(module, retrofitProvider);
  }

  public static AppService provideSurveyService(ApiServiceModule instance, Retrofit retrofit) {
    // A null result from the module method triggers a NullPointerException here, so the failure
    // shows up at the provision point rather than at the first use.
    return Preconditions.checkNotNullFromProvides(instance.provideSurveyService(retrofit));
  }
}
