/*
 * Shows a spinner with a message in a dialog built entirely in code. It starts out not cancelable,
 * either by touch or by the back key. Once a caller makes it cancelable, the back key cancels it
 * and then calls any registered cancelDialogByBack callback.
 */
package com.iflytek.ahxf.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：进度圈加提示文字，默认不可取消
 */
public class LoadingDialog extends Dialog {

    public interface cancelDialogByBack {
        void onClickBack();
    }

    private TextView textView;
    private cancelDialogByBack clickBack;

    public LoadingDialog(Context context, String text) {
        super(context);
        // Must come before setContentView, since the window rejects feature requests once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding values are raw pixels, not density-scaled.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        textView = new TextView(context);
        textView.setPadding(30, 0, 0, 0);
        layout.addView(textView);
        setContentView(layout);
        setText(text);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public LoadingDialog setText(String text) {
        textView.setText(text);
        return this;
    }

    public boolean isShow() {
        return isShowing();
    }

    public void setClickBack(cancelDialogByBack clickBack) {
        this.clickBack = clickBack;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The base call cancels first; the callback then runs only if the dialog is cancelable and
        // a callback is set.
        if (mCancelable && clickBack != null)
            clickBack.onClickBack();
    }
}
