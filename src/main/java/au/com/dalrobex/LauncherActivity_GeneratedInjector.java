package au.com.dalrobex;

/**
 * An interface generated at compile time to inject Hilt apps.
 */
public interface LauncherActivity_GeneratedInjector {
  /**
   * Fills the injected members of the given launcher activity.
   */
  void injectLauncherActivity(LauncherActivity launcherActivity);
}
