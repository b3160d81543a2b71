/*
 * Hilt singleton bindings for the app's HTTP stack. The two clients are told apart by the
 * AppOkHttpClient and AuthOkHttpClient qualifiers. Both are built by OkHttpClientProvider and
 * share one logging setup. The interceptors and the authenticator have no scope, so each injection
 * makes a new one, but every client is built only once.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import au.com.dalrobex.cleanarchitectureapp.data.network.api.authenticator.AppRequestAuthenticator
import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AppRequestInterceptor
import au.com.dalrobex.cleanarchitectureapp.data.network.api.interceptor.AuthRequestInterceptor
import au.com.dalrobex.cleanarchitectureapp.data.network.api.provider.OkHttpClientProvider
import au.com.dalrobex.cleanarchitectureapp.data.network.api.service.AuthService
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AppOkHttpClient
import au.com.dalrobex.cleanarchitectureapp.data.network.di.qualifiers.AuthOkHttpClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The two OkHttpClients: the app client adds session headers and renews an expired session
 * through the authenticator; the auth client, used to create sessions, does neither.
 */
@Module
@InstallIn(SingletonComponent::class)
class OkHttpClientModule {
    /**
     * Its authenticator comes from the unqualified Authenticator binding that
     * provideAppRequestAuthenticator supplies.
     */
    @AppOkHttpClient
    @Provides
    @Singleton
    fun provideAppOkHttpClient(
        apiRequestInterceptor: AppRequestInterceptor,
        httpLoggingInterceptor: HttpLoggingInterceptor,
        apiRequestAuthenticator: Authenticator
    ): OkHttpClient {
        return OkHttpClientProvider.getOkHttpClient(apiRequestInterceptor, httpLoggingInterceptor, apiRequestAuthenticator)
    }

    @AuthOkHttpClient
    @Provides
    @Singleton
    fun provideAuthOkHttpClient(
        authRequestInterceptor: AuthRequestInterceptor,
        httpLoggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        // The same builder is called without an authenticator, so a 401 on this client is not
        // retried.
        return OkHttpClientProvider.getOkHttpClient(authRequestInterceptor, httpLoggingInterceptor)
    }

    @Provides
    fun provideAppRequestInterceptor(storage: AuthStorage): AppRequestInterceptor {
        return AppRequestInterceptor(storage)
    }

    @Provides
    fun provideAuthRequestInterceptor(): AuthRequestInterceptor {
        return AuthRequestInterceptor()
    }

    /**
     * Unqualified, so any Authenticator injected anywhere in the graph is this one.
     */
    @Provides
    fun provideAppRequestAuthenticator(storage: AuthStorage, authService: AuthService): Authenticator {
        return AppRequestAuthenticator(storage, authService)
    }

    /**
     * BODY logs headers and full request and response bodies on both clients.
     */
    @Provides
    fun provideHttpLoggingInterceptor(): HttpLoggingInterceptor {
        return HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
    }
}
