package com.rz.gms;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.rz.gms";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.rz.gms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gmsandroid";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "1.0";

    /**
     *编译时间
     */
    public static final String BUILD_TIME = "20210429204020";

    /**
     *编译提交id
     */
    public static final String GIT_COMMITID = "13acf97be4cfa527a26701f3c4c55e7d3e184832";

    public static final Boolean showConfigureLog = false;
}
