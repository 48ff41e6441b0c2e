/*
 * Main menu screen whose tiles open a web page inside HomeActivity (baseUrl plus a route), the
 * nearby screen, or a QR scanner. Both request helpers post their replies to one shared Handler,
 * and the message code chosen when a request is made decides which branch of handleMessage runs. A
 * scan runs in order: onClick, then checkCameraPermission, then possibly
 * onRequestPermissionsResult, then CaptureActivity, then onActivityResult sends a lookup whose
 * HANDLER_FIRST reply opens a detail page. Every onCreate also starts a version check whose reply
 * goes to updateApk.
 */
package com.iflytek.ahxf.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.domain.Update;
import com.iflytek.ahxf.util.CommUtil;
import com.iflytek.ahxf.util.MyVolley;
import com.iflytek.ahxf.util.SoapApiResult;
import com.iflytek.ahxf.util.SoapResult;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.zxing.activity.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends RootActivity {

    @ViewInject(id = R.id.ll_nearby, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_nearby;
    @ViewInject(id = R.id.ll_qrcode, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_qrcode;
    @ViewInject(id = R.id.ll_query, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_query;
    @ViewInject(id = R.id.ll_order, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_order;
    @ViewInject(id = R.id.ll_complaint, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_complaint;
    @ViewInject(id = R.id.ll_help, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_help;
    @ViewInject(id = R.id.ll_rule, listenerName = "onClick", methodName = "onClick")
    private LinearLayout ll_rule;

    /**
     * Shared by mVolleyUtil and myVolley, so a reply is told apart only by its what code, not by
     * which helper sent the request.
     */
    private Handler mHandler;
    private VolleyUtil mVolleyUtil;
    private MyVolley myVolley;

    /**
     * Every web route is appended after the trailing "#", for example "/query/index?from=app".
     */
    private String baseUrl = "http://203.0.113.10:8800/tjxf-h5/#";

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // From API 21 the layout extends under a transparent status bar; the device id is read
        // only on these versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            //设备ID
            CommUtil.getDeviceId(this);
        }

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SoapApiResult mSoapApiResult = (SoapApiResult) msg.obj;
                // Reply to the scan lookup sent from onActivityResult.
                if (msg.what == SysCode.HANDLE_MSG.HANDLER_FIRST) {
                    SoapResult soapResult = (SoapResult) msg.obj;
                    if (soapResult.isFlag()) {
                        String data = soapResult.getData();
                        if (StringUtils.isNotBlank(data)) {
                            Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                            // Quotes are stripped before the data becomes the lsbh parameter; data
                            // "\"A1\"" gives "/query/detail?from=qcode&lsbh=A1" after baseUrl.
                            // Blank data does nothing and shows no toast.
                            intent.putExtra("extra_url", baseUrl + "/query/detail?from=qcode&lsbh=" + data.replace("\"", ""));
                            startActivity(intent);
                        }
                    } else
                        BaseToast.showToastNotRepeat(getApplicationContext(), soapResult.getErrorName(), SysCode.TOAST_TIME);
                } else if (msg.what == SysCode.HANDLE_MSG.HANDLER_SECOND) {
                    SoapResult soapResult = (SoapResult) msg.obj;
                    if (soapResult.isFlag()) {
                        String data = soapResult.getData();
                        if (StringUtils.isNotBlank(data))
                            updateApk(data);
                    } else
                        BaseToast.showToastNotRepeat(getApplicationContext(), soapResult.getErrorName(), SysCode.TOAST_TIME);
                } else if (msg.what == SysCode.HANDLE_MSG.HANDLER_THIRD) {
                    if (mSoapApiResult.getFlag()) {
                        String data = mSoapApiResult.getData();
                        Update update = new Gson().fromJson(data, Update.class);
                        if (update != null)
                            updateApk(data);
                    } else {
                        Toast.makeText(getApplicationContext(), mSoapApiResult.getErrMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Returning false leaves the message unhandled, so the Handler's own handleMessage
                // also runs.
                return false;
            }
        });
        mVolleyUtil = new VolleyUtil(this, mHandler);
        myVolley = new MyVolley(this, mHandler);

        // Runs on each creation, including when the activity is recreated.
        checkUpdate();
    }

    private void checkVersion() {
        Map<String, String> dto = new HashMap<String, String>();
        dto.put("method", "rest_wsts_getAppVersionInfo");
        dto.put("argList", "");

        // Shares its request code with the scan lookup, so only the handler code tells the two
        // replies apart.
        mVolleyUtil.init(SysCode.REQUEST_CODE.QUERY_COMPLAINT_DETAIL, dto, SysCode.HANDLE_MSG.HANDLER_SECOND, true, true, "版本检测中...");
    }

    private void checkUpdate() {
        // Posts with no body; the reply arrives as HANDLER_THIRD.
        myVolley.init("/app/getAppVersionInfo", null, SysCode.REQUEST_POST, SysCode.HANDLE_MSG.HANDLER_THIRD, true, true, "版本检测中...");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans are ignored; on RESULT_OK the result intent is read without a null
        // check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SysCode.INTENT_CODE.INTENT_FIRST) {
                String qrcode_result = data.getStringExtra("qrcode_result");
                Uri uri = Uri.parse(qrcode_result);
                String cxm = uri.isHierarchical() ? uri.getQueryParameter("cxm") : null;
                if (StringUtils.isBlank(cxm))
                    BaseToast.showToastNotRepeat(getApplicationContext(), "二维码格式不正确！", SysCode.TOAST_TIME);
                else {
                    Map<String, String> argMap = new HashMap<String, String>();
                    argMap.put("cxm", cxm);

                    Map<String, String> dto = new HashMap<String, String>();
                    dto.put("method", "rest_wsts_getXfjByCxmAndXmForApp");
                    // argList carries the arguments as a JSON object, for example {"cxm":"123"}.
                    dto.put("argList", new Gson().toJson(argMap));

                    mVolleyUtil.init(SysCode.REQUEST_CODE.QUERY_COMPLAINT_DETAIL, dto, SysCode.HANDLE_MSG.HANDLER_FIRST, true, true, "查询中...");
                }
            }
        }

    }

    public void onClick(View view) {

        // Default target for the web tiles; the nearby case replaces it and the QR case does not
        // use it.
        Intent intent = new Intent(MainActivity.this, HomeActivity.class);

        switch (view.getId()) {
            case R.id.ll_nearby:
                intent = new Intent(this, NearbyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_qrcode:
                checkCameraPermission();
                break;
            case R.id.ll_query:
                intent.putExtra("extra_url", baseUrl + "/query/index?from=app");
                startActivity(intent);
                break;
            case R.id.ll_order:
                intent.putExtra("extra_url", baseUrl + "/order/list?from=app");
                startActivity(intent);
                break;
            case R.id.ll_complaint:
                intent.putExtra("extra_url", baseUrl + "/proposal/index?from=app");
                startActivity(intent);
                break;
            case R.id.ll_help:
                intent.putExtra("extra_url", baseUrl + "/help/index?from=app");
                startActivity(intent);
                break;
            case R.id.ll_rule:
                intent.putExtra("extra_url", baseUrl + "/rule/index?from=app");
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Time of the last back press that armed the exit, 0 until the first press.
     */
    private long time = 0;

    @Override
    public void onBackPressed() {
        // A first press, or one more than 2000 ms after the armed press, re-arms and shows the
        // hint; a press at 2500 after one at 1000 exits, while one at 3500 only re-arms.
        if (time == 0 || System.currentTimeMillis() - time > 2000) {
            time = System.currentTimeMillis();
            BaseToast.showToastNotRepeat(getApplicationContext(), "再按一次退出应用", SysCode.TOAST_TIME);
        } else
            super.onBackPressed();
    }

    private void checkCameraPermission() {
        // Below API 23 permissions are granted at install, so the scanner opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int mTargetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
                String permission = Manifest.permission.CAMERA;
                AppOpsManager.permissionToOp(permission);
                // Apps targeting 23 or higher must ask at runtime, and the answer arrives in
                // onRequestPermissionsResult.
                if (mTargetSdkVersion >= Build.VERSION_CODES.M) {
                    // targetSDKVersion >= 23, 就要使用运行时检测权限
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        // 如果没有授予该权限，就去提示用户请求
                        ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST);
                    } else
                        startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), SysCode.INTENT_CODE.INTENT_FIRST);
                } else {//targetSDKVersion < 23, 就要使用AppOpsManager
                    // For older targets PermissionChecker also reflects the app-op setting, so a
                    // permission revoked in settings gives a toast instead of a prompt.
                    if (PermissionChecker.checkSelfPermission(this, permission) != PermissionChecker.PERMISSION_GRANTED) {
                        BaseToast.showToastNotRepeat(getApplicationContext(), "请开启相机权限", SysCode.TOAST_TIME);
                    } else
                        startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), SysCode.INTENT_CODE.INTENT_FIRST);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be read, the scanner is opened without any check.
                e.printStackTrace();
                startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), SysCode.INTENT_CODE.INTENT_FIRST);
            }
        } else
            startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), SysCode.INTENT_CODE.INTENT_FIRST);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked because only CAMERA is requested; an empty array, as
        // after a cancelled request, does nothing.
        if (requestCode == MY_PERMISSIONS_REQUEST) {//CAMERA
            if (permissions.length > 0)
                if (Manifest.permission.CAMERA.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startActivityForResult(new Intent(MainActivity.this, CaptureActivity.class), SysCode.INTENT_CODE.INTENT_FIRST);
                else
                    BaseToast.showToastNotRepeat(getApplicationContext(), "请开启相机权限", SysCode.TOAST_TIME);
        }
    }
}
