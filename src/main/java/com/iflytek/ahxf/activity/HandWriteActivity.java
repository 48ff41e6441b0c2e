/*
 * Lets the user draw a signature and saves it as a PNG on external storage, then hands the file
 * path back to the activity that started it. The caller passes a "type" extra that names the file
 * and a "title" extra shown in the header. Save writes the drawing, checks that the file exists
 * and returns its path through setResult before finishing. Clear wipes the view and finishes
 * without setting a result.
 */
package com.iflytek.ahxf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iflytek.ahxf.BuildConfig;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.customview.SignatureView;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.io.File;
import java.io.IOException;

public class HandWriteActivity extends RootActivity {

    /**
     * The injected views are used right after setContentView in onCreate, so they must already be
     * bound to the layout by then.
     */
    @ViewInject(id = R.id.title)
    TextView tv_title;
    @ViewInject(id = R.id.view)
    SignatureView mPathView;
    @ViewInject(id = R.id.save1)
    TextView mSave;
    @ViewInject(id = R.id.clear1)
    TextView mClear;
    /**
     * Absolute PNG path built in onCreate; it stays null when no type extra is given, and in that
     * case no button listeners are set, so both buttons do nothing.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_write);
        String type = getIntent().getStringExtra("type");
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        if (!TextUtils.isEmpty(type)) {
            // Example: type "sign" gives <external storage>/iFlytek_TJXF/sign.png.
            path = Environment.getExternalStorageDirectory() + File.separator + BuildConfig.ROOT_FILE + File.separator + type + ".png";

            // Any earlier file is removed first, so the exists check after saving shows that this
            // save wrote it rather than a leftover.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            mSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getTouched gates saving, so a view that was never drawn on shows a prompt
                    // instead of producing a file.
                    if (mPathView.getTouched()) {
                        try {
                            mPathView.save(path, false, 10);
                            File file = new File(path);
                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.putExtra("path", path);
                                // The caller receives the saved path under the "path" extra with
                                // RESULT_OK.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                BaseToast.showToastNotRepeat(getApplicationContext(), "保存失败", SysCode.TOAST_TIME);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            BaseToast.showToastNotRepeat(getApplicationContext(), "保存失败", SysCode.TOAST_TIME);
                        }
                    } else {
                        BaseToast.showToastNotRepeat(getApplicationContext(), "您没有签名~", SysCode.TOAST_TIME);
                    }
                }
            });

            mClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing without setResult leaves the caller with the default cancelled
                    // result.
                    mPathView.clear();
                    finish();
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
