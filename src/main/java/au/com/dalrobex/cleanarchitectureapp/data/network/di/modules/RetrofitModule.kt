/*
 * Builds two Retrofit singletons from the same RetrofitProvider builder, told apart by the
 * @AppRetrofit and @AuthRetrofit qualifiers. Each wraps its matching qualified OkHttpClient, and
 * ApiServiceModule then picks one of them for each service.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import au.com.dalrobex.cleanarchitectureapp.data.network.api.provider.RetrofitProvider
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AppOkHttpClient
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AppRetrofit
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AuthOkHttpClient
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AuthRetrofit
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
class RetrofitModule {

    /**
     * Without the qualifier on each provider, both would bind plain Retrofit and Dagger would
     * reject the duplicate binding.
     */
    @AppRetrofit
    @Provides
    @Singleton
    fun provideAppRetrofit(@AppOkHttpClient okHttpClient: OkHttpClient): Retrofit {
        return RetrofitProvider.getRetrofitBuilder(okHttpClient).build()
    }

    @AuthRetrofit
    @Provides
    @Singleton
    fun provideAuthRetrofit(@AuthOkHttpClient okHttpClient: OkHttpClient): Retrofit {
        return RetrofitProvider.getRetrofitBuilder(okHttpClient).build()
    }
}
