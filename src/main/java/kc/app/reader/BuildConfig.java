package kc.app.reader;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "kc.app.reader.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "2.5";
  public static final Boolean ADS = true;
}
