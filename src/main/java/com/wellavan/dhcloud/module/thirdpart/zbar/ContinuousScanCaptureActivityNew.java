/*
 * Runs a continuous barcode and QR scanning screen with two input sources: the phone camera (tab
 * index 1) and a PDA hardware scanner that delivers codes by broadcast (tab index 2). The chosen
 * tab is saved in shared preferences. Every decoded code goes through handleDecodedCode, which
 * drops duplicates, and then addScannedCode, which enforces the limit and block list. From there a
 * code is either listed at once or, when a check URL was given, sent to the server and listed only
 * after onHandlerMessage accepts the reply. Results build up in
 * ContinuousScanCaptureActivity.scanResults, which onCreate replaces with an empty array. The busy
 * flag stops new codes from being handled until one second after a server reply.
 */
package com.wellavan.dhcloud.module.thirdpart.zbar;

import app.util.AppHelper;
import app.util.StringUtils;

import app.request.PostRequestExecutor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;

import app.ui.ToastUtil;

import app.config.AppPaths;

import camera.CameraManager;

import scan.ScanCallback;

import decoding.CaptureHandler;
import decoding.InactivityTimer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import view.ScanBoxView;

import com.google.zxing.Result;

import request.ScanCheckRequest;

public class ContinuousScanCaptureActivityNew extends BaseActivity implements PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener, View.OnClickListener, SurfaceHolder.Callback, ScanCallback {
	private static final String TAG = ContinuousScanCaptureActivityNew.class.getSimpleName();

	 	/**
	 	 * Tracks the torch state; initCamera reads it to turn the torch back on after the camera
	 	 * is reopened.
	 	 */
	 	boolean flashOff = true;
		//设置手电筒的面板
	 	private ImageView flashlightView;
		//提示手电筒面板
	 	private TextView flashLabel;
	 	
		 //是否需要手电
	 	boolean needFlashLight = false;
	 	
	 	//是否提示过手电筒
	 	boolean hintShown = false;
	 	
	 	private CameraManager cameraManager;
	    private CaptureHandler previewHandler;
	    private InactivityTimer inactivityTimer;
	    
	    private ListView listView;
	    private CodeListAdapter adapter;
	    private TextView doneButton;
	    private View emptyView;
	    
	    /**
	     * A new random value is generated for each activity instance.
	     */
	    public final String uniqueId = UUID.randomUUID().toString();
	    private boolean needCamera = false;
	    
	    private SurfaceView previewSurface = null;
	    private ScanBoxView scanBox = null;
	    private boolean surfaceReady = false;
	    private Rect framingRect = null;
	    private Handler handler;
	    /**
	     * Newest code first, because every add uses index 0; the adapter shows this list directly.
	     */
	    private ArrayList<String> scannedCodes = new ArrayList<String>();
	    private ArrayList<String> addablePropCodes = new ArrayList<String>();
	    private ArrayList<String> blockedCodes = new ArrayList<String>();
	    /**
	     * Values of zero or less mean no limit; the value is parsed from the "maxCount" extra and
	     * falls back to -1.
	     */
	    private double maxCount = -1; // 设置最大数量
	    private String maxTips = ""; // 超出数量提示
	    private String imagePath;
	    
	    boolean lowLight;
	    /**
	     * Light sampling state: a four-slot ring of average brightness values, taken at least 300
	     * ms apart, all compared with a threshold of 60. The slots start at 255, so the scene
	     * counts as bright until four dark samples have been taken.
	     */
	    long lastLightSampleTime = System.currentTimeMillis();
	    int lightSampleIndex = 0;
	    long[] lightSamples = new long[]{255, 255, 255, 255};
	    int lightSampleIntervalMs = 300;
	    int lightThreshold = 60;
	    
	    private boolean cameraPermitted = false;
	    /**
	     * Set when a code is sent for server checking; cleared one second after the reply, and it
	     * blocks handleDecodedCode while set.
	     */
	    private boolean busy = false;
	    private boolean checkUrlMode = false;
	    private JSONObject checkParam = null;
	    private JSONArray paramParse = null;
	    private boolean resumed = false;
	    
	    private String title = "";
	    private String checkUrl = "";
	    private String blockedTips = "";
	    private String addPropTips = "";
	    private String addPropKey = "";
	    private String backUrl;
		private String backTitle;
		
	    private SharedPreferences prefs;
		/**
		 * 1 selects phone camera scanning and 2 selects the PDA scanner; onCreate loads it from
		 * preferences with 1 as the default.
		 */
		private long currentIndex = 1;
		private final String CURRENT_INDEX_KEY = "ContinuousScanCaptureActivityNew_CURRENT_INDEX_KEY";
		
