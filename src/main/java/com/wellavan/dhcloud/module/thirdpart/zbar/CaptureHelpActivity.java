/*
 * Help screen for the code scanner with a back control that closes it. Because CaptureActivity
 * releases its camera in onPause and reopens it in onResume, leaving this screen lets scanning
 * start again.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.os.Bundle;
import android.view.View;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

public class CaptureHelpActivity extends BaseActivity {

	@Override
	public int getLayoutResId() {
		return R.layout.activity_capture_help;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		// Finishing returns to the scanner under it, whose onResume reopens the camera.
		findViewById(R.id.capture_help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

}
