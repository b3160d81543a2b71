/*
 * Supplies SharedPreferences from PreferenceUtil and wraps it in AuthStorageImpl as the
 * AuthStorage singleton. Dagger resolves the SharedPreferences parameter of provideAppStorage from
 * provideSharedPreferences, so their order in the module does not matter.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import android.content.Context
import android.content.SharedPreferences
import au.com.dalrobex.cleanarchitectureapp.core.PreferenceUtil
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorage
import au.com.dalrobex.cleanarchitectureapp.data.network.api.storage.AuthStorageImpl
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class StorageModule {
    @Singleton
    @Provides
    fun provideAppStorage(preferences: SharedPreferences): AuthStorage {
        return AuthStorageImpl(preferences)
    }

    @Singleton
    @Provides
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences {
        // As a singleton, every consumer of SharedPreferences in the graph gets this same
        // instance.
        return PreferenceUtil.getAppPrefs(context)
    }
}
