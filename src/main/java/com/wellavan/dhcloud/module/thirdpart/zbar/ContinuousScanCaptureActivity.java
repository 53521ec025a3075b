/*
 * Runs a continuous barcode and QR scanning screen that collects distinct codes into an on-screen
 * list, newest first, and can check each code with a server before accepting it. onCreate reads
 * the launch extras and finishes at once unless outCodeCheckParam parses as JSON; it then builds
 * the views and asks for camera permission. The camera opens only when permission is granted and
 * the preview surface exists. After that, CaptureHandler decodes frames and calls onScanResult,
 * which runs handleScanResult and then addScannedCode. A code is either added directly or sent
 * through submitCodeCheck, whose reply comes back in onHandlerMessage. Accepted codes go into both
 * scannedCodes and the static scanResults array, and the OK button ends the screen.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import app.util.AppHelper;
import app.util.StringUtils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.config.AppPaths;
import app.ui.ToastUtil;
import camera.CameraManager;
import scan.ScanCallback;
import decoding.CaptureHandler;
import decoding.InactivityTimer;
import app.request.PostRequestExecutor;
import request.CodeCheckRequest;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;

import view.ScanBoxView;

public class ContinuousScanCaptureActivity extends BaseActivity
		implements PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener,
		View.OnClickListener, SurfaceHolder.Callback, ScanCallback {
	private static final String TAG = ContinuousScanCaptureActivity.class
			.getSimpleName();

	boolean flashOff = true; // 点击之前是否处于灯是关闭状态
	boolean needFlashLight = false; // 是否需要检测环境亮度并使用闪光灯
	private TextView flashlightText;
	private ImageView flashlightView;
	private TextView helpView;
	boolean scanPaused = false;
	public final String sessionId = UUID.randomUUID().toString();
	private boolean needCamera = false;
	private SurfaceView previewView = null;
	private ScanBoxView scanBoxView = null;
	/**
	 * True while the preview surface exists; surfaceCreated sets it and surfaceDestroyed clears
	 * it, and startCamera uses it to choose between opening the camera now or waiting for the
	 * surface callback.
	 */
	private boolean surfaceReady = false;
	private CameraManager cameraManager;
	private CaptureHandler captureHandler;
	private Rect scanRect = null;
	/**
	 * Newest code at index 0. The adapter holds this same list instance, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<String> scannedCodes=new ArrayList<String>();
	/**
	 * Allowed pdCode values from the "pdCodes" extra; when empty, onHandlerMessage applies no
	 * product restriction.
	 */
	private ArrayList<String> pdCodeList=new ArrayList<>();
	/**
	 * Codes from the "canNotAddCodes" extra that addScannedCode refuses.
	 */
	private ArrayList<String> canNotAddList=new ArrayList<>();
	private CodeListAdapter adapter;
	private ListView listView;
	private InactivityTimer inactivityTimer;
	/**
	 * Replaced in initViews; a value of zero or less turns off the limit check in addScannedCode.
	 */
	private double maxCount=-1;
	private String maxTip="";
	private TextView okView;
	private String backUrl;
	/**
	 * Brightness is sampled at most once per brightnessIntervalMs, and an average luma of
	 * darkThreshold or below on the 0 to 255 scale counts as dark.
	 */
	long lastBrightnessCheck = System.currentTimeMillis();
	int brightnessIntervalMs = 300;
	int darkThreshold = 60;
	private boolean cameraPermissionGranted = false;
	/**
	 * True from the moment a code check is sent until 1 second after its reply; handleScanResult
	 * ignores every scan while it is set.
	 */
	private boolean submitting=false;

	static {
		// Runs when the class is initialized, before any instance exists; if the native library is
		// missing, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("iconv");
	}

	private void setClickListeners() {
		flashlightView.setOnClickListener(this);
		flashlightText.setOnClickListener(this);
		helpView.setOnClickListener(this);
		// The top-bar back button ends the screen the same way the system back key does.
		findViewById(R.id.order_capture_topbar_left)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishScan(); // 返回键
					}
				});
	}

	/**
	 * needCodeCheck is set in onCreate only when outCodeParams parsed, "ignoreCheck" is false and
	 * "outCodeCheckUrl" is non-empty. outCodeParams is the request body and builds up values
	 * across checks. outCodeParseParams holds requestKey, initValue and resultKey mappings.
	 */
	private boolean needCodeCheck=false;
	private JSONObject outCodeParams=null;
	private JSONArray outCodeParseParams=null;
	/**
	 * Sets submitting and shows the loading view before anything else, so no second scan can start
	 * another request. The code being checked is not yet in scannedCodes, so the joined list holds
	 * only codes already accepted: for example ["B","A"] becomes "B,A".
	 */
	private void submitCodeCheck(String code){
		submitting=true;
		showLoading("");
		if(outCodeParams!=null){
			StringBuilder codeStr=new StringBuilder();
			for(int i=0;i<scannedCodes.size();i++){
				codeStr.append(scannedCodes.get(i));
				if(i!=scannedCodes.size()-1){
					codeStr.append(",");
				}
			}
			// 请求参数中为空的字段填入初始值
			if(outCodeParseParams!=null){
				// Fills any empty request field with its default. For example, the mapping
				// {"requestKey":"ids","initValue":"0"} with outCodeParams.ids set to "" results in
				// ids = "0". A field that already has a value is left alone.
				for(int i=0;i<outCodeParseParams.length();i++){
					JSONObject codeParseParam=outCodeParseParams.optJSONObject(i);
					if(codeParseParam!=null){
						String requestKey=codeParseParam.optString("requestKey","");
						String initValue=codeParseParam.optString("initValue","");
						if(!StringUtils.isEmpty(requestKey)){
							try {
								if(StringUtils.isEmpty(StringUtils.getJsonString(outCodeParams,requestKey,""))){
									outCodeParams.put(requestKey,initValue);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// The reply is posted to mHandler and handled in onHandlerMessage, whose case 47 casts
			// msg.obj back to CodeCheckRequest.
			CodeCheckRequest savePkgRequest = new CodeCheckRequest(mHandler,code, codeStr.toString(),getIntent().getStringExtra("outCodeCheckUrl"),outCodeParams);
			PostRequestExecutor.getInstance().execute(savePkgRequest);
		}
	}

	/**
	 * Both the OK button and cancelling the dialog close the activity, so a camera failure always
	 * ends the scan screen.
	 */
	private void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("Camera error");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * Runs on every resume and builds a new CameraManager each time. Clearing captureHandler makes
	 * openCamera build a fresh decoder for the new manager.
	 */
	private void startCamera() {
		cameraManager = new CameraManager(getApplication());
		Log.e("camera","instance~~~~~~~~");

		captureHandler = null;

		if (surfaceReady) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			openCamera(previewView.getHolder());
			Log.e("camera","2~~~~~~~~");
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			previewView.getHolder().addCallback(this);
		}



		inactivityTimer.onResume();

	}

	/**
	 * The flashlight controls start hidden, and onPreviewFrame shows them only in low light.
	 */
	private void initViews() {
		previewView = (SurfaceView) findViewById(R.id.capture_preview);
		scanBoxView = (ScanBoxView) findViewById(R.id.capture_crop_view_v);
		flashlightView = (ImageView) findViewById(R.id.flashlight);
		flashlightText = (TextView) findViewById(R.id.capture_on_off_falshlights);
		flashlightText.setText(getResources().getString(
				R.string.scan_open_flashlight));
		flashlightView.setVisibility(View.INVISIBLE);
		flashlightText.setVisibility(View.INVISIBLE);
		helpView = (TextView) findViewById(R.id.order_capture_topbar_help);

		if(getIntent().hasExtra("title")) ((TextView) findViewById(R.id.order_capture_topbar_tv_center)).setText(getIntent().getStringExtra("title"));
		if(getIntent().hasExtra("tips")) ((TextView) findViewById(R.id.tips)).setText(getIntent().getStringExtra("tips"));
		if(getIntent().hasExtra("buttonText")) ((TextView) findViewById(R.id.tvOK)).setText(getIntent().getStringExtra("buttonText"));
		needCamera = getIntent().getBooleanExtra("needcamera", false);
		needFlashLight = getIntent().getBooleanExtra("isNeedFlashLight", false);
		// getExtras() is not null here, because onCreate only reaches initViews when
		// "outCodeCheckParam" was present. A missing "maxCount" becomes the string "null", which
		// is left to parseDouble with its fallback argument of 100.
		maxCount=StringUtils.parseDouble(String.valueOf(getIntent().getExtras().get("maxCount")),100);
		maxTip=getIntent().getStringExtra("maxTip");
		if(StringUtils.isEmpty(maxTip)){
			maxTip=getString(R.string.cx_698_1);
		}
		String initList=getIntent().getStringExtra("initList");
		if(!StringUtils.isEmpty(initList)){
			// The list is reversed so that the last given code shows on top: "A,B,C" becomes
			// [C,B,A], displayed as "3、C", "2、B", "1、A".
			ArrayList<String> init=new ArrayList<>(Arrays.asList(initList.split(",")));
			Collections.reverse(init);
			scannedCodes.addAll(init);
		}
		adapter=new CodeListAdapter(this,scannedCodes);
		listView=(ListView)findViewById(R.id.listview_yabao);
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(adapter);
		okView=(TextView) findViewById(R.id.tvOK);
		okView.setOnClickListener(this);
		inactivityTimer=new InactivityTimer(this);

	}

	@Override
	public int getLayoutResId() {
		return R.layout.continuous_activity_qr_scan;
	}

	/**
	 * RESULT_CANCELED is set only when the caller passed from = "jsbridge"; otherwise the activity
	 * finishes without setting a result.
	 */
	private void finishScan() {
		if ("jsbridge".equals(getIntent().getStringExtra("from"))) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 扫描到二维码，作业
	 */
	private void handleScanResult(String result) {
		// Scans that arrive while a server check is pending are dropped without any feedback.
		if(submitting) return;
		if (!TextUtils.isEmpty(result)) {


			//check重复
			for(int i=0;scannedCodes!=null &&i<scannedCodes.size();i++){
				if(result.equals(scannedCodes.get(i))){
					TextView tip = (TextView) findViewById(R.id.tvTip);
					tip.setText(result + getString(R.string.scan_697_6));
					return ;
				}
			}
			TextView tip = (TextView) findViewById(R.id.tvTip);
			tip.setText("");
			// 执行震动
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(200);
			addScannedCode(result);
		}
	}

	/**
	 * Preconditions: a non-null holder, a camera that is not already open, and granted permission.
	 * If permission is missing, this returns silently; permissionJudge later calls startCamera
	 * again. The CaptureHandler is created once per open, and updateScanRect has to run after
	 * openDriver because it reads the preview size.
	 */
	private void openCamera(SurfaceHolder holder) {
		if (holder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}

		if (!cameraPermissionGranted)
			return;

		try {
			cameraManager.openDriver(holder);
			// 回到页面时恢复离开前打开的手电筒
			if (!flashOff)
				cameraManager.openFlashlight();

			if (captureHandler == null) {
				// A leftover image from an earlier session is deleted. When "needcamera" is false,
				// the path is cleared, so getImagePath returns "".
				imagePath = String.format("%s%s", AppPaths.cacheDir, "/continuous_scan.jpg");
				if (new File(imagePath).exists()) {
					new File(imagePath).delete();
				}
				if (!needCamera)
					imagePath = "";

				captureHandler = new CaptureHandler(this, cameraManager, CaptureHandler.BARCODE_MODE | CaptureHandler.QRCODE_MODE);
			}

			updateScanRect();

		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			showCameraError();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraError();
		}
	}

	/**
	 * Width and height are swapped to match the rotated preview: a 1920x1080 preview becomes
	 * calculateScanRect(1080, 1920). The decoder reads the result through getScanRect.
	 */
	private void updateScanRect() {
		int previewHeight = cameraManager.getPreviewSize().height;
		int previewWidth = cameraManager.getPreviewSize().width;
		// 相机预览方向旋转了90度，因此预览宽度实际是旋转后的高度
		scanRect = scanBoxView.calculateScanRect(previewHeight, previewWidth);
	}

	private Handler handler;

	private void initHandler() {
		if (handler == null)
			handler = new Handler();
	}

	/**
	 * Uses the same request code 2 as its annotation, so this method is also the grant target for
	 * the request it starts.
	 */
	@OnPermissionGranted(2)
	private void permissionJudge() {
		if (PermissionHelper.hasPermissions(this,
				Manifest.permission.CAMERA)) {
			cameraPermissionGranted = true;
			startCamera();
		} else {
			PermissionHelper
					.requestPermissions(new PermissionRequest.PermissionRequestBuilder(
							this, 2, Manifest.permission.CAMERA)
							.setRationale(R.string.camera_permission_hint)
							.setTheme(R.style.PermissionAlertDialog)
							.build());
		}
	}

	/**
	 * Checks run in this order: count limit, block list, server check, then local add. With
	 * maxCount 3 and three codes already listed, a fourth scan only shows maxTip. In check mode,
	 * the code is added later by onHandlerMessage, not here.
	 */
	private void addScannedCode(String code){
		if(maxCount>0 && scannedCodes.size()>=maxCount){
			ToastUtil.show(this,StringUtils.isEmpty(maxTip)?getString(R.string.rc_exceeded_max_limit):maxTip);
			return ;
		}
		if(canNotAddList.size()>0){
			if(canNotAddList.contains(code)){
				if(!StringUtils.isEmpty(getIntent().getStringExtra("canNotAddTips"))){
					ToastUtil.show(this,getIntent().getStringExtra("canNotAddTips"));
				}
				return ;
			}
		}
		if(needCodeCheck){
			submitCodeCheck(code);
			return;
		}
		// scannedCodes is newest-first, while scanResults is appended oldest-first, so the two run
		// in opposite orders.
		scannedCodes.add(0, code);
		JSONObject object=new JSONObject();
		try {
			if(outCodeParams!=null){
				object.put("scan_code",code);
			}else{
				object.put("scan_code", code);
				object.put("baseUnitNum","");// 基本单位
				object.put("pdCode", "");
				object.put("pdId", "");
				object.put("pdUnit","");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		scanResults.put(object);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every reply clears the loading view first, whatever its type.
	 */
	@Override
	public void onHandlerMessage(Message msg) {
		dismissLoading();
		switch (msg.what) {
			case 47:
				CodeCheckRequest request = (CodeCheckRequest) msg.obj;
				if (request.isSuccess() && "0".equals(request.status)) {

					if ("0".equals(request.checkResult)) {//0校验通过
						//判断品种
						try {
							// If the returned pdCode is not in the allowed list, the code is
							// rejected. This branch schedules its own 1-second release of
							// submitting because its early return skips the shared one below.
							if(pdCodeList.size()>0){
								if(!pdCodeList.contains(request.data.optString("pdCode", ""))){
									ToastUtil.show(this,getString(R.string.scan_697_4));
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											submitting = false;
										}
									}, 1000);
									return;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						scannedCodes.add(0, request.scanCode);
						scanResults.put(request.data);
						adapter.notifyDataSetChanged();
						// Adds each mapped result value to its request field so that later checks
						// send it. For example, requestKey "pdIds" with resultKey "pdId": "" plus
						// "7" gives "7", then "7" plus "9" gives "7,9", and an empty result leaves
						// the field unchanged.
						if(outCodeParseParams!=null && outCodeParams!=null){
							for(int i=0;i<outCodeParseParams.length();i++){
								JSONObject codeParseParam=outCodeParseParams.optJSONObject(i);
								if(codeParseParam!=null){
									String requestKey=codeParseParam.optString("requestKey","");
									String resultKey=codeParseParam.optString("resultKey","");
									if(!StringUtils.isEmpty(requestKey) && !StringUtils.isEmpty(resultKey)){
										String requestValue=outCodeParams.optString(requestKey,"");
										String resultValue=request.data.optString(resultKey,"");
										if(StringUtils.isEmpty(requestValue)){
											requestValue+=resultValue;
										}else{
											if(StringUtils.isEmpty(resultValue)){
											}else{
												requestValue+=",";
												requestValue+=resultValue;
											}
										}
										try {
											outCodeParams.put(requestKey,requestValue);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}else{//校验未通过
						showToast(request.checkMsg);
					}
				} else {
					showToast(request.errorMsg);
				}
				// Scanning unlocks 1 second after the reply whether the check passed or failed,
				// matching the 1000 ms preview restart in onScanResult.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						submitting = false;
					}
				}, 1000);
				break;
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * A permanent denial ends the screen with a hint; any other denial asks again through
	 * permissionJudge.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
			ToastUtil.show(this, getString(R.string.camera_permission_hint));
			finish();
		} else {
			permissionJudge();
		}
	}

	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	/**
	 * The inactivity timer is reset and the preview restarts after 1 second for every decoded
	 * result, including duplicates and refused codes.
	 */
	@Override
	public void onScanResult(Result scanResult) {
		inactivityTimer.onActivity();
		String result = scanResult.getText();
		handleScanResult(result);
		restartPreview(1000);
	}

	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {
		ToastUtil.show(this, getString(R.string.camera_permission_hint));
		finish();
	}

	@Override
	public Rect getScanRect() {
		return scanRect;
	}

	/**
	 * Holds the last four frame averages in a ring. The starting value of 255 means low light
	 * needs four dark samples in a row, at least 1.2 s at 300 ms spacing.
	 */
	long[] brightnessHistory = { 255, 255, 255, 255 };
	int brightnessIndex = 0;
	boolean lowLight;
	/**
	 * Does nothing unless "isNeedFlashLight" was set and the throttle interval has passed.
	 */
	@Override
	public void onPreviewFrame(byte[] data) {
		long now = System.currentTimeMillis();
		if (now - lastBrightnessCheck < brightnessIntervalMs || !needFlashLight) {
			return;
		}
		lastBrightnessCheck = now;
		long totalLen = cameraManager.getCamera().getParameters()
				.getPreviewSize().width
				* cameraManager.getCamera().getParameters().getPreviewSize().height;

		double pixelCount = (totalLen * 1.0f);
		double frameLength = data.length;

		// An NV21 frame is width*height luma bytes followed by half as many chroma bytes. A
		// 640x480 preview has 307200 pixels and 460800 bytes, and other formats are skipped.
		if (Math.abs(frameLength - pixelCount * 1.5f) < 0.00001) // getPreviewFormat() = 17, NV21格式
		{
			// 分析一定数目的像素
			int calCount = 10;
			long sum = 0;
			// Reads every 10th luma byte; masking with 0xFF turns Java's signed byte into the
			// range 0 to 255.
			for (int k = 0; k < totalLen; k += calCount) {
				sum += ((long) data[k]) & 0xFF;
			}

			// Integer division: 307200 / 10 = 30720 samples, so avg is the mean brightness of the
			// sampled pixels.
			long avg = sum / (totalLen / calCount);

			brightnessIndex = brightnessIndex % brightnessHistory.length;
			brightnessHistory[brightnessIndex] = avg;
			brightnessIndex++;
			Log.e(TAG, "摄像头环境亮度为 ： " + avg);

			// lowLight stays true only if all four stored averages are at or below darkThreshold.
			lowLight = true;
			for (int i = 0; i < brightnessHistory.length; i++) {
				if (brightnessHistory[i] > darkThreshold) {
					lowLight = false;
				}
			}
			if (!isFinishing()) {
				// View changes are posted to the main thread. When it is bright but the flash is
				// on, the controls stay visible so the user can still switch the flash off.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (lowLight) {
							ContinuousScanCaptureActivity.this.flashlightView
									.setVisibility(View.VISIBLE);
							ContinuousScanCaptureActivity.this.flashlightText
									.setVisibility(View.VISIBLE);
						} else if (flashOff) {
							ContinuousScanCaptureActivity.this.flashlightView
									.setVisibility(View.GONE);
							ContinuousScanCaptureActivity.this.flashlightText
									.setVisibility(View.GONE);
						}
					}
				});
			}

		}
	}


	/**
	 * super.onBackPressed already finishes the activity; finishScan adds the jsbridge cancel
	 * result.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishScan();
	}

	/**
	 * Shares the scannedCodes list itself, so rows always reflect the activity's list. Numbering
	 * counts down, so the newest row carries the highest number.
	 */
	class CodeListAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<String> items;
		CodeListAdapter(Context context,ArrayList<String> items){
			this.context=context;
			this.items=items;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public String getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView= new TextView(context);
				TextView textView= (TextView) convertView;
				textView.setTextSize(14);
				textView.setTextColor(Color.parseColor("#333333"));
			}
			TextView textView= (TextView) convertView;
			// With three items, position 0 shows "3、" plus the newest code.
			textView.setText(String.format("%s、%s",items.size()-position,items.get(position)));
			// The colour is set on every bind because recycled rows may still carry the blue
			// colour from position 0.
			if(position==0){
				textView.setTextColor(Color.BLUE);
			}else{
				textView.setTextColor(Color.parseColor("#333333"));
			}

			return convertView;
		}
	}

	private String imagePath;

	@Override
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * flashOff also tells openCamera to switch the flash back on after a resume.
	 */
	protected void toggleFlashlight() {
		/* 闪光灯默认为关闭状态，点击后打开闪光灯 */
		if (flashOff) {
			flashOff = false;
			cameraManager.openFlashlight();
			flashlightView.setImageDrawable(getResources().getDrawable(
					R.drawable.flash_open));
			flashlightText.setText(getResources().getString(
					R.string.scan_close_flashlight));
		} else {
			flashOff = true;
			cameraManager.closeFlashlight();
			flashlightView.setImageDrawable(getResources().getDrawable(
					R.drawable.flash_off));
			flashlightText.setText(getResources().getString(
					R.string.scan_open_flashlight));
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.continuous_activity_qr_scan);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// scanResults is static, so it is reset here to drop results left over from an earlier
		// instance.
		scanResults=new JSONArray();
		needCodeCheck=false;
		if(getIntent().hasExtra("outCodeCheckParam")){
			try {
				outCodeParams=new JSONObject(getIntent().getStringExtra("outCodeCheckParam"));
			} catch (Exception e) {
				showToast(getString(R.string.ZKGJ005868));
				finish();
				return;
			}

			// "outCodeParamParse" is optional; if it is missing or malformed, outCodeParseParams
			// stays null and the default filling and result accumulation are skipped.
			try {
				outCodeParseParams=new JSONArray(getIntent().getStringExtra("outCodeParamParse"));
			} catch (Exception ignored) {
			}
		}
		// Everything after this point needs the parsed request body; without it the screen closes
		// with a toast.
		if(outCodeParams!=null){
			if(!getIntent().getBooleanExtra("ignoreCheck",false)
					&&!StringUtils.isEmpty(getIntent().getStringExtra("outCodeCheckUrl"))){
				needCodeCheck=true;
			}
			String canNotAdds=getIntent().getStringExtra("canNotAddCodes");
			if(!StringUtils.isEmpty(canNotAdds)){
				canNotAddList.addAll(new ArrayList<String>(Arrays.asList(canNotAdds.split(","))));
			}

			backUrl=getIntent().getStringExtra("backUrl");

			String pdCodes=getIntent().getStringExtra("pdCodes");
			if(!StringUtils.isEmpty(pdCodes)){
				pdCodeList.addAll(new ArrayList<String >(Arrays.asList(pdCodes.split(","))));
			}
			initViews();
			setClickListeners();
			initHandler();
			permissionJudge();
		}else{
			showToast(getString(R.string.ZKGJ005868));
			finish();
		}
	}

	/**
	 * inactivityTimer can be null when onCreate finished before initViews ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
	}

	/**
	 * The decoder is stopped before the camera driver is closed. The surface callback is removed
	 * only while no surface exists; when a surface does exist, it stays registered so
	 * surfaceDestroyed can still clear surfaceReady.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		inactivityTimer.onPause();

		cameraManager.closeDriver();
		if (!surfaceReady) {
			previewView.getHolder().removeCallback(this);
		}
	}

	/**
	 * Public and static, so it outlives this instance; onCreate resets it.
	 */
	public static JSONArray scanResults=new JSONArray();

	/**
	 * Hands the permission results to PermissionHelper, with this activity as the callbacks
	 * object.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Each resume rebuilds the camera path, which is also the first attempt to open it, before
	 * permission is confirmed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * The camera opens only on the first creation. A null holder is logged here, but openCamera
	 * then throws IllegalStateException.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		if (!surfaceReady) {
			surfaceReady = true;
			openCamera(holder);
			Log.e("camera","3~~~~~~~~");
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

	/**
	 * check重复后延时
	 * @param delayMS
	 */
	public void restartPreview(long delayMS) {
		// Asks the decoder to resume after the delay; while paused, captureHandler is null and
		// this does nothing.
		if (captureHandler != null) {
			captureHandler
					.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	/**
	 * Errors from toggling the flashlight are swallowed. OK without "backUrl" returns result code
	 * 10087; with it, OK opens the server URL plus backUrl in an H5 page. Both paths then finish.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.flashlight:
			case R.id.capture_on_off_falshlights:
				try {
					toggleFlashlight();
				} catch (Exception e) {
					return;
				}
				return;
			case R.id.order_capture_topbar_help:
				startActivity(new Intent(this, CaptureHelpActivity.class));
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				return;
			case R.id.tvOK:
				if(StringUtils.isEmpty(backUrl)){
					setResult(10087);
				}else{
					Intent intent = new Intent(context,H5ContentActivity.class);
					intent.putExtra("url", AppHelper.getServerUrl()+backUrl);
					startActivity(intent);
				}
				finish();
				return;
			default:
				return;
		}
	}
}
