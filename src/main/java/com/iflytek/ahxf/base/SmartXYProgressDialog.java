/*
 * Wraps LoadingDialog and adds a no-argument call that lets the back key cancel it.
 */
package com.iflytek.ahxf.base;

import android.content.Context;

import com.iflytek.ahxf.customview.LoadingDialog;

/**
 * 等待框（即LoadingDialog）
 */
public class SmartXYProgressDialog extends LoadingDialog {

    public SmartXYProgressDialog(Context context, String text) {
        super(context, text);
    }

    /** 此后返回键可取消 */
    public void setCancelable() {
        setCancelable(true);
    }
}
