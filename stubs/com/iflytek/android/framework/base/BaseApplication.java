// Small working replacement for the maker's Android framework: the base Application.
package com.iflytek.android.framework.base;

import android.app.Application;

public class BaseApplication extends Application {
}