		/**
		 * Last gate before a code is recorded. The limit is checked first: with maxCount 3 and
		 * three codes already listed, a fourth only shows the limit toast. Blocked codes are
		 * dropped, with a toast only when blockedTips is set. In check mode the code is not listed
		 * here; it is listed only if the server accepts it.
		 */
		private void addScannedCode(final String code) {
			if (maxCount > 0 && scannedCodes.size() >= maxCount) {
				ToastUtil.show(ContinuousScanCaptureActivityNew.this, StringUtils.isEmpty(maxTips) ? getString(R.string.rc_exceeded_max_limit) : maxTips);
				return;
			}
			if ((blockedCodes.size() > 0 && blockedCodes.contains(code))) {
				if (!StringUtils.isEmpty(blockedTips)) {
					ToastUtil.show(ContinuousScanCaptureActivityNew.this, blockedTips);
				}
				return;
			}
			if (checkUrlMode) {
				submitScanCheck(code);
			} else {
				scannedCodes.add(0, code);
				JSONObject json = new JSONObject();
				try {
					json.put("scanCode", code);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each listed code is also added to the shared results array as an object with the
				// key "scanCode".
				ContinuousScanCaptureActivity.scanResults.put(json);
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
		}
		
		/**
		 * Shows the no-data view when the list is empty and the content block otherwise, so
		 * exactly one of the two is visible.
		 */
		private void updateEmptyView() {
			emptyView.setVisibility(scannedCodes == null || scannedCodes.size() == 0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.llContent).setVisibility(emptyView.getVisibility() != View.GONE ? View.GONE : View.VISIBLE);
		}
		
	    private void openImagePicker() {
			try {
		    	Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT);  
		    	albumIntent.addCategory(Intent.CATEGORY_OPENABLE);
		    	albumIntent.setType("image/*");
		    	// Request code 1003 identifies the picked image in the result callback.
		    	startActivityForResult(albumIntent, 1003);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
			}
	    }
	    
	    private String savedImagePath =String.format("%s%s",AppPaths.dir, "/scan_pic.jpg");
		
		static {        
	        // Loads the native iconv library once, when the class is first loaded.
	        System.loadLibrary("iconv");
	    } 
	    /**
	     * Accepts codes from the PDA scanner only while the PDA tab is selected. Newlines the
	     * device appends are stripped before the code is handled.
	     */
	    BroadcastReceiver scanReceiver = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {

	            if (intent.getAction().equals("qince_SCANACTION")) {
	                String barcode = intent.getStringExtra("scannerdata");
						if (currentIndex == 2){
							if (!StringUtils.isEmpty(barcode)){
								handleDecodedCode(barcode.replaceAll("\n",""));
							}
						} 
	            }
	        }
	    };
	    /**
	     * Asks the device scanner service to send each barcode as a broadcast with the action and
	     * extra key that scanReceiver listens for, and to play a sound and vibrate on each read.
	     */
	    private void registerScannerBroadcast() {
	        Intent intent = new Intent("com.android.scanner.service_settings");
	        intent.putExtra("action_barcode_broadcast","qince_SCANACTION");
	        intent.putExtra("barcode_send_mode", "BROADCAST");
	        intent.putExtra("key_barcode_broadcast", "scannerdata");
	        intent.putExtra("sound_play", true);
	        intent.putExtra("viberate", true);
	        sendBroadcast(intent);
	    }
	    
