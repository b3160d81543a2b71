/*
 * Provides one application-wide CoroutineScope for injected classes.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object CoroutinesScopesModule {

    @Singleton
    @Provides
    fun providesCoroutineScope(): CoroutineScope {
        // SupervisorJob keeps one failed child coroutine from cancelling its siblings or the
        // scope; Dispatchers.Default runs work on a shared CPU-oriented thread pool.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
