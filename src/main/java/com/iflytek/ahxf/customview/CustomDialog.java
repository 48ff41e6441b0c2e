/*
 * Builds a dialog from a caller's layout and exposes its title, content and two buttons. The
 * constructor looks up four fixed ids, so any layout passed in must define them. Callers set the
 * button texts and click handlers themselves after show, as RootActivity does.
 */
package com.iflytek.ahxf.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.ahxf.R;

/**
 * 标题、内容加左右两个按钮的对话框（布局需含dialog_update中的id）
 */
public class CustomDialog extends Dialog {

    private TextView titleTxt, contentTxt;
    private Button leftBtn, rightBtn;

    public CustomDialog(Context context, int styleRes, int layoutRes) {
        super(context, styleRes);
        setContentView(layoutRes);
        titleTxt = (TextView) findViewById(R.id.dialog_title);
        contentTxt = (TextView) findViewById(R.id.dialog_content);
        leftBtn = (Button) findViewById(R.id.dialog_left_btn);
        rightBtn = (Button) findViewById(R.id.dialog_right_btn);
    }

    /** 显示左右按钮，各自的文字与点击由调用者设置 */
    public void setSingleBtn() {
        // Makes both buttons visible, whatever their state in the layout.
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.VISIBLE);
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public void setTitleAndContent(String title, String content) {
        titleTxt.setText(title);
        contentTxt.setText(content);
    }
}