	    private void bindClickListeners() {
	        flashlightView.setOnClickListener(this);
	        flashLabel.setOnClickListener(this);
	        findViewById(R.id.btb_btn_rightone).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The gallery button does nothing when there is no network connection.
					if (!AppHelper.isNetworkConnected(ContinuousScanCaptureActivityNew.this)) {
						return ;
					}
					openImagePicker();
				}
			});
	        findViewById(R.id.btb_ib_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					exitScreen();
				}
			});
	    }
	    
	    /**
	     * Sends the new code together with the codes already accepted, joined newest first; for
	     * example ["B", "A"] is sent as "B,A". Before the request is built, every paramParse entry
	     * that has a requestKey fills that key in checkParam with its initValue if the key is
	     * still empty. The reply comes back through mHandler to onHandlerMessage.
	     */
	    private void submitScanCheck(String code) {
	    	busy = true;
	    	showLoading("");
	    	StringBuilder codeList = new StringBuilder();
	    	for (int i = 0; i < scannedCodes.size(); i++) {
	    		codeList.append(scannedCodes.get(i));
	    		if (i != scannedCodes.size() - 1) {
	    			codeList.append(",");
	    		}
	    	}
	    	if (paramParse != null) {
	    		for (int i = 0; i < paramParse.length(); i++) {
	    			JSONObject paramObj = paramParse.optJSONObject(i);
	    			if (paramObj != null) {
	    				String parKey = paramObj.optString("requestKey", "");
	    				String initValue = paramObj.optString("initValue", "");
	    				if (!StringUtils.isEmpty(parKey)) {
	    					try {
	    						if (StringUtils.isEmpty(StringUtils.getJsonString(checkParam, parKey, ""))) {
	    							checkParam.put(parKey, initValue);
	    						}
	    					} catch (Exception e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			}
	    		}
	    	}
	    	ScanCheckRequest wr = new ScanCheckRequest(mHandler, code, codeList.toString(), checkUrl, checkParam);
	        PostRequestExecutor.getInstance().execute(wr);
	    	
	    }
	    
	    /**
	     * Request code 2 is used for both the camera permission request and this annotation, so
	     * the same method runs again once the permission is granted.
	     */
	    @OnPermissionGranted(2)
	    private void permissionJudge() {
			if (!PermissionHelper.hasPermissions(this, Manifest.permission.CAMERA)) {
				PermissionHelper.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this, 2, Manifest.permission.CAMERA)
						.setRationale(R.string.camera_permission_hint)
						.setTheme(R.style.PermissionAlertDialog)
						.build());
	        } else {
	        	// The camera is only opened here on the phone tab. On the PDA tab it stays closed
	        	// until the user switches tabs.
	        	cameraPermitted = true;
	        	if (currentIndex == 1){
	        	resumeCamera();
	        	}
	        }
	    }

	    /**
	     * Both confirming and cancelling the dialog close the activity, because scanning cannot go
	     * on without a working camera.
	     */
	    private void showCameraError() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(getString(R.string.app_name));
	        builder.setMessage("Camera error");
	        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                finish();
	            }
	        });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                finish();
	            }
	        });
	        builder.show();
	    }
	    
	    /**
	     * Creates a new CameraManager on every resume and clears the capture handler, so
	     * initCamera builds a new one. If the surface already exists the camera opens at once;
	     * otherwise surfaceCreated opens it later.
	     */
	    private void resumeCamera() {
	        cameraManager = new CameraManager(getApplication());
	        Log.e("camera","executeResume~~~~~~~~");
	        previewHandler = null;
	        if (surfaceReady) {
	            initCamera(previewSurface.getHolder());
	            Log.e("camera","2~~~~~~~~");
	        } else {
	            // Install the callback and wait for surfaceCreated() to init the camera.
	            previewSurface.getHolder().addCallback(this);
	        }
	        // Restarts the inactivity timer that pauseCamera paused.
	        inactivityTimer.onResume();
	    }
	    
	    /**
	     * Stops decoding before the camera driver is closed. The surface callback is removed only
	     * if the surface never became ready, because resumeCamera registered it in that case. Any
	     * exception is ignored so that onPause always completes.
	     */
	    private void pauseCamera() {
	    	Log.e("camera","extractePause~~~~~~~~");
	    	try {
	    		if (previewHandler != null) {
		            previewHandler.quitSynchronously();
		            previewHandler = null;
		        }
		        inactivityTimer.onPause();
		        cameraManager.closeDriver();
		        if (!surfaceReady) {
		            previewSurface.getHolder().removeCallback(this);
		        }
	    	} catch (Exception e) {
			}
	    }
	    
	    /**
	     * Must run before bindClickListeners and permissionJudge, because they use the views, the
	     * adapter and the inactivity timer set up here.
	     */
	    private void initViews() {
		     ((TextView) findViewById(R.id.btb_tv_name)).setText(title);
		     findViewById(R.id.btb_btn_rightone).setVisibility(View.GONE);
		     //去掉相册
		     ((Button) findViewById(R.id.btb_btn_rightone)).setText(getString(R.string.ZKGJ002804));
			emptyView = findViewById(R.id.noData);
			findViewById(R.id.tvPhoneScan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Does nothing when the camera tab is already active on a resumed screen, so
					// the camera is not opened twice.
					if (resumed && currentIndex == 1) {
						return; // 已在手机扫码, 相机开着
					}
					((TextView)findViewById(R.id.tvPhoneScan)).setTextColor(Color.parseColor("#ff9008"));
					((TextView)findViewById(R.id.tvPDAScan)).setTextColor(Color.parseColor("#333333"));
					findViewById(R.id.linePhoneScan).setVisibility(View.VISIBLE);
					findViewById(R.id.linePDAScan).setVisibility(View.INVISIBLE);
					findViewById(R.id.tips).setVisibility(View.VISIBLE);
					findViewById(R.id.pda_tips).setVisibility(View.GONE);
					// The tab choice is saved right away, so the next launch starts on the same
					// tab.
					prefs.edit().putLong(CURRENT_INDEX_KEY, 1).apply();
					currentIndex = 1;
					// Before onResume this only changes the UI. After resume, surfaceReady is
					// forced to true so resumeCamera opens the camera on the existing surface
					// right away instead of waiting for a callback.
					if (resumed) {
						surfaceReady = true;
						resumeCamera();
					}
				}
			});
			// Switching to the PDA tab closes the camera while resumed. After that, only
			// scanReceiver supplies codes.
			findViewById(R.id.tvPDAScan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TextView)findViewById(R.id.tvPDAScan)).setTextColor(Color.parseColor("#ff9008"));
					((TextView)findViewById(R.id.tvPhoneScan)).setTextColor(Color.parseColor("#333333"));
					findViewById(R.id.linePDAScan).setVisibility(View.VISIBLE);
					findViewById(R.id.linePhoneScan).setVisibility(View.INVISIBLE);
					findViewById(R.id.tips).setVisibility(View.GONE);
					findViewById(R.id.pda_tips).setVisibility(View.VISIBLE);
					prefs.edit().putLong(CURRENT_INDEX_KEY, 2).apply();
					if (resumed) {
						pauseCamera();
					}
					currentIndex = 2;
				}
			});
			//初始化的时候读取首选项，选择默认的tab
			if (currentIndex == 1){
				// Runs at startup, while resumed is still false, so the simulated tab click only
				// sets the UI and preference and never touches the camera views assigned below.
				findViewById(R.id.tvPhoneScan).performClick();
			}else if (currentIndex == 2){
				findViewById(R.id.tvPDAScan).performClick();
			}
			previewSurface = (SurfaceView)findViewById(R.id.capture_preview);
			scanBox = (ScanBoxView)findViewById(R.id.capture_crop_view_v);
		    flashlightView=(ImageView)findViewById(R.id.flashlight);
			flashLabel=(TextView)findViewById(R.id.capture_on_off_falshlights);
			flashLabel.setText(getResources().getString(R.string.ZKGJ000452));
			// The torch controls stay hidden until onPreviewFrame detects low light.
			flashlightView.setVisibility(View.INVISIBLE);
		    flashLabel.setVisibility(View.INVISIBLE);
			
			if (getIntent().hasExtra("tips")) {
				((TextView)findViewById(R.id.tips)).setText(getIntent().getStringExtra("tips"));
			}
			
			if (getIntent().hasExtra("buttonText")) {
				((TextView)findViewById(R.id.tvOK)).setText(getIntent().getStringExtra("buttonText"));
			}
			// When needcamera is false, initCamera clears imagePath.
			needCamera = getIntent().getBooleanExtra("needcamera", false);
			needFlashLight = getIntent().getBooleanExtra("isNeedFlashLight", false);
			
			// The extra is turned into a string before parsing, so a missing or non-numeric value
			// gives -1, which means no limit.
			maxCount = StringUtils.parseDouble(String.valueOf(getIntent().getExtras().get("maxCount")), -1.0);
			maxTips = getIntent().getStringExtra("maxTips");
			if (StringUtils.isEmpty(maxTips)) {
				maxTips = getString(R.string.cx_698_1);
			}
			// Codes passed in are reversed so the last one in the comma list ends up first. For
			// example "A,B,C" becomes [C, B, A], and C is shown at the top as number 3.
			String initCodes = getIntent().getStringExtra("initList");
			if (!StringUtils.isEmpty(initCodes)) {
				ArrayList<String> initList = new ArrayList<>(Arrays.asList(initCodes.split(",")));
				Collections.reverse(initList);
				scannedCodes.addAll(initList);
			}
			adapter = new CodeListAdapter(this, scannedCodes);
			listView = (ListView)findViewById(R.id.listview_yabao);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
			doneButton = (TextView)findViewById(R.id.tvOK);
			doneButton.setOnClickListener(this);
			
			inactivityTimer = new InactivityTimer(this);
			updateEmptyView();
		}
	    
	    /**
	     * RESULT_CANCELED is set only for JS bridge callers; other callers get no explicit result.
	     */
	    private void exitScreen() {
	    	if ("jsbridge".equals(getIntent().getStringExtra("from"))) {
				setResult(RESULT_CANCELED);
			}
	    	finish();
	    }	    
	    
	    /**
	     * Ignores codes while a server check is pending. If a code is already in the list, only a
	     * "duplicate" tip is shown. Otherwise the tip is cleared, the phone vibrates for 200 ms
	     * and the code goes on to addScannedCode.
	     */
	    private void handleDecodedCode(String resultString) {
	    	if (busy) {
	    		return;
	    	}
	    	
	    	if (!TextUtils.isEmpty(resultString)) {
	        	for (int i = 0; scannedCodes != null && i < scannedCodes.size(); i++) {
	        		if (resultString.equals(scannedCodes.get(i))) {
	        			((TextView) findViewById(R.id.tvTip)).setText(resultString + getString(R.string.scan_697_6));
						return;
	        		}
	        	}
	        	((TextView) findViewById(R.id.tvTip)).setText("");
	        	Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        	vibrator.vibrate(200);
	        	addScannedCode(resultString);
	        }
		}
	    
	    /**
	     * Returns without doing anything if the camera is already open or permission has not been
	     * granted. Any IOException or RuntimeException while opening the camera shows the error
	     * dialog, which closes the screen.
	     */
	    private void initCamera(SurfaceHolder surfaceHolder) {
	        if (surfaceHolder == null) {
	            throw new IllegalStateException("No SurfaceHolder provided");
	        }
	        if (cameraManager.isOpen()) {
	            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
	            return;
	        }
	        
	        if (!cameraPermitted) {
	        	return;
	        }
	        
	        try {
	            cameraManager.openDriver(surfaceHolder);
	            // Turns the torch back on if it was on before the camera was reopened.
	            if (!flashOff) {
	            	cameraManager.openFlashlight();
	            }
	            // The capture handler is created only once per resumeCamera, because resumeCamera
	            // clears it. The old capture image is deleted first.
	            if (previewHandler == null) {
	            	imagePath=String.format("%s%s",AppPaths.dir, "/continuous_scan.jpg");
					File imageP=new File(imagePath);
					if(imageP.exists()){
						imageP.delete();
					}
					if(!needCamera){
						imagePath="";
					}
					
	                // Decodes both one-dimensional barcodes and QR codes.
	                previewHandler = new CaptureHandler(this, cameraManager, CaptureHandler.BARCODE_MODE | CaptureHandler.QRCODE_MODE);
	            }

	            // Must run after openDriver, because the preview size comes from the open camera.
	            computeFramingRect();
	        } catch (IOException ioe) {
	            Log.w(TAG, ioe);
	            showCameraError();
	        } catch (RuntimeException e) {
	            Log.w(TAG, "Unexpected error initializing camera", e);
	            showCameraError();
	        }
	    }
	    
	    /**
	     * Swaps the preview width and height because camera preview sizes are given in landscape
	     * while this screen is locked to portrait. The scan box uses those sizes to build the
	     * rectangle that getScanRect returns.
	     */
	    private void computeFramingRect(){
	        int w_screen = cameraManager.getPreviewSize().height;
	        int h_screen = cameraManager.getPreviewSize().width;
	        framingRect = scanBox.calculateScanRect(w_screen, h_screen);
	    }

	    private void ensureHandler() {
	        if (handler == null) {
	            handler = new Handler();
	        }
	    }

	    /**
	     * Posts restart_preview to the capture handler so decoding resumes after the delay.
	     * Nothing is posted if the camera is not running.
	     */
	    public void restartPreviewDelayed(long delayMS) {
	        Handler h = previewHandler;
	        if (h != null) {
	            h.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
	        }
	    }
		    
		@Override
		public int getLayoutResId() {
			return R.layout.continuous_activity_qr_scan_new;
		}

		/**
		 * Clears the loading state for every message, but only handles what == 100, the scan check
		 * reply. A code is accepted only when the request succeeded, status is "1" and code is
		 * "0". Failures show the tip or message, and busy is reset one second later in every
		 * handled case.
		 */
		@Override
		public void onHandlerMessage(Message msg) {
			dismissLoading();
			
			if (msg.what == 100) {
				ScanCheckRequest wr = (ScanCheckRequest) msg.obj;
				String wrMsg = wr.msg;
				if (wr.isSuccess()) {
					if ("1".equals(wr.status)) {
						if ("0".equals(wr.code)) {
							try {
								// When allowed property values and a property key are set, the
								// value of that key in the reply data must be one of them.
								// Otherwise the code is rejected with a toast, and busy is still
								// cleared after one second.
								if (addablePropCodes.size() > 0 && !StringUtils.isEmpty(addPropKey) && !addablePropCodes.contains("" + wr.data.getString(addPropKey))) {
									if (StringUtils.isEmpty(addPropTips)) {
										ToastUtil.show(ContinuousScanCaptureActivityNew.this, getString(R.string.scan_697_4));
									} else {
										ToastUtil.show(ContinuousScanCaptureActivityNew.this, addPropTips);
									}
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											busy = false;
										}
									}, 1000);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Lists the value returned by the server, not the raw scanned text,
							// and stores the full reply data in the shared results.
							scannedCodes.add(0, wr.value);
							ContinuousScanCaptureActivity.scanResults.put(wr.data);
							adapter.notifyDataSetChanged();
							updateEmptyView();
							
							// Adds each mapped result field to its request parameter so later
							// checks carry the values collected so far. For example, "a" plus "b"
							// gives "a,b", empty plus "b" gives "b", and "a" plus empty stays "a".
							if (paramParse != null && checkParam != null) {
								for (int i = 0; i < paramParse.length(); i++) {
				    				JSONObject paramObj = paramParse.optJSONObject(i);
			    					if (paramObj != null) {
				    					String parKey = paramObj.optString("requestKey", "");
				    					String reData = paramObj.optString("resultKey", "");
				    					if (!StringUtils.isEmpty(parKey) && !StringUtils.isEmpty(reData)) {
				    						String curPar = checkParam.optString(parKey, "");
					    					String add = wr.data.optString(reData, "");
					    					if (StringUtils.isEmpty(curPar)) {
					    						curPar += add;
					    					} else if (!StringUtils.isEmpty(add)) {
					    						curPar += ",";
					    						curPar += add;
					    					}
					    					try {
												checkParam.put(parKey, curPar);
											} catch (Exception e) {
												e.printStackTrace();
											}
				    					}
			    					}
				    			}
							}
						} else {
							showToast(wr.tip);
						}
					} else {
						showToast(wr.msg);
					}
				} else {
					showToast(wrMsg);
				}
				// The one second delay keeps the scanner, which keeps running during the check,
				// from adding another code right away.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						busy = false;
					}
				}, 1000);
			}
		}
		
	    //手电筒的响应事件
	    protected void toggleFlash(){
	    	// Flips the torch and updates its icon and label together, so the stored state always
	    	// matches what the user sees.
	    	if(flashOff){	  	    		  	    		
	    		flashOff = false;
	    		cameraManager.openFlashlight();
	    		flashlightView.setImageDrawable(getResources().getDrawable(R.drawable.flash_open));
	    		flashLabel.setText(getResources().getString(R.string.ZKGJ000849));
	    	} else{
	    		flashOff = true;
	    		cameraManager.closeFlashlight();
	    		flashlightView.setImageDrawable(getResources().getDrawable(R.drawable.flash_off));
	    		flashLabel.setText(getResources().getString(R.string.ZKGJ000452));	    		
	    	}
	    }
	    
	    /**
	     * Shows scannedCodes without copying it, so the activity calls notifyDataSetChanged after
	     * every change to that list.
	     */
	    class CodeListAdapter extends BaseAdapter {

	    	private Context context;
	    	private ArrayList<String> items;
	    	
	    	CodeListAdapter(Context context, ArrayList<String> items) {
	    		this.context = context;
	    		this.items = items;
	    	}
	    	
			@Override
			public String getItem(int position) {
				return items.get(position);
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Numbers rows from the bottom, so with three codes the top row reads "3、" followed by
			 * the newest code. Row 0, the newest, is shown in blue; other rows reset to gray
			 * because views are reused.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new TextView(context);
					((TextView)convertView).setTextSize(14);
					((TextView)convertView).setTextColor(Color.parseColor("#333333"));
				}
				
				((TextView)convertView).setText(String.format("%s、%s", items.size() - position, items.get(position)));
				if (position == 0) {
					((TextView)convertView).setTextColor(Color.BLUE);
				} else {
					((TextView)convertView).setTextColor(Color.parseColor("#333333"));
				}
				return convertView;
			}
	    }

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Torch errors are ignored so that tapping the torch never closes the screen.
			if (id == R.id.capture_on_off_falshlights || id == R.id.flashlight) {
			    try{
			    	toggleFlash();
			    } catch (Exception e){
			        
			    }
			} else if (id == R.id.tvOK) {
				// With no backUrl the caller receives result code 10089. Otherwise an H5 page
				// opens on the server URL plus backUrl. The screen closes in both cases.
				if (StringUtils.isEmpty(backUrl)) {
					setResult(10089);
				} else {
					Intent i = new Intent(context, H5ContentActivity.class);
					i.putExtra("url", AppHelper.getServerUrl() + backUrl);
					i.putExtra("title", backTitle);
					startActivity(i);
				}
				finish();
			}
		}
		
	    /**
	     * Reads all options from the intent before initViews. A checkParam that cannot be parsed
	     * ends the activity. A paramParse that cannot be parsed is ignored and stays null, so no
	     * parameters are filled or mapped. A non-empty check URL turns on server check mode.
	     */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setContentView(R.layout.continuous_activity_qr_scan_new);
		    //禁用横屏，不用添加manifest      
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    // Clears results from any earlier session, because the array is shared and static.
		    ContinuousScanCaptureActivity.scanResults = new JSONArray();
		    checkUrlMode = false;
		    prefs = getSharedPreferences(CURRENT_INDEX_KEY, MODE_PRIVATE);
		    currentIndex = prefs.getLong(CURRENT_INDEX_KEY, 1);
		    if (getIntent().hasExtra("outCodeCheckParam")) {
		    	try {
					checkParam = new JSONObject(getIntent().getStringExtra("outCodeCheckParam"));
				} catch (Exception e) {
					showToast(getString(R.string.ZKGJ005868));
					finish();
					return;
				}
		    }
		    try {
		    	paramParse = new JSONArray(getIntent().getStringExtra("outCodeParamParse"));
		    } catch (Exception e) {}
		    checkUrl = getIntent().getStringExtra("outCodeCheckUrl");
		    
			title = getIntent().getStringExtra("title");
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.jxc_7135_006);
			}
			// 开启检测URL模式
			checkUrlMode = (!TextUtils.isEmpty(checkUrl));
			
			// Comma lists become the blocked codes and the allowed property values. Both stay
			// empty when the extras are missing.
			String blockedCodeList = getIntent().getStringExtra("canNotAddCodes");
			if (!TextUtils.isEmpty(blockedCodeList)) {
				blockedCodes.addAll(new ArrayList<String>(Arrays.asList(blockedCodeList.split(","))));
			}
			
			String addPro = getIntent().getStringExtra("canAddProps");
			if (!TextUtils.isEmpty(addPro)) {
				addablePropCodes.addAll(new ArrayList<String>(Arrays.asList(addPro.split(","))));
			}
			addPropTips = getIntent().getStringExtra("canAddPropTips");
			addPropKey = getIntent().getStringExtra("canAddPropKey");
			
			blockedTips = getIntent().getStringExtra("canNotAddTips");
			
			backUrl = getIntent().getStringExtra("backUrl");
			backTitle = getIntent().getStringExtra("backTitle");
		    
			// The order matters: views first, then listeners that use those views, then the
			// permission check, which may open the camera on the phone tab.
			initViews();
			bindClickListeners();
			ensureHandler();
		    
		    permissionJudge();
			registerScannerBroadcast();
	    }
		
	    /**
	     * Unregistering may throw when onPause already removed the receiver; the exception is
	     * ignored so super.onDestroy still runs.
	     */
	    @Override
	    protected void onDestroy() {
	        try{
	        	inactivityTimer.shutdown();
	        	unregisterReceiver(scanReceiver);
	        } catch (Exception e){
	        	
	        }
	    	super.onDestroy();
	    	
	    }
	    
	    /**
	     * The receiver is removed on every pause and added again in onResume, so PDA codes are
	     * handled only while the screen is in the foreground. The camera is closed only if the
	     * phone tab opened it.
	     */
	    @Override
	    protected void onPause() {
			try {
				unregisterReceiver(scanReceiver);

			} catch (Exception e) {
			}
			super.onPause();
	    	if (currentIndex == 1){
	    	pauseCamera();
	    	}
	    }
	    
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions,
				int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
		}

	    /**
	     * Registers the PDA receiver at the highest priority before the camera is resumed. On the
	     * phone tab resumeCamera runs again, which is also how returning from the background
	     * reopens the camera.
	     */
	    @Override
	    protected void onResume() {
	    	//注册扫描接收
	    	IntentFilter intentfilter = new IntentFilter("qince_SCANACTION");
	    	intentfilter.setPriority(Integer.MAX_VALUE);
	        // From API 33 the receiver is registered as exported so broadcasts sent by the scanner
	        // service can reach it.
	        if (Build.VERSION.SDK_INT >= 33) {
	        	registerReceiver(scanReceiver, intentfilter, RECEIVER_EXPORTED);
	        } else {
	        	registerReceiver(scanReceiver, intentfilter);
	        }
	        super.onResume();   
	        resumed = true;
	        if (currentIndex == 1){
	        	resumeCamera();
	        }
	    }
	    
		@Override
		public CameraManager getCameraManager() {
			return cameraManager;
		}

		@Override
		public void onPermissionsGranted(int requestCode, List<String> perms) {
		}

		/**
		 * When the camera permission is permanently denied, the screen closes with a hint.
		 * Otherwise permissionJudge asks again.
		 */
		@Override
		public void onPermissionsDenied(int requestCode, List<String> perms) {
			if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
				ToastUtil.show(this, getString(R.string.camera_permission_hint));
		        finish();
		        return;
			} else {
				permissionJudge();
			}
		}

		@Override
		public void onRationaleAccepted(int requestCode) {
		}

		@Override
		public void onRationaleDenied(int requestCode) {
			ToastUtil.show(this, getString(R.string.camera_permission_hint));
	        finish();
	        return;
		}

		@Override
		public String getImagePath() {
			return imagePath;
		}
		
		@Override
		public Handler getHandler() {
			return previewHandler;
		}

		@Override
		public Activity getActivity() {
			return this;
		}

		@Override
		public void onDecodeStart() {
		}

		@Override
		public void onDecodeStop() {
		}

		/**
		 * Estimates scene brightness at most once every 300 ms, and only on the phone tab when the
		 * torch option is on.
		 */
		@Override
		public void onPreviewFrame(byte[] data) {
			long sampleCurrentMillis = System.currentTimeMillis();
			long elapsed = sampleCurrentMillis - lastLightSampleTime;
			
			if (elapsed < lightSampleIntervalMs) {
				return;
			}
			
			if(needFlashLight && currentIndex == 1){
			
				lastLightSampleTime = sampleCurrentMillis;
				
				// For a 640x480 preview, total is 307200, and a YUV420 frame is 1.5 times that,
				// 460800 bytes. The first total bytes are luminance.
				long total = cameraManager.getCamera().getParameters().getPreviewSize().width * cameraManager.getCamera().getParameters().getPreviewSize().height;
				
				// 保证是YUV420格式
				if (Math.abs(data.length - total * 1.5f) < 0.00001f) {
					long totalLight = 0;
					long average = 0;
					// Reads every tenth luminance byte as unsigned. For 640x480 that is 30720
					// samples, and the sum is divided by that count to get the average.
					for (int j = 0; j < total; j += 10) {
						totalLight += (data[j] & 0xFF);
					}
					average = totalLight / (total / 10);
					// The modulo keeps the slot between 0 and 3, so the four newest averages
					// overwrite the oldest in turn.
					int sampleSlot = lightSampleIndex % lightSamples.length;
					lightSamples[sampleSlot] = average;
					lightSampleIndex = sampleSlot + 1;
					// Low light is reported only when all four recent averages are 60 or below, so
					// one bright frame is enough to clear it.
					lowLight = true;
					for (int j = 0; j < lightSamples.length; j++) {
						if (lightSamples[j] > lightThreshold) {
							lowLight = false;
						}
					}
					Log.e(TAG, "摄像头环境亮度为 ： " + average);
					// The views are changed on the UI thread because preview frames can arrive on
					// another thread.
					if (!isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (lowLight) {
									flashlightView.setVisibility(View.VISIBLE);
					    		    flashLabel.setVisibility(View.VISIBLE);
								} else if (flashOff) {
									flashlightView.setVisibility(View.GONE);
					    		    flashLabel.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			}
		}
		
	    @Override
	    public void onBackPressed() {
	    	super.onBackPressed();
	    	exitScreen();
	    }

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			
		}

		/**
		 * The camera is opened only on the first surface creation after surfaceDestroyed resets
		 * the flag.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (holder == null) {
	            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
	        }
	        if (!surfaceReady) {
	            surfaceReady = true;
	            initCamera(holder);
	            Log.e("camera","3~~~~~~~~");
	        }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceReady = false;
		}
		
		/**
		 * Each decode resets the inactivity timer, and the preview restarts one second later so
		 * the same code is not read over and over.
		 */
		@Override
	    public void onScanResult(Result result) {
	    	System.out.println("=================================" + result.getText());
	    	inactivityTimer.onActivity(); 
	    	handleDecodedCode(result.getText());
	    	restartPreviewDelayed(1000);
	    }
		
		@Override
		public void onPreviewStateChanged(int state) {}
		/**
		 * Stays null until initCamera has computed the rectangle.
		 */
		@Override
		public Rect getScanRect() {
			return framingRect;
		}
	}
