/*
 * Binds each domain repository interface to its network-layer implementation, so callers depend
 * only on the domain types. @Binds maps one type to another and builds nothing, so each Impl class
 * must itself be obtainable from the graph, and the module stays abstract because it has no
 * provider bodies.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import au.com.dalrobex.cleanarchitectureapp.data.network.repo.ActiveDetailsRepositoryImpl
import au.com.dalrobex.cleanarchitectureapp.data.network.repo.AppRepositoryImpl
import au.com.dalrobex.cleanarchitectureapp.data.network.repo.GooglePayRepositoryImpl
import au.com.dalrobex.cleanarchitectureapp.data.network.repo.PlacesRepositoryImpl
import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.GooglePayRepository
import au.com.dalrobex.cleanarchitectureapp.domain.repo.PlacesRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds
    @Singleton
    abstract fun bindAppRepository(source: AppRepositoryImpl): AppRepository

    @Binds
    @Singleton
    abstract fun bindGooglePayRepository(source: GooglePayRepositoryImpl): GooglePayRepository

    @Binds
    @Singleton
    abstract fun bindActiveDetailsRepository(source: ActiveDetailsRepositoryImpl): ActiveDetailsRepository

    @Binds
    @Singleton
    abstract fun bindPlacesRepository(source: PlacesRepositoryImpl): PlacesRepository
}
