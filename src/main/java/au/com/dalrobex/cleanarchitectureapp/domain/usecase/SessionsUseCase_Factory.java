/*
 * Builds SessionsUseCase objects from four providers: the AppRepository interface, a second use
 * case (ActiveDetailsUseCase), SharedPreferences and Context. get() resolves all four and forwards
 * them to newInstance in that order. create() and the constructor only store the providers, so
 * nothing is resolved until get() runs.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SessionsUseCase_Factory implements Factory<SessionsUseCase> {
  private final Provider<AppRepository> appRepositoryProvider;

  /**
   * This provider yields a use case rather than a repository. Resolving it may in turn resolve
   * that use case's own repository dependency.
   */
  private final Provider<ActiveDetailsUseCase> activeDetailsUseCaseProvider;

  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Context> contextProvider;

  public SessionsUseCase_Factory(Provider<AppRepository> appRepositoryProvider,
      Provider<ActiveDetailsUseCase> activeDetailsUseCaseProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Context> contextProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.activeDetailsUseCaseProvider = activeDetailsUseCaseProvider;
    this.prefsProvider = prefsProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionsUseCase get() {
    // The order must match newInstance and the constructor: repository, use case, preferences,
    // then context. Swapping the two same-typed-looking framework arguments would not compile, but
    // reordering the providers in the constructor would misassign them.
    return newInstance(appRepositoryProvider.get(), activeDetailsUseCaseProvider.get(), prefsProvider.get(), contextProvider.get());
  }

  public static SessionsUseCase_Factory create(Provider<AppRepository> appRepositoryProvider,
      Provider<ActiveDetailsUseCase> activeDetailsUseCaseProvider,
      Provider<SharedPreferences> prefsProvider, Provider<Context> contextProvider) {
    return new SessionsUseCase_Factory(appRepositoryProvider, activeDetailsUseCaseProvider, prefsProvider, contextProvider);
  }

  /**
   * Builds the use case straight from ready objects, with no providers involved.
   */
  public static SessionsUseCase newInstance(AppRepository appRepository,
      ActiveDetailsUseCase activeDetailsUseCase, SharedPreferences prefs, Context context) {
    return new SessionsUseCase(appRepository, activeDetailsUseCase, prefs, context);
  }
}
