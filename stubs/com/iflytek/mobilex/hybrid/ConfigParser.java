// Small working replacement for the maker's hybrid web host: the registered plugins and the run mode.
package com.iflytek.mobilex.hybrid;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigParser {
    private static final Map<String, String> plugins = new LinkedHashMap<String, String>();
    static boolean debug;

    public static void registerPlugins(String name, String className) {
        plugins.put(name, className);
    }

    public static Map<String, String> getPlugins() {
        return plugins;
    }

    public static String parseUrl(String url) {
        return url;
    }

    public static void openPublish(Context context) {
        debug = false;
    }

    public static void openDebugger() {
        debug = true;
    }
}
