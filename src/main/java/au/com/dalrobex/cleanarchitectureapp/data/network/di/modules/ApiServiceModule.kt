/*
 * Supplies the two API service interfaces to the singleton graph, each built by ApiServiceProvider
 * from a differently qualified Retrofit instance, so auth calls and app calls go through separate
 * clients.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import au.com.dalrobex.cleanarchitectureapp.data.network.api.provider.ApiServiceProvider
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AppService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AppRetrofit
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AuthRetrofit
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
class ApiServiceModule {
    @Provides
    @Singleton
    fun provideAuthService(@AuthRetrofit retrofit: Retrofit): AuthService {
        return ApiServiceProvider.getAuthService(retrofit)
    }

    @Provides
    @Singleton
    fun provideSurveyService(@AppRetrofit retrofit: Retrofit): AppService {
        return ApiServiceProvider.getAppService(retrofit)
    }
}
