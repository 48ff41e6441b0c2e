// Small working replacement for the maker's hybrid web host: a plugin and the name pages call it by.
package com.iflytek.mobilex.hybrid;

import com.iflytek.mobilex.hybrid.plugin.AbsPlugin;

public class PluginEntry {
    public final String service;
    public final AbsPlugin plugin;

    public PluginEntry(String service, AbsPlugin plugin) {
        this.service = service;
        this.plugin = plugin;
    }
}
