package com.zenlafen;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zenlafen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noasan";
  public static final String LYNX_SDK_VERSION = "0.0.1";
  public static final Boolean disable_nanbox = false;
  public static final Boolean enable_frozen_mode = disable_nanbox;
  public static final Boolean enable_lepusng_worklet = enable_frozen_mode;
  public static final Boolean enable_lite = enable_lepusng_worklet;
  public static final Boolean enable_lite_production = enable_lite;
  public static final Boolean enable_napi_binding = true;
  public static final Boolean enable_packrel = enable_lite_production;
}
