/*
 * Hosts the app's hybrid web page and bridges it to native features through HomePlugin: speech
 * dictation, a hashed device id and server logout. The page URL comes from an extra or from a VIEW
 * intent and is loaded once in onCreate. Plugin calls store their callback and parameters in
 * fields. Work that touches views is posted to a Handler whose handleMessage either shows the
 * speech overlay and starts recognition or processes the logout reply from VolleyUtil. Recognizer
 * callbacks update a volume image and deliver text to the page by running its speechResult
 * function, and onDestroy clears the web cache and releases the recognizer.
 */
package com.iflytek.ahxf.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.domain.JsRequest;
import com.iflytek.ahxf.props.SystemBarTintManager;
import com.iflytek.ahxf.util.CommUtil;
import com.iflytek.ahxf.util.JsonParser;
import com.iflytek.ahxf.util.SoapResult;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.android.framework.activity.ActivityTack;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.mobilex.hybrid.CallbackContext;
import com.iflytek.mobilex.hybrid.ConfigParser;
import com.iflytek.mobilex.hybrid.IFlyPreferences;
import com.iflytek.mobilex.hybrid.PluginEntry;
import com.iflytek.mobilex.hybrid.base.BaseWebActivity;
import com.iflytek.mobilex.hybrid.plugin.AbsPlugin;
import com.iflytek.sunflower.FlowerCollector;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Handler.Callback, so both VolleyUtil replies and plugin requests end up in
 * handleMessage on the thread that created the handler.
 */
public class HomeActivity extends BaseWebActivity implements Handler.Callback {
    private static String TAG = HomeActivity.class.getSimpleName();
    private static final String EXTRA_URL = "extra_url";
    private BroadcastReceiver mUpdateReceiver = null;
    private Handler handler;
    private VolleyUtil mVolleyUtil;
    private Gson gson;
    private RootApplication application;
    private String url = "";
    /**
     * Callback of the most recent plugin call; each execute overwrites it, so a getDeviceId reply
     * goes to the call that was just made.
     */
    private CallbackContext mCallbackContext;
    /**
     * The "type" param of the last speech request. It is kept because recognition finishes later
     * and printResult echoes it with the text, so the page knows which field the text belongs to.
     * A new speech request replaces it.
     */
    private String type;
    //语音识别部分=============================
    private SpeechRecognizer mIat;
    private LinearLayout speech_ll;
    private ImageView mVoiceImageView;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    // 引擎类型
    private String mEngineType = "cloud";
    // 是否开启翻译
    private boolean mTranslateEnable = false;
    /**
     * Return code of the last startListening call, compared against ErrorCode.SUCCESS in speech.
     */
    int ret = 0;
//====================
    private SharedPreferences mSharedPreferences;
    /**
     * 用来计算返回键的点击间隔时间
     */
    private long time = 0;
    private Toast mToast;
    private String callBackMethod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((RootApplication) getApplication()).initLazy();
        super.onCreate(savedInstanceState);
        // Status bar setup comes before setContentView because the fallback branch calls
        // requestWindowFeature, which is only allowed before content is set.
        setStatusBarColor(getStatusBarColor());
        setContentView(R.layout.activity_cross);
        // A Handler built here on the main thread uses the main looper, so handleMessage runs on
        // the UI thread where the overlay and toasts can be touched.
        handler = new Handler(this);
        mVolleyUtil = new VolleyUtil(this, handler);
        gson = new Gson();
        //语音识别===========================
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        speech_ll = (LinearLayout)findViewById(R.id.ll_speech);
        mVoiceImageView = (ImageView)findViewById(R.id.speech_iv_status);
        //======================
        Intent intent = getIntent();
        application = (RootApplication) getApplicationContext();

