/*
 * Colours the status bar area by adding a plain view to the window's decor view. The constructor
 * sizes that view to the system status bar height and hides it. setStatusBarTintEnabled shows or
 * hides it, and setStatusBarTintColor sets its colour.
 */
package com.iflytek.ahxf.props;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：在透明状态栏下方铺一块状态栏高的着色View
 */
public class SystemBarTintManager {

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        Resources res = activity.getResources();
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        // When the system dimension is not found, the view gets height 0.
        int height = resId > 0 ? res.getDimensionPixelSize(resId) : 0;
        statusBarTintView = new View(activity);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
