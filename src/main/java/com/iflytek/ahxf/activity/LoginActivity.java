/*
 * Runs the password login screen and sends the user to the home page once two server replies have
 * come back. onCreate fires a version query at startup, and the login button sends the typed
 * credentials. Both requests go through VolleyUtil, and their replies return as Messages to
 * handleMessage on this activity's Handler. The flags updatechecked and logined record which
 * replies have arrived, and gotoHome opens HomeActivity only when both are set. The account field
 * is filled from the loginName the application saved after the last successful login. Face login
 * is handed off to LoginFaceActivity.
 */
package com.iflytek.ahxf.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.adapter.UserListAdapter;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.dao.RememberUserInfoDao;
import com.iflytek.ahxf.dao.UserInfoDao;
import com.iflytek.ahxf.domain.RememberUserInfoDic;
import com.iflytek.ahxf.domain.UserInfo;
import com.iflytek.ahxf.util.NetStateUtil;
import com.iflytek.ahxf.util.SoapResult;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;
import java.util.Map;

/**
 * @des 登录
 */
public class LoginActivity extends RootActivity implements View.OnClickListener, Handler.Callback {

    private EditText accountEdt, passwordEdt;
    private ImageView deleteImg;
    private Button loginBtn;
    private TextView forgetTxt, faceLogin;

    private RootApplication application;

    private UserInfoDao userInfoDao;
    private UserInfo userInfo;
    private RememberUserInfoDao rememberUserInfoDao;
    private RememberUserInfoDic rememberUserInfoDic;

    private UserListAdapter userAdapter;
    private Context context;
    private Gson gson;
    private VolleyUtil mVolleyUtil;
    private Handler mHandler;
    /**
     * Both flags must be true before gotoHome navigates, so whichever reply arrives second
     * triggers it. For example, if the login reply comes first, gotoHome does nothing; a later
     * version reply with empty data then opens the home page.
     */
    private boolean updatechecked = false;
    private boolean logined = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On API 21 and above, content is laid out behind a status bar made transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
        application = (RootApplication) getApplication();
        userInfoDao = new UserInfoDao(this);
        context = this;
        userInfo = new UserInfo();
        gson = new Gson();
        // initUtils must run before checkVersion, because checkVersion sends its request through
        // mVolleyUtil.
        initUtils();
        initView();
        checkVersion();
    }

    private void initUtils() {
        // The Handler takes this activity as its Callback, so every VolleyUtil reply posted to it
        // arrives in handleMessage below.
        mHandler = new Handler(this);
        mVolleyUtil = new VolleyUtil(this, mHandler);
    }

    private void initView() {
        accountEdt = (EditText) findViewById(R.id.passport);
        passwordEdt = (EditText) findViewById(R.id.password);
        deleteImg = (ImageView) findViewById(R.id.deleteTxt);
        deleteImg.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
        forgetTxt = (TextView) findViewById(R.id.forgetPsw);
        forgetTxt.setOnClickListener(this);
        faceLogin = (TextView) findViewById(R.id.face);
        faceLogin.setOnClickListener(this);
        ImageView iv = (ImageView) findViewById(R.id.iv_people_face);
        iv.setOnClickListener(this);

        // Prefills the account saved by handleLoginBack, or an empty string on first use.
        accountEdt.setText(application.getString("loginName", ""));

    }

    private void checkVersion() {
        //版本更新
        Map<String, String> dataMap = new HashMap<String, String>();
        // Sends the version query with no parameters; its reply comes back tagged HANDLER_FIRST.
        mVolleyUtil.init(SysCode.REQUEST_CODE.QUERY_COMPLAINT_DETAIL, dataMap, SysCode.HANDLE_MSG.HANDLER_FIRST, false, false, "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPsw:
                Intent intent = new Intent(this, ResetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.deleteTxt:
                accountEdt.setText("");
                break;
            case R.id.login_btn:
                login();
                break;
            case R.id.iv_people_face:
            // Both face views open LoginFaceActivity with type "login", which selects the front
            // camera and the face-login request there.
            case R.id.face:
                Intent it_face = new Intent(this, LoginFaceActivity.class);
                it_face.putExtra("type", "login");
                startActivity(it_face);
        }
    }

    private void login() {
        // The account is checked before the password, so at most one prompt shows per tap.
        if (TextUtils.isEmpty(accountEdt.getText().toString())) {
            BaseToast.showToastNotRepeat(getApplicationContext(), "请输入账号", SysCode.TOAST_TIME);
        } else if (TextUtils.isEmpty(passwordEdt.getText().toString())) {
            BaseToast.showToastNotRepeat(getApplicationContext(), "请输入密码", SysCode.TOAST_TIME);
        } else {
            if (NetStateUtil.isNetworkConnected(this)) {
                //登录请求参数
                Map<String, String> loginParams = new HashMap<>();
                String loginName = accountEdt.getText().toString();
                String password = passwordEdt.getText().toString();
                loginParams.put("loginName", loginName);
                loginParams.put("password", password);
                loginParams.put("phoneType", "0");
                loginParams.put("appType", "dinner");
                // The reply comes back tagged HANDLER_LOGIN.
                mVolleyUtil.init(SysCode.REQUEST_CODE.LOGIN, loginParams, SysCode.HANDLE_MSG.HANDLER_LOGIN, true, true, "登录中. . .");
            } else {
                BaseToast.showToastNotRepeat(context, "网络未连接，请先连接网络！", SysCode.TOAST_TIME);
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Both handled cases read the SoapResult that VolleyUtil put in obj.
        SoapResult result = (SoapResult) message.obj;
        switch (message.what) {
            case SysCode.HANDLE_MSG.HANDLER_FIRST:
                updatechecked = true;
                // If the reply carries update data, updateApk runs and the home page is not opened
                // from this branch. Otherwise gotoHome proceeds only if login has also finished.
                if (result.isFlag() && !TextUtils.isEmpty(result.getData()))
                    updateApk(result.getData());
                else gotoHome();
                break;

            case SysCode.HANDLE_MSG.HANDLER_LOGIN://登陆
                if (result.isFlag()) {
                    handleLoginBack(result);
                } else {
                    // The server's error text is shown when present, and a generic message
                    // otherwise.
                    if (StringUtils.isNotBlank(result.getErrorName()))
                        BaseToast.showToastNotRepeat(this, result.getErrorName(), SysCode.TOAST_TIME);
                    else
                        BaseToast.showToastNotRepeat(this, "数据请求异常", SysCode.TOAST_TIME);
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that does nothing.
        return false;
    }

    /**
     * 处理登录接口返回的结果
     */
    private void handleLoginBack(SoapResult result) {
        logined = true;
        // Strips the double quotes around the returned session id. For example, "\"abc\"" becomes
        // abc. The result is stored in a static field that the home URL reads.
        RootApplication.sessionid = result.getData().replace("\"", "");
        // Saves the trimmed account so the next launch prefills it.
        application.setString("loginName", accountEdt.getText().toString().trim());
        gotoHome();
    }

    private void gotoHome() {
        if (updatechecked && logined) {
            Intent intent = new Intent(this, HomeActivity.class);
            // The session id is passed in the URL fragment.
            intent.putExtra("extra_url", "http://203.0.113.10:8800/tjxf-h5/#" + RootApplication.sessionid);
            startActivity(intent);
        }
    }

    private void exit() {
        ActivityTack.getInstanse().exit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed in onPause.
        FlowerCollector.onResume(this);
        FlowerCollector.onPageStart(getString(R.string.collector_login));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPageEnd(getString(R.string.collector_login));
        FlowerCollector.onPause(this);
    }
}
