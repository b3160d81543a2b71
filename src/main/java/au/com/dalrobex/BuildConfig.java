package au.com.dalrobex;

/** Build constants that Gradle's Android plugin would generate; kept as source in this Maven build. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "au.com.dalrobex";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  /** How long a fetched app version stays fresh before the next update check, in milliseconds (one day). */
  public static final Long APP_UPDATE_CHECK_FREQUENCY = 24L * 60 * 60 * 1000;
}
