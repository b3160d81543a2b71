/*
 * Creates SessionsScreenViewModel instances for Dagger from a stored SessionsUseCase provider.
 * get() resolves a use case and hands it to newInstance, which calls the constructor, and create()
 * wraps a provider in a new factory.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions;

import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SessionsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class SessionsScreenViewModel_Factory implements Factory<SessionsScreenViewModel> {
  private final Provider<SessionsUseCase> sessionsUseCaseProvider;

  public SessionsScreenViewModel_Factory(Provider<SessionsUseCase> sessionsUseCaseProvider) {
    this.sessionsUseCaseProvider = sessionsUseCaseProvider;
  }

  @Override
  public SessionsScreenViewModel get() {
    // The provider is asked again on every get(), so each view model receives whatever instance
    // the use case binding's scope yields.
    return newInstance(sessionsUseCaseProvider.get());
  }

  public static SessionsScreenViewModel_Factory create(
      Provider<SessionsUseCase> sessionsUseCaseProvider) {
    return new SessionsScreenViewModel_Factory(sessionsUseCaseProvider);
  }

  public static SessionsScreenViewModel newInstance(SessionsUseCase sessionsUseCase) {
    return new SessionsScreenViewModel(sessionsUseCase);
  }
}
