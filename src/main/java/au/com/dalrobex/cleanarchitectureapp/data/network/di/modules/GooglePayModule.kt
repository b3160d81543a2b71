/*
 * Exposes a single Google Pay PaymentsClient to the singleton graph and leaves its construction to
 * GooglePayPaymentsUtil.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import android.content.Context
import au.com.dalrobex.cleanarchitectureapp.domain.googlepay.GooglePayPaymentsUtil
import com.google.android.gms.wallet.PaymentsClient
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object GooglePayModule {
    @Singleton
    @Provides
    fun providePaymentsClient(@ApplicationContext context: Context): PaymentsClient {
        return GooglePayPaymentsUtil.createPaymentsClient(context)
    }
}
