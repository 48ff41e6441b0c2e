/*
 * Base class for the app's screens. onCreate registers each instance with the application object
 * and ActivityTack, and onDestroy removes it from both. Both setContentView overloads inject
 * @ViewInject fields by reflection right after the layout is set. updateApk compares a server
 * version with the installed one and offers a download through UpdateService.
 */
package com.iflytek.ahxf.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.customview.CustomDialog;
import com.iflytek.ahxf.domain.Update;
import com.iflytek.ahxf.service.UpdateService;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;

import java.lang.reflect.Field;

/**
 * 基类：注册到应用与ActivityTack，setContentView后注入@ViewInject字段，提供版本更新提示
 */
public class RootActivity extends Activity {

    /**
     * Created on the first prompt and reused, so repeated checks show the same dialog.
     */
    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RootApplication) getApplication()).addActivity(this);
        ActivityTack.getInstanse().addActivity(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectViews();
    }

    /**
     * 按@ViewInject填充本类到RootActivity之间声明的字段；listenerName为onClick时点击调用methodName(View)
     */
    protected void injectViews() {
        // Walks from the runtime class up to, but not including, RootActivity, so only subclass
        // fields are filled and RootActivity's own fields are never injected.
        for (Class<?> c = getClass(); c != RootActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null)
                    continue;
                // A missing id leaves the field null, and a field whose type cannot hold the view
                // makes field.set throw.
                View view = findViewById(inject.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                // A listener is attached only when listenerName is "onClick" and a method name is
                // set.
                if (view != null && "onClick".equals(inject.listenerName()) && !TextUtils.isEmpty(inject.methodName())) {
                    final String methodName = inject.methodName();
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // getMethod finds only public methods, so the target must be
                                // public and take one View; any failure is rethrown unchecked.
                                RootActivity.this.getClass().getMethod(methodName, View.class).invoke(RootActivity.this, v);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }

    protected void updateApk(String data) {
        final Update versionVo = new Gson().fromJson(data, Update.class);
        // versioncode must be a number string, or parseInt throws.
        final int newVerCode = Integer.parseInt(versionVo.getVersioncode());
        // This value is kept when the package lookup fails.
        int currVerCode = 1000;
        try {
            currVerCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (currVerCode < newVerCode) {//如果服务器上的版本号高于当前版本,则提示更新
            if (customDialog == null)
                customDialog = new CustomDialog(this, R.style.dialogStyle, R.layout.dialog_update);
            customDialog.show();
            customDialog.setSingleBtn();
            customDialog.getRightBtn().setText("立即更新");
            customDialog.getLeftBtn().setText("暂不更新");
            customDialog.getRightBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While a download runs, a second tap only shows a toast instead of starting
                    // another.
                    if (UpdateService.ISRUNING)
                        BaseToast.showToastNotRepeat(getApplicationContext(), "新版本下载更新中,请稍后", SysCode.TOAST_TIME);
                    else {
                        BaseToast.showToastNotRepeat(getApplicationContext(), "开始下载", SysCode.TOAST_TIME);
                        // Double quotes are stripped from the URL before it goes to the service as
                        // the "url" extra.
                        String url = versionVo.getDownloadurl().replace("\"", "");
                        Intent intent = new Intent(RootActivity.this, UpdateService.class);
                        intent.putExtra("url", url);
                        startService(intent);
                    }
                }
            });
            customDialog.getLeftBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.cancel();
                }
            });
            // Semicolons in the update text become line breaks, so "a;b" shows on two lines; empty
            // text gets a default message.
            customDialog.setTitleAndContent("版本更新", TextUtils.isEmpty(versionVo.getUpdatecontent()) ? "发现新版本,请更新" : versionVo.getUpdatecontent().replace(";", "\n"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((RootApplication) getApplication()).deleteActivity(this);
        ActivityTack.getInstanse().removeActivity(this);
    }
}
