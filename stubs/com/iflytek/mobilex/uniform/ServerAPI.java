// Small working replacement for the maker's hybrid web host: keeps the route server's settings.
package com.iflytek.mobilex.uniform;

import android.content.Context;

public class ServerAPI {
    private static final ServerAPI instance = new ServerAPI();
    private String routeUrl;
    private boolean encrypt;

    public static ServerAPI getInstance() {
        return instance;
    }

    public void init(Context context, String routeUrl, boolean encrypt) {
        this.routeUrl = routeUrl;
        this.encrypt = encrypt;
    }
}
