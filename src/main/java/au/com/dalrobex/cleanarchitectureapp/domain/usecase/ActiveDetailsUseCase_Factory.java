/*
 * Builds ActiveDetailsUseCase objects from one provider of the ActiveDetailsRepository interface.
 * The use case therefore receives whatever implementation the graph binds to that interface. get()
 * resolves the repository and passes it to newInstance, while create() just stores the provider.
 */
package au.com.dalrobex.cleanarchitectureapp.domain.usecase;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.ActiveDetailsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveDetailsUseCase_Factory implements Factory<ActiveDetailsUseCase> {
  private final Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider;

  public ActiveDetailsUseCase_Factory(
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider) {
    this.activeDetailsRepositoryProvider = activeDetailsRepositoryProvider;
  }

  @Override
  public ActiveDetailsUseCase get() {
    // The repository is looked up on each call, so the binding's scope decides whether several use
    // cases share one repository.
    return newInstance(activeDetailsRepositoryProvider.get());
  }

  public static ActiveDetailsUseCase_Factory create(
      Provider<ActiveDetailsRepository> activeDetailsRepositoryProvider) {
    return new ActiveDetailsUseCase_Factory(activeDetailsRepositoryProvider);
  }

  public static ActiveDetailsUseCase newInstance(
      ActiveDetailsRepository activeDetailsRepository) {
    return new ActiveDetailsUseCase(activeDetailsRepository);
  }
}
