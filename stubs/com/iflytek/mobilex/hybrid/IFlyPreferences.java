// Small working replacement for the maker's hybrid web host: the host's settings holder (the app only passes it on).
package com.iflytek.mobilex.hybrid;

public class IFlyPreferences {
}
