package com.iflytek.ahxf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean CROSS_LOG = Boolean.parseBoolean("false");
  public static final boolean ERROR_LOG = Boolean.parseBoolean("false");
  public static final boolean ERROR_OPEN = Boolean.parseBoolean("false");
  public static final boolean ROUTE_ENC = Boolean.parseBoolean("true");
  public static final boolean FLOWERCONTROLLER_ERROR = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.iflytek.tjxf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String HTML_VERSION = "1001";
  public static final int HTML_VERSION_DEL = Integer.parseInt(HTML_VERSION.substring(3,4));
  public static final String ROOT_FILE = "iFlytek_TJXF";
  public static final int DATABASE_VERSION = 1;
  public static final String ROUTE_URL = "http://203.0.113.10:18080/mserver";
  public static final int DEV_MODE = Integer.parseInt(HTML_VERSION.substring(2,3));
  public static final String SERVERURL = DEV_MODE == 0 ? "http://203.0.113.20:8800/tjxf-h5/#" : "http://203.0.113.21:7001/mobile#";
  public static final int VERSION_CODE = 1002;
  public static final String VERSION_NAME = "1.0.2";
}
