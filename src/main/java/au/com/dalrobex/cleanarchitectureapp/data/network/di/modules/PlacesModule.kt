/*
 * Provides one Places SDK client for the app and initialises the SDK first if needed.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules

import android.content.Context
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object PlacesModule {
    @Singleton
    @Provides
    fun providePlacesClient(@ApplicationContext context: Context): PlacesClient {
        // Places initialisation is process-wide, so it runs here only if nothing else in the
        // process has already initialised the SDK.
        if (!Places.isInitialized())
            Places.initializeWithNewPlacesApiEnabled(context, "YOUR_PLACES_API_KEY")

        return Places.createClient(context)
    }
}
