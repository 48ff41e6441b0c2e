/*
 * Central static settings for the app: server endpoints, the local database name and version, an
 * HTML resource version, the development mode, security and route-encryption switches, the image
 * compression size, and the names of storage folders and files. DevMode holds the three mode
 * codes, and parseMode turns a code into a label.
 */
package com.iflytek.ahxf.util;

/**
 * 常量设置
 *
 */
public class ConfigUtil {

    /**
     * Not final, unlike the settings below, so it can be reassigned at runtime.
     */
    public static String PORTAL_IP = "http://203.0.113.10:18080/mserver/rest/ms/";
    public static final String ROUTE_URL = "http://203.0.113.10:18080/mserver";
    public static final String DATABASE = "CIP";
    public static final int DATABASE_VERSION = 1;
    public static final String HTML_VERSION = "1001";
    public static final int HTML_VERSION_DEL = 1;
    /**
     * A static final primitive constant, so its value is inlined into the code that reads it at
     * compile time.
     */
    public static final int DEV_MODE = DevMode.PUBLISH; //开发模式
    public static final boolean IS_SECURITY= true;
    public static final int IMG_SIZE = 1024; // 要压缩到的图片大小
    public static final String ROOT_FILE = "iFlytek_TJXF";
    public static final String FILE_DOWNLOAD = "download";
    public static final String FILE_TEMP = "temp";
    public static final String FILE_IMG = "img";
    public static final String FILE_UNZIP = "unzip";
    public static final String ATTACH_DOWNLOAD = "attach";
    public static final String SHARE_IP = "http://share.example/download/mobile-share/share.html";
    public static final String SHARE_IMAGE = "http://172.31.1.24/download/app_icon.png"; //分享图片
    public static final String SIGNATURE = "signature.png"; //签名图片文件名称
    public static final boolean ROUTE_ENC = true; //路由加密
    public static final boolean ERROR_OPEN = false;
    public static final boolean ERROR_LOG = false; //错误日志

    /**
     * 开发模式
     */
    public static class DevMode {
        public static final int PUBLISH = 0; // 标准发布
        public static final int NORMAL_DEV = 1; // 普通开发
        public static final int FAST_DEV = 2; // 快速开发

        /**
         * Maps a mode code to a label: parseMode(2) returns "fast_dev", and any code outside 0 to
         * 2 returns "unknown".
         */
        public static String parseMode(int type) {
            String typeStr = "unknown";
            switch (type) {
                case PUBLISH:
                    typeStr = "publish";
                    break;
                case NORMAL_DEV:
                    typeStr = "normal_dev";
                    break;
                case FAST_DEV:
                    typeStr = "fast_dev";
                    break;
            }
            return typeStr;

        }
    }

}
