/*
 * Resets a forgotten password using a phone verification code. Each of the two buttons validates
 * the form and sends a request through VolleyUtil, tagged with its own message code. The reply
 * arrives in handleMessage through the Handler built in onCreate, which uses that code to tell a
 * sent captcha from a finished reset.
 */
package com.iflytek.ahxf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.iflytek.ahxf.R;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.util.SoapResult;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.android.framework.toast.BaseToast;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 忘记密码: 手机验证码重置密码
 */
public class ResetPwdActivity extends RootActivity implements View.OnClickListener, Handler.Callback {

    private static final int WHAT_CAPTCHA = SysCode.HANDLE_MSG.HANDLER_FIRST;
    private static final int WHAT_RESET = SysCode.HANDLE_MSG.HANDLER_SECOND;

    private EditText phoneEdt, codeEdt, passwordEdt;
    private VolleyUtil mVolleyUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        // The Handler wraps this activity as its callback, so VolleyUtil's replies reach
        // handleMessage on the thread that created it, here the main thread.
        mVolleyUtil = new VolleyUtil(this, new Handler(this));
        phoneEdt = (EditText) findViewById(R.id.et_phone);
        codeEdt = (EditText) findViewById(R.id.et_code);
        passwordEdt = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_captcha).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_captcha:
                if (checkPhone()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("phone", phoneEdt.getText().toString().trim());
                    mVolleyUtil.init(SysCode.REQUEST_CODE.CAPTCHA, params, WHAT_CAPTCHA, true, true, "发送中...");
                }
                break;
            case R.id.btn_submit:
                submit();
                break;
        }
    }

    private boolean checkPhone() {
        // The phone is trimmed first; empty input and a wrong format get different toasts, and
        // each returns false.
        String phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(SysCode.STRING.PHONE_EMPTY);
            return false;
        } else if (!phone.matches("1\\d{10}")) {
            showToast(SysCode.STRING.PHONE_CORRECT);
            return false;
        }
        return true;
    }

    private void submit() {
        if (!checkPhone()) {
            return;
        }
        String code = codeEdt.getText().toString().trim();
        // The password is not trimmed, so spaces are sent as typed.
        String password = passwordEdt.getText().toString();
        // Checks run in the order phone, code, password, and only the first failure shows a toast;
        // nothing is sent until all three pass.
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            showToast(SysCode.STRING.PASSWORD_EMPTY);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("phone", phoneEdt.getText().toString().trim());
            params.put("code", code);
            params.put("password", password);
            mVolleyUtil.init(SysCode.REQUEST_CODE.FORGET_PASSWARD, params, WHAT_RESET, true, true, SysCode.STRING.SUBMITING);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        SoapResult result = (SoapResult) msg.obj;
        // A failed reply shows the server's error text whichever request it was; only a successful
        // reset closes the screen.
        if (!result.isFlag()) {
            showToast(result.getErrorName());
        } else if (msg.what == WHAT_CAPTCHA) {
            showToast("验证码已发送");
        } else if (msg.what == WHAT_RESET) {
            showToast("密码重置成功");
            finish();
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    private void showToast(String text) {
        BaseToast.showToastNotRepeat(getApplicationContext(), text, SysCode.TOAST_TIME);
    }
}
