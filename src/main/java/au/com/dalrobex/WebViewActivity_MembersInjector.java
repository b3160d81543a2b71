/*
 * Fills the googlePayRepository field of a WebViewActivity from a provider, with one lookup per
 * injectMembers call.
 */
package au.com.dalrobex;

import au.com.dalrobex.cleanarchitectureapp.domain.repo.GooglePayRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewActivity_MembersInjector implements MembersInjector<WebViewActivity> {
  private final Provider<GooglePayRepository> googlePayRepositoryProvider;

  public WebViewActivity_MembersInjector(Provider<GooglePayRepository> googlePayRepositoryProvider) {
    this.googlePayRepositoryProvider = googlePayRepositoryProvider;
  }

  public static MembersInjector<WebViewActivity> create(
      Provider<GooglePayRepository> googlePayRepositoryProvider) {
    return new WebViewActivity_MembersInjector(googlePayRepositoryProvider);
  }

  @Override
  public void injectMembers(WebViewActivity instance) {
    // The provider is queried on each injection, so each instance receives whatever the provider
    // returns at that moment.
    injectGooglePayRepository(instance, googlePayRepositoryProvider.get());
  }

  public static void injectGooglePayRepository(WebViewActivity instance,
      GooglePayRepository googlePayRepository) {
    // Assigns the field directly, so the field must be visible from this package.
    instance.googlePayRepository = googlePayRepository;
  }
}
