/*
 * Dagger module with no bindings of its own; it pulls in RepositoryModule.
 */
package au.com.dalrobex.cleanarchitectureapp.data.network.di.modules;

@dagger.Module(
    includes = {
        RepositoryModule.class
    }
)
public final class HiltWrapper_RepositoryModule {
}
