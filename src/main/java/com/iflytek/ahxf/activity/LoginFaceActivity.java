/*
 * Captures a face with the camera and sends it to the server, in one of two modes set by the
 * "type" extra. In "login" mode the front camera is used and a face-login request is sent; on
 * success the home page opens. In "recognition" mode the back camera is used by default and can be
 * switched. The photo is sent for recognition, and if the score passes, a permission check runs on
 * the matched id; the recognition JSON is returned to the caller only if that check succeeds.
 * onResume opens the camera, surfaceCreated starts the preview, and the shutter button calls
 * takePicture. myJpegCallback then downsamples, rotates and face-checks the photo, encodes it as
 * Base64 JPEG and sends it. Every reply arrives in handleMessage, keyed by its what code. The
 * shutter is disabled from capture until a reply arrives or no face is found.
 */
package com.iflytek.ahxf.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.iflytek.ahxf.R;
import com.iflytek.ahxf.application.RootApplication;
import com.iflytek.ahxf.base.RootActivity;
import com.iflytek.ahxf.util.CommUtil;
import com.iflytek.ahxf.util.SoapResult;
import com.iflytek.ahxf.util.SysCode;
import com.iflytek.ahxf.util.VolleyUtil;
import com.iflytek.android.framework.annotation.ViewInject;
import com.iflytek.android.framework.toast.BaseToast;
import com.iflytek.android.framework.util.StringUtils;
import com.iflytek.cloud.FaceRequest;
import com.iflytek.mobileXCorebusiness.base.utils.security.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginFaceActivity extends RootActivity implements SurfaceHolder.Callback, Handler.Callback {
    private final String TAG = LoginFaceActivity.class.getSimpleName();

    private VolleyUtil mVolleyUtil;
    private FaceRequest face;
    private Handler handler;//UI线程

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Not assigned with findViewById here; this field relies on the ViewInject annotation, and
     * onCreate reads it right after setContentView.
     */
    @ViewInject(id = R.id.sfv_preview)
    private SurfaceView surfaceView;
    private ImageButton back;

    private ImageView photo;
    private TextView title_tv;
    private ImageView scan;
    private final String FROM_LOGIN = "login";
    private final String FROM_RECOGNITION = "recognition";
    private String type;
    private String recognitionResult;
    private CommUtil mCommonUtil;
    @ViewInject(id = R.id.capture_crop_layout)
    private RelativeLayout capture_crop_layout;

    private ImageView camera_reverse;
    /**
     * Chooses the camera in recognition mode and the rotation applied to each photo: 90 degrees
     * for the back camera, 270 for the front. Login mode forces it to false.
     */
    private boolean CAMERA_IS_BACK = true;
    private TranslateAnimation translateAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceverify);
        mCommonUtil = CommUtil.getInstance(this);
        // Concatenating with "" turns a missing extra into the string "null", which matches
        // neither mode constant.
        type = "" + getIntent().getStringExtra("type");
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);//回调接口
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceView.setZOrderOnTop(false);
        handler = new Handler(this);

        initView();
        face = new FaceRequest(this);
        mVolleyUtil = new VolleyUtil(this, handler);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
        Log.d(TAG, "---surfaceChanged---");

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "---surfaceCreated---");
        // The preview starts here only if onResume has already opened the camera; the display is
        // turned 90 degrees for portrait.
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                camera.setDisplayOrientation(90);//预览画面旋转90度
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "---surfaceDestroyed---");
    }

    private void initView() {
        ViewGroup.LayoutParams params = capture_crop_layout.getLayoutParams();
        // Makes the crop box a square three quarters of the screen width. Integer division comes
        // first, so a width of 1080 gives 270 × 3 = 810.
        params.height = mCommonUtil.getWidth() / 4 * 3;
        params.width = mCommonUtil.getWidth() / 4 * 3;
        capture_crop_layout.setLayoutParams(params);

        photo = (ImageButton) findViewById(R.id.face_photo);
        back = (ImageButton) findViewById(R.id.back_btn);
        title_tv = (TextView) findViewById(R.id.title_tv);
        scan = (ImageView) findViewById(R.id.capture_scan_line);
        camera_reverse = (ImageView) findViewById(R.id.camera_reverse);
        if (FROM_LOGIN.equals(type)) {
            title_tv.setText(getResources().getString(R.string.txt_login_face));
            // In login mode the switch button stays hidden, since only the else branch makes it
            // visible.
            CAMERA_IS_BACK = false;
        } else {
            title_tv.setText(getResources().getString(R.string.txt_face));
            camera_reverse.setVisibility(View.VISIBLE);
        }

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no network, the tap does nothing and the button stays clickable.
                if (mCommonUtil.isNetworkConnected()) {
                    // Blocks a second capture until the no-face path or a server reply in
                    // handleMessage re-enables the button.
                    photo.setClickable(false);
                    if (camera != null && myJpegCallback != null) {
                        camera.takePicture(null, null, myJpegCallback);
                    } else {
                        // With no camera, posts HANDLER_SECOND, whose only effect is to re-enable
                        // the button.
                        sendMessage(SysCode.HANDLE_MSG.HANDLER_SECOND, 0, 0, "");
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        camera_reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAMERA_IS_BACK = !CAMERA_IS_BACK;//摄像头取反
                // The current camera is stopped and released before openCamera picks the other
                // side from the toggled flag. The new camera gets the same orientation and surface
                // as in surfaceCreated.
                camera.stopPreview();
                camera.release();
                camera = null;
                //切换摄像头
                camera = openCamera();
                try {
                    Camera.Parameters parameters = camera.getParameters();

                    camera.setParameters(parameters);
                    camera.setDisplayOrientation(90);//预览画面旋转90度
                    camera.setPreviewDisplay(surfaceHolder);
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        capture_crop_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //自动聚焦
                if (camera != null) {
                    // Tapping the crop area asks for autofocus; the outcome is ignored.
                    camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            //success==true，表示聚焦成功
                        }
                    });
                }
            }
        });

        // The scan line slides from one own-height above into place every 1.3 seconds. A repeat
        // count of -1 (INFINITE) with RESTART loops it for as long as the view lives.
        translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.00f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.00f);
        translateAnimation.setDuration(1300);
        translateAnimation.setRepeatCount(-1);
        translateAnimation.setRepeatMode(Animation.RESTART);
        scan.startAnimation(translateAnimation);
    }

    private int findFace(Bitmap bitmap) {
        // The detector looks for at most 2 faces, so the count is 0 to 2; the caller only checks
        // that it is above zero.
        int number = 2;
        FaceDetector mFaceDetector = new FaceDetector(bitmap.getWidth(),
                bitmap.getHeight(), number);
        FaceDetector.Face[] mFace = new FaceDetector.Face[number];

        int faceCount = mFaceDetector.findFaces(bitmap, mFace);
        return faceCount;
    }

    /**
     * 用于人脸登录
     */
    private void faceLogin(String base64Picture) {
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("appType", "dinner");
        loginParams.put("base64File", base64Picture);
        loginParams.put("phoneType", "0");

        // The face-login reply comes back tagged HANDLER_FIRST.
        mVolleyUtil.init(SysCode.REQUEST_CODE.FACE_LOGIN, loginParams, SysCode.HANDLE_MSG.HANDLER_FIRST, true, true, "识别登录中...");
    }


    /**
     * 用于认证
     */
    private void faceRecognition(String base64Picture) {
        Map<String, String> loginParams = new HashMap<>();
        loginParams.put("base64File", base64Picture);

        // The recognition reply comes back tagged HANDLER_THIRD.
        mVolleyUtil.init(SysCode.REQUEST_CODE.FACE_RECOGNITION, loginParams, SysCode.HANDLE_MSG.HANDLER_THIRD, true, true, "识别中...");
    }


    /**
     * Converts the EXIF orientation tag into degrees. Any other value, or an IOException while
     * reading, yields 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap rotated by the given degrees, with filtering.
     */
    public static Bitmap rotateImage(int degree, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    @SuppressLint("NewApi")
    private Camera openCamera() {
        // Records the index of each camera by its facing; if several face the same way, the last
        // index wins. Both stay -1 if no camera of that side exists.
        int frontIndex = -1;
        int backIndex = -1;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int cameraIndex = 0; cameraIndex < cameraCount; cameraIndex++) {
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontIndex = cameraIndex;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backIndex = cameraIndex;
            }
        }

        // Login mode and unknown types open the front camera. Recognition mode follows
        // CAMERA_IS_BACK.
        if (TextUtils.equals(FROM_LOGIN, type)) {//默认使用前置摄像头
            return Camera.open(frontIndex);
        } else if (TextUtils.equals(FROM_RECOGNITION, type)) {
            if (CAMERA_IS_BACK) {
                //默认使用后置摄像头
                return Camera.open(backIndex);
            } else {
                return Camera.open(frontIndex);
            }
        } else {
            return Camera.open(frontIndex);
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "---onResume---");
        try {
            // The camera is opened on each resume and released in onPause. If opening throws, a
            // permission tip is shown when the message starts with the configured error text, and
            // the activity finishes. super.onResume is called on both paths, as Activity requires.
            camera = openCamera();
            surfaceView.setVisibility(View.VISIBLE);
            super.onResume();
        } catch (Exception e) {
            String errorStr = e.getMessage().toString();
            if (StringUtils.isNotBlank(errorStr) && errorStr.startsWith(getResources().getString(R.string.camera_error_nopermission))) {
                BaseToast.showToastNotRepeat(getApplicationContext(), getResources().getString(R.string.camera_tip), SysCode.TOAST_TIME);
            }
            super.onResume();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Hiding the SurfaceView destroys its surface, so making it visible again in onResume
        // recreates it and surfaceCreated starts the preview on the newly opened camera.
        if (surfaceView != null) {
            surfaceView.setVisibility(View.INVISIBLE);
        }
        if (camera != null) {
            camera.release();
        }
        super.onPause();
    }

    /**
     * Posts to this activity's own handler, so local events go through handleMessage like server
     * replies.
     */
    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        handler.sendMessage(message);
    }

    Camera.PictureCallback myJpegCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
            // RGB_565 is the bitmap format android.media.FaceDetector requires.
            bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, bmpOptions);
            // The bounds pass above measures the image without decoding pixels. This line sets a
            // sample size of ceil(max(width, height) / 1024), at least 1, so neither side greatly
            // exceeds 1024. For example, 3264×2448 gives ceil(3.19) = 4, decoding at about
            // 816×612.
            bmpOptions.inSampleSize = Math.max(1, (int) Math.ceil(Math.max(
                    (double) bmpOptions.outWidth / 1024,
                    (double) bmpOptions.outHeight / 1024)));
            bmpOptions.inJustDecodeBounds = false;
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
                    bmpOptions);
            // Turns the sensor image upright to match the 90-degree preview: back-camera photos
            // are rotated 90 degrees and front-camera photos 270.
            if (CAMERA_IS_BACK) {
                bm = rotateImage(90, bm);
            } else {
                bm = rotateImage(270, bm);
            }
            // FaceDetector needs an even bitmap width, so an odd width is stretched by one pixel;
            // for example, 611 becomes 612.
            if (1 == bm.getWidth() % 2) {
                bm = Bitmap.createScaledBitmap(bm,
                        bm.getWidth() + 1, bm.getHeight(), false);
            }

            if (findFace(bm) > 0) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while (bos.toByteArray().length / 1024 > 1024) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);//质量压缩50%
                }
                // The final JPEG at quality 40 is what gets Base64-encoded and sent, according to
                // the mode.
                bm.compress(Bitmap.CompressFormat.JPEG, 40, bos);//质量压缩40%
                byte[] b = bos.toByteArray();
                String str = Base64.encode(b);
                if (FROM_LOGIN.equals(type)) {
                    faceLogin(str);
                } else if (FROM_RECOGNITION.equals(type)) {
                    faceRecognition(str);
                }
            } else {
                // With no face found, the shutter is re-enabled so the user can retry.
                photo.setClickable(true);
                BaseToast.showToastNotRepeat(getApplicationContext(), "未检测到人脸,请重试", SysCode.TOAST_TIME);
            }
            //必须有这句话，否则不会显示取景数据
            camera.stopPreview();
            camera.startPreview();
        }

    };


    @Override
    public boolean handleMessage(Message msg) {
        JsonParser parser = new JsonParser();
        // result is null when obj is not a SoapResult, as with the empty string that
        // HANDLER_SECOND carries; that case never reads result.
        SoapResult result = msg.obj instanceof SoapResult ? (SoapResult) msg.obj : null;
        switch (msg.what) {
            case SysCode.HANDLE_MSG.HANDLER_SECOND:
                photo.setClickable(true);
                break;
            case SysCode.HANDLE_MSG.HANDLER_FIRST://识别登录
                photo.setClickable(true);
                try {
                    if (result.isFlag()) {
                        // Strips the quotes, then parses what is left as a JSON value and reads it
                        // as a string. For example, "\"abc\"" becomes abc. A parse failure shows a
                        // data-error prompt instead.
                        String jsessionIdJson = result.getData().replace("\"", "");
                        JsonElement el = parser.parse(jsessionIdJson);
                        String jsessionid = el.getAsString();
                        RootApplication.sessionid = jsessionid;
                        Intent intent = new Intent(this, HomeActivity.class);
                        intent.putExtra("extra_url", "http://203.0.113.10:8800/tjxf-h5/#" + RootApplication.sessionid);
                        startActivity(intent);
                        BaseToast.showToastNotRepeat(this, "登陆成功", 1000);
                        // Finishing removes the camera screen, so Back does not return to it.
                        finish();
                    } else {
                        BaseToast.showToastNotRepeat(this, result.getErrorName(), SysCode.TOAST_TIME);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    BaseToast.showToastNotRepeat(this, "数据错误", SysCode.TOAST_TIME);
                }
                break;
            case SysCode.HANDLE_MSG.HANDLER_THIRD://人脸图片认证
                photo.setClickable(true);
                // Cleared first, so a failed attempt cannot hand back an earlier result.
                recognitionResult = "";
                if (result.isFlag()) {
                    recognitionResult = result.getData();
                    JsonObject jsonObject = new Gson().fromJson(result.getData(), JsonObject.class);
                    if (jsonObject != null && jsonObject.has("score") &&
                            jsonObject.get("score").getAsFloat() > 65.0f) {//认证阈值
                        String elderId = jsonObject.get("id").getAsString();
                        Map<String, String> map = new HashMap<>();
                        map.put("elderId", elderId);
                        map.put("JSESSIONID", RootApplication.sessionid);
                        mVolleyUtil.init(SysCode.REQUEST_CODE.ELDERID_VER, map, SysCode.HANDLE_MSG.HANDLER_FOURTH, true, true, "校验中...");
                    } else {
                        BaseToast.showToastNotRepeat(getApplicationContext(), "识别失败,请重试！", SysCode.TOAST_TIME);

                    }
                } else {
                    BaseToast.showToastNotRepeat(getApplicationContext(), result.getErrorName(), SysCode.TOAST_TIME);
                }
                break;
            case SysCode.HANDLE_MSG.HANDLER_FOURTH://人脸操作权限认证
                photo.setClickable(true);
                if (result.isFlag()) {
                    // Permission is granted only when the server returns the exact text "true".
                    // The raw recognition JSON is then returned to the caller with RESULT_OK.
                    if (TextUtils.equals(result.getData(), "true")) {
                        Intent intent = new Intent();
                        intent.putExtra("recognitionResult", recognitionResult);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        BaseToast.showToastNotRepeat(getApplicationContext(), "暂无该老人的操作权限", SysCode.TOAST_TIME);
                    }
                } else {
                    BaseToast.showToastNotRepeat(getApplicationContext(), result.getErrorName(), SysCode.TOAST_TIME);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the camera, then drops pending messages and the handler so no callback runs
        // after the activity is destroyed.
        if (camera != null) {
            camera.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(null);
        }
        if (surfaceView != null) {
            surfaceView = null;
        }
        super.onDestroy();
    }
}
