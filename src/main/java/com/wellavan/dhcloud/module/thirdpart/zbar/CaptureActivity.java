/*
 * Screen that scans QR and bar codes from the camera with ZBar and then acts on the first decoded
 * text. initView opens the camera through CameraManager once permission is granted, and adds a
 * CameraPreview that sends each frame to previewFrameCallback. The callback rotates the luminance
 * plane to portrait, crops it to the on-screen frame and scans it. On a hit it stops the preview,
 * vibrates, and opens an H5 page or posts an EventBus result depending on the code and the "from"
 * extra, then finishes. The camera is released in onPause and reopened in onResume, and the
 * scanning flag decides both the restart and whether auto-focus keeps repeating.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import camera.CameraManager;
import app.jsbridge.result.ScanQrResult;
import app.jsbridge.result.ScanResultEvent;
import app.util.AppHelper;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import java.lang.reflect.Field;
import java.util.Date;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.greenrobot.eventbus.EventBus;

public class CaptureActivity extends BaseActivity implements View.OnClickListener {
	
	private Camera camera;
	private CameraManager cameraManager;
	private Handler handler;
	private FrameLayout previewContainer;
	private CameraPreview cameraPreview;
	private ImageView scanLine;
	private ImageView flashlight;
	private TextView  flashlightLabel;
	private TextView helpText;
	/**
	 * Rebuilt on every frame by calculateCropRect, in the coordinates of the rotated portrait
	 * image.
	 */
	private Rect cropRect = null;
	private boolean finished = false;
	/**
	 * Cleared when a code is found or the camera is stopped; the auto-focus loop and onResume both
	 * read it.
	 */
	private boolean scanning = true;
	private ImageScanner scanner = null;
	private RelativeLayout container = null;
	private RelativeLayout cropView = null;
	private String fromSource;
	/**
	 * Kept across camera restarts, so startCamera turns the light back on if the user had switched
	 * it on.
	 */
	boolean flashOff = true;
	/**
	 * Defaults to true; a caller can turn it off so that "DD" codes go to the EventBus branches
	 * instead.
	 */
	private boolean needSaleReceiptRedirect=true;

	static {
		// The native iconv library has to be loaded before ZBar's classes decode symbol text, so
		// it is loaded when this class loads.
		System.loadLibrary("iconv");
	}

	private void setListeners() {
		flashlight.setOnClickListener(this);
		flashlightLabel.setOnClickListener(this);
		helpText.setOnClickListener(this);
		findViewById(R.id.order_capture_topbar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting the cancel result lets an H5 caller waiting on the scan learn that it
				// was abandoned.
				if ("from_h5".equals(fromSource)) {
					EventBus.getDefault().post(new ScanQrResult(true));
				}
				finish();
			}
		});
	}

	private void initViews() {
		needSaleReceiptRedirect=getIntent().getBooleanExtra("isNeedSaleReceiptRedirect",true);
		previewContainer = (FrameLayout) this.findViewById(R.id.capture_preview);
		scanLine =(ImageView) findViewById(R.id.order_capture_scan_line);
		flashlight = (ImageView) findViewById(R.id.flashlight);
		flashlightLabel = (TextView) findViewById(R.id.capture_on_off_falshlights);
		flashlightLabel.setText(getResources().getString(R.string.scan_open_flashlight));
		helpText = (TextView) findViewById(R.id.order_capture_topbar_help);
		if (getIntent().hasExtra("title"))
			((TextView) findViewById(R.id.order_capture_topbar_tv_center)).setText(getIntent().getStringExtra("title"));
		if (getIntent().hasExtra("tips"))
			((TextView) findViewById(R.id.tips)).setText(getIntent().getStringExtra("tips"));
		container = (RelativeLayout) findViewById(R.id.order_capture_container);
		cropView = (RelativeLayout) findViewById(R.id.order_capture_crop_view);
	}

	// 获取状态栏的高度
	private int getStatusBarHeight() {
		try {
			// Reads the internal status-bar dimension id by reflection; any failure falls through
			// to 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Scales the crop view's window rectangle into portrait preview-frame pixels. Example: preview
	 * 1920x1080 gives a 1080x1920 frame, and the container is 720x1280. A crop view at left 160,
	 * window top 400 with a 50 px status bar, and width 400 maps to left 240, top 525 and width
	 * 600. The container must have been laid out so its sizes are non-zero.
	 */
	private void calculateCropRect() {
		// 预览帧旋转为竖屏后的尺寸, 裁剪框按它换算
		Camera.Size previewSize = camera.getParameters().getPreviewSize();
		int screenWidth = previewSize.height;
		int screenHeight = previewSize.width;
		int cropRectLeft = 0;
		int cropRectTop = 0;
		int cropRectWidth = 0;
		int cropRectHeight = 0;
		int[] location = new int[2];
		cropView.getLocationInWindow(location);
		cropRectLeft = location[0];
		cropRectTop = location[1] - getStatusBarHeight();
		cropRectWidth = cropView.getWidth();
		cropRectHeight = cropView.getHeight();

		int previewWidth = 0;
		int previewHeight = 0;
		previewWidth = container.getWidth();
		previewHeight = container.getHeight();

		// Multiplying before dividing keeps the integer precision; dividing first would round each
		// ratio down to 0 or 1.
		cropRectLeft = cropRectLeft * screenWidth / previewWidth;
		cropRectTop = cropRectTop * screenHeight / previewHeight;
		cropRectWidth = cropRectWidth * screenWidth / previewWidth;
		cropRectHeight = cropRectHeight * screenHeight / previewHeight;

		cropRect = new Rect(cropRectLeft, cropRectTop, cropRectLeft
				+ cropRectWidth, cropRectTop + cropRectHeight);
	}

	private void startCamera() {
		scanning = true;
		scanner = new ImageScanner();
		// A density of 3 scans every third row and column, which trades some sensitivity for speed
		// on every frame.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		handler = new Handler();
		cameraManager = new CameraManager(this);
		try{
			// When opening fails, the error dialog is shown but setup goes on with whatever
			// getCamera returns.
			cameraManager.openDriver();
		}catch (Exception e){
			e.printStackTrace();
			showCameraErrorDialog();
		}
		camera = cameraManager.getCamera();
		if (!flashOff)
			cameraManager.openFlashlight();
		cameraPreview = new CameraPreview(this, camera, previewFrameCallback,
				autoFocusCallback);
		previewContainer.addView(cameraPreview);

		// Slides the scan line from the top to 85 percent of the parent's height over 3 seconds,
		// then back, repeating without end.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.85f);
		animation.setDuration(3000);
		animation.setRepeatCount(-1);
		animation.setRepeatMode(Animation.REVERSE);
		scanLine.startAnimation(animation);
	}

	private void stopCamera() {
		// The null check makes the second call, from onDestroy after onPause, do nothing.
		if (camera != null) {
			previewContainer.removeView(cameraPreview);
			// Clearing the flag stops the auto-focus loop, and lets onResume know the camera must
			// be reopened.
			scanning = false;
			handler.removeCallbacks(autoFocusRunnable);
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_qr_scan;
	}

	@Override
	public void initData() {
		fromSource = getIntent().getStringExtra("from");
	}

	@Override
	public void initView() {
		initViews();
		setListeners();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			startCamera();
		} else {
			// The camera is only started from onRequestPermissionsResult once the user grants it.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.capture_on_off_falshlights:
			case R.id.flashlight: toggleFlashlight();
				break;
			case R.id.order_capture_topbar_help:
				startActivity(new Intent(CaptureActivity.this, CaptureHelpActivity.class));
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				break;
		}
	}

	/**
	 * Compared against the code in onRequestPermissionsResult so that results for other requests
	 * are ignored.
	 */
	public static int cameraPermissionRequestCode = 1;

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == cameraPermissionRequestCode) {
			// An empty result array, which happens when the request is interrupted, counts as
			// denial and shows the dialog.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else {
				showCameraErrorDialog();
			}
		}
	}

	public void showCameraErrorDialog() {
		new AlertDialog.Builder(CaptureActivity.this)
				.setTitle("打开相机异常").setIcon(null)
				.setMessage(
						"请检查应用是否具有开启相机的权限。"
								+ "\n如果应用提示申请相机权限，请设置允许！然后重试。").show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListeners();
	}

	/**
	 * Assumes startCamera has set cameraManager; the icon and label are switched to match the new
	 * state.
	 */
	protected void toggleFlashlight() {
		if (flashOff) {
			flashOff = false;
			cameraManager.openFlashlight();
			flashlight.setImageDrawable(getResources().getDrawable(R.drawable.flash_open));
			flashlightLabel.setText(getResources().getString(R.string.scan_close_flashlight));
		} else {
			flashOff = true;
			cameraManager.closeFlashlight();
			flashlight.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
			flashlightLabel.setText(getResources().getString(R.string.scan_open_flashlight));
		}
	}

	Camera.PreviewCallback previewFrameCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

			// 因为预览界面是竖屏，因此对像素矩阵顺时针旋转90度
			Camera.Size size = camera.getParameters().getPreviewSize();
			byte[] rotated = new byte[data.length];
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++)
					rotated[x * size.height + size.height - y - 1] = data[x
							+ y * size.width];
			}
			// 交换矩阵的宽高
			int temp = size.width;
			// After the swap the size describes the rotated buffer, which has width equal to the
			// old height.
			size.width = size.height;
			size.height = temp;

			// Recomputing the crop on every frame keeps it in step with the current layout, at the
			// cost of a layout query per frame.
			calculateCropRect();
			Image zbarImage = new Image(size.width, size.height, "Y800");
			zbarImage.setData(rotated);
			zbarImage.setCrop(cropRect.left, cropRect.top, cropRect.width(),
					cropRect.height());
			String result = null;
			if (scanner.scanImage(zbarImage) != 0) {
				SymbolSet syms = scanner.getResults();
				// Several symbols can be found in one frame; the loop keeps only the last one's
				// text.
				for (Symbol sym : syms)
					result = sym.getData();
			}
			if (!TextUtils.isEmpty(result)) {
				// Clearing the callback and stopping the preview keeps later frames from decoding
				// again while the activity finishes.
				scanning = false;
				CaptureActivity.this.camera.setPreviewCallback(null);
				CaptureActivity.this.camera.stopPreview();
				Vibrator mVibrator = (Vibrator) CaptureActivity.this.getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(200);
				if(result.startsWith("h5://") && isServerPage(result.replace("h5://",""))){
                    String url = result.replace("h5://","");
                    if(!url.startsWith("http")&&!url.startsWith("https")){
						url = AppHelper.getServerUrl() + url;
					}
                    String url_param = "?";
                    // The timestamp goes after "&" when a query already exists. For example,
                    // "x?a=1" becomes "x?a=1&t=...", while "x" becomes "x?t=...".
                    if(url.contains("?")){
                        url_param = "&";
                    }
                	url += url_param + "t=" + new Date().getTime();
					Intent intent = new Intent(CaptureActivity.this, H5ContentActivity.class);
					intent.putExtra("url",url);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}else if(result.startsWith("DD") && result.length()==16 && needSaleReceiptRedirect){
					Intent intent = new Intent(CaptureActivity.this, H5ContentActivity.class);
					intent.putExtra("url",AppHelper.getServerUrl() + "/h5fw/#/_react_/saleReceiptRedirect/" + result+"?t="+ new Date().getTime()+"&isFromApp=1");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}else if ("from_main".equals(fromSource)) {
					EventBus.getDefault().post(new ScanResultEvent(result));
				} else if ("from_h5".equals(fromSource)) {
					EventBus.getDefault().post(new ScanQrResult(result));
				}

				finish();
				finished = true;

			}

		}
	};

	// h5:// 码只打开服务器上的页面: 相对地址, 或主机与服务器相同的完整地址
	private static boolean isServerPage(String url) {
		String server = AppHelper.getServerUrl();
		return TextUtils.equals(Uri.parse(url.startsWith("http") ? url : server + url).getHost(), Uri.parse(server).getHost());
	}

	// 离开页面(帮助页、后台)时放开相机, 回来时重新打开
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing the camera here frees it for other apps and for the help screen; it also sets
		// scanning to false.
		stopCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// scanning is false only after stopCamera or a found code, so the first resume after
		// initView does not open the camera twice.
		if (!scanning)
			startCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopCamera();
	}

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Asks for focus again one second after each pass, whether or not it succeeded.
			// autoFocusRunnable stops the loop once scanning is false.
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};

	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// Checking the flag keeps a delayed run from calling autoFocus on a camera that was
			// stopped after the run was posted.
			if (scanning)
				camera.autoFocus(autoFocusCallback);
		}
	};

}