        url = intent.getStringExtra(EXTRA_URL);
        if(TextUtils.isEmpty(url)) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null && uri.getQueryParameter("url") != null) {
                    try {
                        url = URLDecoder.decode(uri.getQueryParameter("url"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // On a decode failure url keeps its empty or null value, and nothing is
                        // loaded below.
                        e.printStackTrace();
                    }
                }
            }
        }

        // A blank URL loads no page at all, and the container stays empty.
        if(StringUtils.isNotBlank(url)) {
            loadUrl(ConfigParser.parseUrl(url));
        }

        // Tapping the overlay abandons the recognition in progress and hides the overlay.
        speech_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIat != null){
                    mIat.cancel();
                }
                speech_ll.setVisibility(View.GONE);
            }
        });

        // Read by setParam for language, endpoint timeouts and punctuation; setParam runs only
        // when a speech session starts, so this is set well before it is needed.
        mSharedPreferences = getSharedPreferences("com.iflytek.setting", MODE_PRIVATE);
    }

    @Override
    protected ViewGroup buildWebContainer() {
        // The web view is placed in cross_container from the activity_cross layout set in
        // onCreate.
        return (ViewGroup) findViewById(R.id.cross_container);
    }

    /**
     * Load errors are ignored; no message or fallback page is shown.
     */
    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDestroy() {
        // The cache is cleared before super.onDestroy, while mAppView is still present.
        if(mAppView != null) {
            mAppView.clearCache();
        }
        super.onDestroy();

        // Stops any running session, then releases the recognizer; mIat is not used after this.
        if( null != mIat ){
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    @Override
    public void onBackPressed() {//控制实体按键返回

        // Back first closes an open speech overlay and cancels recognition; only when the overlay
        // is hidden does back reach the base class handling.
        if(speech_ll.getVisibility() == View.VISIBLE){
            speech_ll.setVisibility(View.GONE);
            mIat.cancel();
        }else{
            super.onBackPressed();
        }
    }

    private void exitAPP() {
        // Two presses within 1000 ms exit. The first press, or any press more than a second after
        // the last one, only records the time and shows a hint. For example, presses at t=0 and
        // t=600 ms exit, while presses at t=0 and t=1500 ms only re-arm the timer.
        if (time == 0 || System.currentTimeMillis() - time > 1000) {
            time = System.currentTimeMillis();
            BaseToast.showToastNotRepeat(getApplicationContext(), "再按一次退出应用", 1000);
        } else {
            //退出Activity
            ActivityTack.getInstanse().exit();
            //这里是把App运行调到系统后台去运行
            moveTaskToBack(true);
        }
    }

    @TargetApi(19)
    private void setStatusBarColor(int color) {
        // Resolves the colour resource id to an ARGB value and boxes it, so the Integer overload
        // is chosen instead of this int one calling itself.
        setStatusBarColor(Integer.valueOf(getResources().getColor(color)));
    }

    /**
     * The model name is trimmed before the comparison, so trailing spaces in Build.MODEL still
     * match.
     */
    private boolean isSpecPhone() {
        String model = Build.MODEL;
        model = model.trim();
        if ("Redmi Note 2".equals(model)) {
            return true;
        }

        return false;
    }

    @TargetApi(19)
    private void setStatusBarColor(Integer color) {
        // Tinting needs openStatusBar to be true, API 19 or later, and a model other than the one
        // isSpecPhone matches. Because openStatusBar returns false here, the else branch runs and
        // hides the title bar unless a subclass overrides it.
        if (openStatusBar() && Build.VERSION.SDK_INT >= 19 && !isSpecPhone()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintColor(color);
            tintManager.setStatusBarTintEnabled(true);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * Subclass hooks: the colour resource used for the tint, and whether tinting is tried at all.
     */
    protected int getStatusBarColor() {
        return android.R.color.transparent;
    }

    protected boolean openStatusBar() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Statistics tracking: onResume and onPageStart here pair with onPageEnd and onPause in
        // onPause under the same collector_home name.
        FlowerCollector.onResume(HomeActivity.this);
        FlowerCollector.onPageStart(getString(R.string.collector_home));
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlowerCollector.onPageEnd(getString(R.string.collector_home));
        FlowerCollector.onPause(HomeActivity.this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is cast before the switch, so every message must carry a SoapResult or null.
        // HANDLER_SECOND is sent empty, so its obj is null, and only the HANDLER_FIRST branch
        // dereferences it.
        SoapResult soapResult = (SoapResult) msg.obj;
        switch (msg.what) {

            case SysCode.HANDLE_MSG.HANDLER_FIRST: {//后台退出
                // When the server reports a successful logout, the application's logout runs and
                // this screen closes; otherwise the server's error text is shown.
                if (soapResult.isFlag()) {
                    application.logout(this);
                    finish();
                } else {
                    BaseToast.showToastNotRepeat(this, soapResult.getErrorName(), SysCode.TOAST_TIME);
                }
            }
            break;
            case SysCode.HANDLE_MSG.HANDLER_SECOND: {//开始语音识别
                // The overlay is shown before starting, so the volume image is visible when
                // recognizer callbacks arrive.
                speech_ll.setVisibility(View.VISIBLE);
                speech();

            }
            break;

        }
        // Returning false lets the Handler also call its own handleMessage, which does nothing in
        // a plain Handler.
        return false;
    }

    @Override
    protected void loadConfig(IFlyPreferences preferences, List<PluginEntry> pluginEntries){
        super.loadConfig(preferences, pluginEntries);
        // Registers HomePlugin under the name "HomePlugin" so page scripts can call its actions;
        // it is added after the entries loaded by super.
        pluginEntries.add(new PluginEntry("HomePlugin",new HomePlugin()));
    }


    public class HomePlugin extends AbsPlugin {

        /**
         * Saves the callback for later replies, then dispatches on the action name; an unknown
         * action shows a toast and returns false to signal that it was not handled.
         */
        @Override
        public boolean execute(String action, String json, CallbackContext callbackContext) throws JSONException {
            mCallbackContext = callbackContext;
            boolean handled = false;
            Log.d(TAG, json);
            if(TextUtils.equals("speech", action)) {
                handled = true;
                JsRequest request = new Gson().fromJson( json, JsRequest.class);
                Map<String, String> params = request.getParams();
                type = params.get("type");
                // Showing the overlay and starting recognition are handed to the handler instead
                // of being done here, so they run in handleMessage on the UI thread.
                handler.sendEmptyMessage(SysCode.HANDLE_MSG.HANDLER_SECOND);
            } else if(TextUtils.equals("getDeviceId", action)) {
                handled = true;
                String deviceId = "";
                    // On Android 10 (Q) and later the id is ANDROID_ID joined with the hardware
                    // MAC; earlier versions use CommUtil.getDeviceId. In both cases only the MD5
                    // result goes back, shaped as {"deviceId":"<hash>"}.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        deviceId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + CommUtil.getMacFromHardware();
                    } else {
                        deviceId = CommUtil.getDeviceId(HomeActivity.this);
                    }
                // When the id is null, handled is still true but the page receives no callback at
                // all.
                if(deviceId!= null){
                    mCallbackContext.success("{\"deviceId\":\""+CommUtil.getMD5Result(deviceId, 1)+"\"}");
                }
            } else if(TextUtils.equals(SysCode.BASICBUS_EXIT_LOGIN, action)) {
                handled = true;
                Map<String, String> params = new HashMap<String, String>();
                // Sends the current session id with the exit request; the reply is delivered to
                // handleMessage as HANDLER_FIRST.
                params.put("JSESSIONID", RootApplication.sessionid);
                mVolleyUtil.init(SysCode.REQUEST_CODE.EXIT, params, SysCode.HANDLE_MSG.HANDLER_FIRST, true, true, "退出中...");
            }else {
                BaseToast.showToastNotRepeat(getApplicationContext(), "错了", SysCode.TOAST_TIME);
            }
            return handled;
        }
    }

    /**
     * Clears old partial results, applies settings from preferences, then starts listening;
     * results arrive through mRecognizerListener.
     */
    private void speech(){

        if (null == mIat) {
            // 创建单例失败，与 21001 错误为同样原因
            BaseToast.showToastNotRepeat(getApplicationContext(), "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化",SysCode.TOAST_TIME);
            return;
        }

        // 设置参数
        mIatResults.clear();

        // Parameters are applied right before startListening, so this session uses the current
        // preference values.
        setParam();

        // Only the start code is checked here; later failures arrive through
        // mRecognizerListener.onError.
        ret = mIat.startListening(mRecognizerListener);
        if (ret != ErrorCode.SUCCESS) {
            BaseToast.showToastNotRepeat(getApplicationContext(), "听写失败,错误码：" + ret,SysCode.TOAST_TIME);
        } else {
            BaseToast.showToastNotRepeat(getApplicationContext(), "请开始说话…", SysCode.TOAST_TIME);
        }
    }

    /**
     * Reports only a failed initialisation to the user; the code is logged in every case.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                BaseToast.showToastNotRepeat(getApplicationContext(), "初始化失败，错误码：" + code,SysCode.TOAST_TIME);
            }
        }


        };
    
    float x, y;
    /**
     * isStartWork blocks repeated ACTION_DOWN events from starting a second session until
     * ACTION_UP stops listening.
     */
    private boolean isStartWork = false;
    private View.OnTouchListener mPressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            Log.d(TAG,"event.getAction() : "+e.getAction());
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(!isStartWork) {
                        speech();
                        isStartWork = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    isStartWork = false;
                    mIat.stopListening();

                    break;
                case MotionEvent.ACTION_MOVE:
                    if(isStartWork) {
                        int moveX = (int) e.getX();
                        int moveY = (int) e.getY();
                    }
                    break;

                default:
                    break;
            }
            return false;
        }

    };

    private static final int DISTANCE_Y_CANCEL = 100;

    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int v, byte[] data) {
            // Volume v maps to five images in steps of 6. For example, v=13 falls in [12,18) and
            // shows voice_3, while values of 30 and up leave the image unchanged.
            if(v < 6){
                mVoiceImageView.setImageResource(R.drawable.voice_1);
            }else if(v < 12){
                mVoiceImageView.setImageResource(R.drawable.voice_2);
            }else if(v < 18){
                mVoiceImageView.setImageResource(R.drawable.voice_3);
            }else if(v < 24){
                mVoiceImageView.setImageResource(R.drawable.voice_4);
            }else if(v < 30){
                mVoiceImageView.setImageResource(R.drawable.voice_5);
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // mTranslateEnable is false, so results go to printResult.
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Listed error codes map to fixed Chinese messages; any other code shows the SDK's
            // plain description.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else if (error.getErrorCode() == 20006) {
                showTip("请检查录音权限是否打开！");
            } else if (error.getErrorCode() == 11606) {
                showTip("检测到的音频不完整，请重试!");
            } else if (error.getErrorCode() == 10118) {
                showTip("您好像没有说话哦!");
            } else if (error.getErrorCode() == 11607) {
                showTip("音频内容与给定文本不一致!");
            } else if (error.getErrorCode() == 11700) {
                showTip("图像检测失败，请重试!");
            } else if (error.getErrorCode() == 16005) {
                showTip("系统错误，请重试!");
            } else if (error.getErrorCode() == 11603) {
                showTip("太多噪音，请找一个安静的环境重试!");
            } else if (error.getErrorCode() == 11602) {
                showTip("声音太大，无法识别，请重试!");
            }else if (error.getErrorCode() == 20017) {
                showTip("系统错误，请重试!");
            }else if (error.getErrorCode() == 10400) {
                showTip("系统错误，请重试!");
            }else if (error.getErrorCode() == 20002 || error.getErrorCode() == 10114  ||
                    error.getErrorCode() == 10212 || error.getErrorCode() == 10205) {
                showTip("音频图片上传超时，请重试!");
            }
            else if (error.getErrorCode() == 11603) {
                showTip("音频信噪比过低请重试!");
            }else {
                showTip(error.getPlainDescription(true));
            }
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech");
            BaseToast.showToastNotRepeat(getApplicationContext(), "语音听写完毕", SysCode.TOAST_TIME);
            // The overlay is hidden when speech ends, not when the result arrives.
            speech_ll.setVisibility(View.GONE);
        }

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            Log.d(TAG, "onBeginOfSpeech");
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            Log.d(TAG, "onEvent : " + eventType+"/"+arg1);
        }
    };

    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        // Routes results the same way as mRecognizerListener, but with a shorter error mapping.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }

        }

        /**
         * 识别回调错误.
         */
        @Override
        public void onError(SpeechError error) {
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getPlainDescription(true));
            }
        }

    };

    /**
     * Each partial result carries an sn sequence number and is stored under it in the
     * insertion-ordered map, so a repeated sn replaces its earlier text and the texts join in
     * arrival order.
     */
    private void printResult(RecognizerResult results) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            // If parsing fails, sn stays null and the text is stored under a null key, which
            // LinkedHashMap accepts.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();

        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        Log.d(TAG,resultBuffer.toString());
        Map<String, String> data = new HashMap<String, String>();
        // Each result goes to the page at once through speechResult as {type, content}, and the
        // map is then cleared, so each call carries only the newest piece. Without a web view the
        // pieces build up until one exists; for example, sn 1 "你好" and sn 2 "世界" would then be
        // sent together as "你好世界".
        if(mAppView != null) {
            data.put("type", type);
            data.put("content", resultBuffer.toString());
            mAppView.loadUrl(CommUtil.formatJsMethod("speechResult", new Gson().toJson(data)));
            mIatResults.clear();
        }

    }

    /**
     * 参数设置
     */
    public void  setParam(){
        // 清空参数
        mIat.setParameter("params", null);

        // 设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // Language preference: en_us selects English with no accent; any other value, mandarin by
        // default, selects zh_cn and uses that value as the accent.
        String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
        if(lag.equals("en_us")){
            mIat.setParameter( "language", "en_us" );
            mIat.setParameter( "accent", null );
            if(mTranslateEnable){
                mIat.setParameter( "orilang", "en" );
                mIat.setParameter( "translang", "cn" );
            }
        }else{
            mIat.setParameter( "language", "zh_cn" );
            // 设置语言区域
            mIat.setParameter( "accent", lag );
            if(mTranslateEnable){
                mIat.setParameter( "orilang", "cn" );
                mIat.setParameter( "translang", "en" );
            }
        }

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "10000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
        mIat.setParameter("audio_format","wav");
        // Each session's audio is written as wav to the same msc/iat.wav path on external storage.
        mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()+"/msc/iat.wav");
    }

    private void printTransResult (RecognizerResult results) {
        // Reads dst and src from the result. If either is empty, the translation counts as
        // unavailable and a tip is shown; otherwise both are only logged and nothing is sent to
        // the page.
        String trans  = JsonParser.parseTransResult(results.getResultString(),"dst");
        String oris = JsonParser.parseTransResult(results.getResultString(),"src");

        if(TextUtils.isEmpty(trans)||TextUtils.isEmpty(oris)){
            showTip( "解析结果失败，请确认是否已开通翻译功能。" );
        }else{
            Log.d(TAG, "原始语言:\n"+oris+"\n目标语言:\n"+trans );
        }
    }

    /**
     * All recognizer tips go through here with SysCode.TOAST_TIME as the duration.
     */
    private void showTip(final String str) {
        BaseToast.showToastNotRepeat(getApplicationContext(), str, SysCode.TOAST_TIME);
    }

}
