/*
 * Debug logging entry points with empty bodies, so every call does nothing, though callers still
 * evaluate its arguments.
 */
package au.com.dalrobex.calendar;

final class Logr {

  public static void d(String message) {
  }

  public static void d(String tag, String message) {
  }

  public static void d(String tag, String message, Object... args) {
  }

  public static void d(String tag, Object... args) {
  }
}
