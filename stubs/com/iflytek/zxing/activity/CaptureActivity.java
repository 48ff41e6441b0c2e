// Stand-in for the camera QR scanner (the real one answers RESULT_OK with the text in extra "qrcode_result"); no camera here.
package com.iflytek.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("扫描二维码");
		setContentView(text);
	}
}
