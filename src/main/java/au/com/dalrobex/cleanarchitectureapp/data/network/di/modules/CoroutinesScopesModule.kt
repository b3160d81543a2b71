package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
object CoroutinesScopesModule {

    @Singleton
    @Provides
    fun providesCoroutineScope(): CoroutineScope {
        // SupervisorJob keeps one failed child from cancelling the scope's other coroutines.
        return CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
