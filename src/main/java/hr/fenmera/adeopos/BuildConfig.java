package hr.fenmera.adeopos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hr.fenmera.adeopos.global.test";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "adeoPOSCloudTest";
  public static final int VERSION_CODE = 138;
  public static final String VERSION_NAME = "138.00";
  // Fields from product flavor: adeoPOSCloudTest
  public static final String FLAVOR_cloudType = "cloudTest";
  public static final String FLAVOR_style = "adeoPOS";
}
