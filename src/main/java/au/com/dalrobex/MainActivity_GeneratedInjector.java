/*
 * Declares a method that injects dependencies into a MainActivity instance.
 */
package au.com.dalrobex;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
