/*
 * Runs a full-screen CameraX camera that takes one or several photos, watermarks them with time,
 * location and submission details, saves them, and reports the outcome through EventBus; in OCR
 * mode it sends a cropped photo to an OCR service and reports the recognised text instead. Once
 * permissionJudge finds the permissions held, startCamera binds preview, capture and analysis use
 * cases. The analyzer checks back-camera preview frames with a recapture classifier and, on its
 * first checked frame, asks for a silent pre-capture whose bytes are kept to compare with the next
 * real shot. A shutter tap flows through takePicture, onPictureTaken (decode, rotate, watermark)
 * and showPhoto, which saves and checks the photo in single or multi mode and may raise a check
 * dialog. Flags such as previewBusy, backPending, finishPending and pendingResult are shared by
 * the analyzer thread and the UI thread, so leaving the screen waits until the frame being checked
 * is finished.
 */
package com.wellavan.dhcloud.module.h5;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.CacheUtil;
import app.util.StringUtils;

import aiconfig.AiConfig;
import detector.AiDetector;
import app.jsbridge.result.ChooseImageResult;
import app.jsbridge.result.OcrResult;
import org.greenrobot.eventbus.EventBus;
import attendance.location.AppStateUtil;
import attendance.location.GeoUtil;
import attendance.location.LocationCallback;
import attendance.location.LocationResult;
import attendance.location.LocationTracker;
import app.config.AppPaths;
import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;
import app.keyvalue.KeyValueStore;
import preview.ImagePreviewParams;
import recognize.RecognizeResult;
import tfparam.PersistTfParam;
import upload.UploadFileDao;
import upload.UploadFileItem;
import watermark.WaterMarkParams;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.common.util.concurrent.ListenableFuture;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.FocusImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Ai相机
 */
public class CameraShootActivity extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener {
	/**
	 * Compared with aiIvType, the "aiIvType" extra, to choose tilt hints, shutter toasts, the grid
	 * tip and which scene classifier rule checkScene applies.
	 */
	public static String TYPE_HUOJIA = "huojia";
	public static String TYPE_BINGXIANG = "bingxiang";
	public static String TYPE_DIDUI = "didui";
	public static String TYPE_GEXIANG = "gexiang";

	// 水印所需参数
	private WaterMarkParams waterParam;

	/**
	 * Created lazily by startLocation and set back to null by stopLocation, so a null value means
	 * no fix is being sought; applyLocationWatermark relies on that to avoid starting a second
	 * search.
	 */
	private LocationTracker locator;
	/**
	 * A "lat,lng" string from the intent or from waterParam; buildWatermarkLines splits it on the
	 * comma and measures the distance to the current fix.
	 */
	private String cmLocation;
	private PhotoLocationCallback locationCallback;
	/**
	 * Copy of the last fix, or null when the tracker reported none; it feeds the watermark, the
	 * EXIF GPS tags, the location marker file and the result extras.
	 */
	private LocationResult location;
	/**
	 * 是否正在定位
	 */
	private boolean locationPending = true;
	/**
	 * locationTime marks when the fix or the last refresh happened; applyLocationWatermark
	 * measures the seconds since then to advance photoDate and to decide on a new fix after 600 s.
	 */
	private Date locationTime;
	private Date photoDate;

	/**
	 * Minute precision is used for the watermark time, so two photos taken within the same minute
	 * show the same time text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Watermark time text; when it came from the phone clock it carries the camera_phonetime
	 * suffix, and applyLocationWatermark tests for that suffix to tell it from a fix time.
	 */
	private String timeText;
	private String locationText;
	/**
	 * 与客户位置的距离（米）
	 */
	private String distanceValue;

	/**
	 * Photo limit from the "count" extra, default 0; with 0 the shutter never captures and only
	 * shows the limit toast.
	 */
	private int photoCount;

	/*************************** ai *******************/
	private boolean verifyDetect = false;
	/**
	 * AI scene mode: hides the camera switch, shows the grid hint, enables tilt checks, changes
	 * the watermark layout and the save compression, and is passed inverted to drawWatermark.
	 */
	private boolean aiIv = false;
	private String aiIvType;
	/**
	 * Detection settings; initData overwrites checkFake with false and detectEnabled with true
	 * whatever the intent sent, so a preview hit alone does not hold back a photo here.
	 */
	private PersistTfParam tfParam;

	/******************************/
	private ArrayList<String> waterParams;
	/**
	 * submitName prefers the "submitName" extra and otherwise falls back to waterParam, with ""
	 * rather than null so watermark lines can append it.
	 */
	private String submitName;

	/**
	 * viewId defaults to "0", names the photo subfolder and is written to the usepath file; the
	 * value "jsbridge" also makes initData clear that folder on each start.
	 */
	private String viewId;
	private String customerName;
	private String photoType;
	private String writeLatlon;
	private String writePicInfo;
	/**
	 * Decides whether location permissions are requested and whether the location watermark path
	 * runs; initData derives it from waterParam and turns it off when ready-made watermark lines
	 * are passed.
	 */
	private boolean locationEnabled = false;

	/** 拍照信息 ************************************************************************************************* */
	/**
	 * 最终图片存储目录
	 */
	private String saveDir;
	/**
	 * 临时目录（存储翻拍照片）
	 */
	public String tempDir;
	/**
	 * 闪光灯模式
	 */
	private int flashMode;
	/**
	 * 摄像头
	 */
	private int cameraFacing = CameraSelector.LENS_FACING_BACK;
	/**
	 * Becomes true once a multi-mode photo has been accepted; until then updateRotatedIcons keeps
	 * the thumbnail and counter hidden.
	 */
	private boolean photoUsed = false;
	/**
	 * In single mode one photo is shown full-screen for use or retake; otherwise accepted photos
	 * pile up in capturedPaths up to photoCount.
	 */
	private boolean singleMode = false;
	/**
	 * Paths of accepted multi-mode photos; their count against photoCount gives the "n/m" label
	 * and the limit, and onBackPressed deletes them.
	 */
	private ArrayList<String> capturedPaths;
	/**
	 * Set on the first shutter tap and not cleared in this class; it lets updateRotatedIcons
	 * redraw the thumbnail after rotation.
	 */
	private boolean capturing = false;
	/**
	 * Single-mode photo path (the ocr.jpg crop in OCR mode); the OCR request reads it, and retake
	 * and back delete it.
	 */
	private String currentPhotoPath = "";
	/**
	 * A multi-mode photo that failed a check and waits for use or retake; empty or null means
	 * nothing is waiting.
	 */
	private String pendingPhotoPath;

	/**
	 * Both are set by savePhoto and read by the background threads it starts, so they describe the
	 * photo saved most recently.
	 */
	public String thumbPath;
	public String photoFolder;
	/**
	 * Target width for the decoded photo, from the "pwidth" extra; 0 or negative falls back to
	 * 1080.
	 */
	private int previewWidth;
	/**
	 * shotCount only numbers the log lines; photoSeq is the three-digit sequence in file names and
	 * continues after the highest one found in saveDir.
	 */
	private int shotCount;
	private int photoSeq;

	/**
	 * 按钮图标及缩略图
	 */
	private Bitmap thumbnailBitmap;
	/**
	 * 处理了orientation旋转的图片，等待写定位水印（可能有）
	 */
	private Bitmap photoBitmap;
	/**
	 * 用于场景识别的小图
	 */
	private Bitmap previewBitmap;

	/**
	 * 拍照时依据的orientation值
	 */
	private int orientation = 0;
	/**
	 * Quadrant last applied to the icons; buildRotationMatrix uses it, so a photo is rotated by
	 * the value from the last icon update rather than the live reading.
	 */
	private int appliedOrientation = 0;
	/**
	 * jpeg角度
	 */
	private int rotationDegrees;

	/** OCR ******************************************************************************************************* */
	private boolean ocrMode = false;
	/**
	 * 是否专用于识别价签
	 */
	private boolean priceTag = false;
	/**
	 * 价签完整照片
	 */
	private String ocrImagePath = "";
	/**
	 * Dialogs are held in fields so their own click listeners can dismiss them.
	 */
	private ConfirmDialog ocrDialog;
	private ConfirmDialog priceTagDialog;
	/**
	 * View whose bounds saveViewCapture uses to crop the OCR image from the photo.
	 */
	private View ocrCropArea;
	/**
	 * Set true only by the token callback in initOcrToken; until then an OCR-mode shutter tap
	 * shows the token error dialog instead of shooting.
	 */
	private boolean ocrTokenReady = false;
	/**
	 * token获取失败时是否还可重试
	 */
	private boolean ocrAvailable = true;
	/**
	 * 上一次拍照是否已返回
	 */
	private boolean captureIdle = true;
	/**
	 * Passed to the OCR SDK to obtain a token; read from the "AK" and "SK" extras.
	 */
	private String accessKey;
	private String secretKey;
	/**
	 * Last token error text, placed into the no-token dialog message.
	 */
	private String ocrErrorMessage;
	/**
	 * Disabled while a capture is processed or the preview screen is open, and re-enabled when the
	 * camera view is shown again.
	 */
	private OrientationListener orientationListener;

	/**
	 * 是否疑似命中预览检测特征
	 */
	private boolean previewFakeDetected = false;
	/**
	 * 是否图像识别错误命中
	 */
	private boolean recognitionMismatch = false;
	/**
	 * 是否识别异常
	 */
	private boolean recognitionError = false;
	private String sessionId = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	private String photoCode = "W00";
	/**
	 * savedNames and savedPaths are parallel: index i in both refers to one saved photo, so retake
	 * removes the same index from each before they go into ChooseImageResult.
	 */
	private ArrayList<String> savedNames = new ArrayList<>();
	private ArrayList<String> savedPaths = new ArrayList<>();
	/**
	 * 日志所用的时间格式
	 */
	private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);

	/** 角度检测************************************************************************************************* */
	private SensorManager sensorManager;
	/**
	 * Reset here when gestures are set up and after each successful save; savePhoto encodes the
	 * seconds from it to captureTime into the file name.
	 */
	private long sessionStartTime;
	/**
	 * 照片拍摄时刻
	 */
	private long captureTime;
	/**
	 * Pitch in degrees from the accelerometer, refreshed on every sensor event and compared with
	 * 30 by the tilt checks.
	 */
	private double pitchAngle;
	/**
	 * 翻滚角
	 */
	private double rollAngle;
	/**
	 * Pitch truncated to an int at the shutter tap; savePhoto later rewrites it into its angle
	 * code.
	 */
	private int captureAngle;
	/**
	 * 是否成功注册了加速度传感器
	 */
	private boolean sensorRegistered;
	/**
	 * Roll truncated to an int at the moment a capture is actually started.
	 */
	private int captureRollAngle;

	/**
	 * While paused the analyzer skips recapture checks; onPause and onResume toggle it.
	 */
	boolean paused = false;
	/**
	 * Set when a back press or a finish arrives during a frame check; the analyzer replays them on
	 * the UI thread once the frame is done.
	 */
	boolean backPending = false;
	boolean finishPending = false;
	/**
	 * The result finishWithResult holds back while a frame is analysed; the analyzer sends it.
	 */
	Intent pendingResult;
	/**
	 * Frames are checked at least 500 ms apart, and previewCount caps checks at 1000; both
	 * counters reset when a photo is accepted or retaken.
	 */
	long lastPreviewTime = 0L;
	int previewCount = 0;
	/**
	 * 预览帧是否疑似命中翻拍检测特征
	 */
	boolean fakeDetected = false;
	/**
	 * 预览检测是否正在进行
	 */
	boolean previewBusy = false;
	/**
	 * Number of frames flagged as recaptures; checking stops after 4 hits until the count is
	 * reset.
	 */
	int fakeCount = 0;
	/**
	 * 第一次拍照（预拍）的原始数据
	 */
	private byte[] firstCaptureData = null;
	/**
	 * 第一次拍照（预拍）的时刻
	 */
	private long firstCaptureTime = 0L;
	/**
	 * Set from the first YUV frame and only used to log that the preview started.
	 */
	private long previewStartTime = 0L;
	/**
	 * 正在预拍
	 */
	private boolean retakeNeeded = false;
	/**
	 * 现在能否切换摄像头
	 */
	private boolean canTakePhoto = true;
	/**
	 * 正在等待拍照请求
	 */
	private boolean pendingCapture = false;
	/**
	 * 预拍未完成前拍照不开闪光灯
	 */
	boolean fullCaptureMode = true;

	/**
	 * Rebuilt on every bindCamera call, so switching cameras replaces these use cases and the
	 * bound camera.
	 */
	private ImageCapture imageCapture;
	private Camera camera;
	private Preview preview;
	private ImageAnalysis imageAnalysis;

	ImageView flashSwitchView;
	ImageView cameraSwitchView;
	private PreviewView previewView;
	private FocusImageView focusImageView;
	/**
	 * Single zoom control: the +/- buttons and the pinch listener only change its progress, and
	 * its listener turns progress into a zoom ratio.
	 */
	SeekBar zoomSeekBar;

	// 拍照
	ImageView takePhotoView;
	// 使用照片
	TextView usePhotoView;
	// 取消
	TextView cancelView;
	// 重拍
	TextView retakeView;
	ImageView currentPictureView;
	TextView picSizeView;
	RelativeLayout cameraWidgetLayout;
	RelativeLayout zoomLayout;
	private PhotoView photoView;
	/**
	 * Five-second watchdog started with each shutter capture; the capture callbacks cancel it.
	 */
	private Timer photoTimer;

	/**
	 * Flags are set before the views go live; setRequestedOrientation locks portrait, so screen
	 * rotation never rebuilds the activity and the OrientationListener tracks how the phone is
	 * held instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// initGestures uses previewView and permissionJudge reads locationEnabled, so both must
		// run after those fields are filled (super.onCreate runs initData and initView).
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initGestures();
		permissionJudge();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_camerashoot;
	}

	/**
	 * Stops accelerometer updates while hidden and makes the analyzer skip checks; onResume
	 * reverses both.
	 */
	@Override
	protected void onPause() {
		unregisterSensor();
		paused = true;
		super.onPause();
	}

	@Override
	public void onRationaleAccepted(int requestCode) {
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	/**
	 * A permanent denial shows a toast and leaves through onBackPressed, which posts a cancelled
	 * result; any other denial asks again through permissionJudge.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
			Toast.makeText(this, getString(R.string.ZKGJ001537), Toast.LENGTH_LONG).show();
			onBackPressed();
		} else {
			permissionJudge();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onRationaleDenied(int requestCode) {
		Toast.makeText(this, getString(R.string.ZKGJ001537), Toast.LENGTH_LONG).show();
		onBackPressed();
	}

	/**
	 * Needs the camera, and the location permissions only when locationEnabled; location tracking
	 * starts only if the device location is on and fine location is granted. The camera start is
	 * posted 100 ms later rather than called, so it runs after the current onCreate pass ends.
	 * Without the permissions it asks with request code 1, the same code as the annotation.
	 */
	@OnPermissionGranted(1)
	private void permissionJudge() {
		String[] permissions;
		String permissionhint;
		if (locationEnabled) {
			permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
			permissionhint = getString(R.string.cameraloc_permission_hint);
		} else {
			permissions = new String[]{Manifest.permission.CAMERA};
			permissionhint = getString(R.string.camera_permission_hint);
		}
		if (PermissionHelper.hasPermissions(this, permissions)) {
			if (locationEnabled && StringUtils.isLocationEnabled(this) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// 初始化定位
				startLocation();
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startCamera();
				}
			}, 100);
		} else {
			PermissionHelper.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this, 1, permissions)
					.setRationale(permissionhint)
					.setTheme(R.style.PermissionAlertDialog).build());
		}
	}

	/**
	 * Registers the accelerometer again; the returned flag decides whether savePhoto writes a real
	 * angle code or "000".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;

		sensorRegistered = registerSensor();
	}

	/**
	 * Code 123456 starts the pre-capture and is posted by the analyzer on its first checked frame;
	 * codes 65537, 65538 and 65539 open check dialogs of type "2", "1" and "0", and 65540 shows
	 * the inconformity layout and its close button.
	 */
	@Override
	public void onHandlerMessage(Message message) {
		int what = message.what;
		if (what != 123456) {
			switch (what) {
				case 65537:
					showCheckDialog("2");
					break;
				case 65538:
					showCheckDialog("1");
					break;
				case 65539:
					showCheckDialog("0");
					break;
				case 65540:
					updateGridHint();
					updateAngleTips();
					findViewById(R.id.inconformityLay).setVisibility(View.VISIBLE);
					findViewById(R.id.button1).setOnClickListener(this);
					break;
				default:
					break;
			}
		} else {
			// 预拍在单独线程中进行
			HandlerThread thread = new HandlerThread("mmTakePhotoThread");
			// The pre-capture runs on its own looper thread.
			thread.start();
			new Handler(thread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					try {
						AppLogger.logTf("开始预拍检测");
						canTakePhoto = false;
						takePicture();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.sendEmptyMessage(1);
		}
	}

	/**
	 * Reduces the raw degree reading to a quadrant: 50 becomes 90, 200 becomes 180, 320 becomes 0.
	 * The value -1 is skipped, and icons are redrawn only when the quadrant changes.
	 */
	private class OrientationListener extends OrientationEventListener {
		@Override
		public void onOrientationChanged(int degrees) {
			if (-1 == degrees) {
				return;
			}
			if ((degrees >= 315) || (degrees < 45)) {
				orientation = 0;
			} else if ((degrees >= 45) && (degrees < 135)) {
				orientation = 90;
			} else if ((degrees >= 135) && (degrees < 225)) {
				orientation = 180;
			} else if ((degrees >= 225) && (degrees < 315)) {
				orientation = 270;
			}
			if (appliedOrientation != orientation) {
				updateRotatedIcons();
				appliedOrientation = orientation;
			}
		}

		private OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		/**
		 * Each icon is rotated by minus the quadrant, for example -90 when orientation is 90, so
		 * it stays upright while the screen stays locked in portrait. Any error, such as a missing
		 * photoBitmap, is swallowed and leaves the old icons.
		 */
		private void updateRotatedIcons() {
			// 处理相机切换，闪光灯及缩略图的旋转
			try {
				Resources resources = getResources();
				Matrix mtx = new Matrix();
				// 这里取反
				mtx.postRotate(-orientation);

				// 相机切换
				thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_camera_switch);
				int width = thumbnailBitmap.getWidth();
				int height = thumbnailBitmap.getHeight();
				thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, width, height, mtx, true);
				cameraSwitchView.setImageBitmap(thumbnailBitmap);

				// 闪光灯
				if (flashMode == ImageCapture.FLASH_MODE_ON) {
					thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_on);
				} else if (flashMode == ImageCapture.FLASH_MODE_OFF) {
					thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_off);
				} else {
					thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_auto);
				}
				width = thumbnailBitmap.getWidth();
				height = thumbnailBitmap.getHeight();
				thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, width, height, mtx, true);
				flashSwitchView.setImageBitmap(thumbnailBitmap);

				// The thumbnail is redrawn only after a photo has been accepted and a capture has
				// happened; before that it stays hidden.
				if (!photoUsed) {
					currentPictureView.setVisibility(View.GONE);
					picSizeView.setVisibility(View.GONE);
				} else if (capturing) {
					currentPictureView.setVisibility(View.VISIBLE);
					picSizeView.setText(capturedPaths.size() + "/" + photoCount);
					picSizeView.setVisibility(View.VISIBLE);
					thumbnailBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
					width = thumbnailBitmap.getWidth();
					height = thumbnailBitmap.getHeight();

					thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, width, height, mtx, true);
					currentPictureView.setImageBitmap(thumbnailBitmap);
				}
			} catch (Exception e) {
			}
		}
	}

	/** 视图层初始化 */
	@Override
	public void initView() {
		// initData has already run, so aiIv, flashMode and ocrMode decide which controls are shown
		// and which flash icon is used.
		photoView = findViewById(R.id.ivSingle);
		previewView = findViewById(R.id.cameraPreviewView);
		focusImageView = findViewById(R.id.video_focusImageView);
		cameraSwitchView = findViewById(R.id.cameraswitch);
		cameraSwitchView.setOnClickListener(this);
		// Hiding the switch keeps AI photos on the back camera, the only one the analyzer checks.
		if (aiIv) {
			cameraSwitchView.setVisibility(View.GONE);
			updateGridHint();
		}
		flashSwitchView = findViewById(R.id.flashswitch);
		flashSwitchView.setOnClickListener(this);
		if (flashMode == ImageCapture.FLASH_MODE_ON)
			flashSwitchView.setImageResource(R.drawable.photo_flash_switch_on);
		else if (flashMode == ImageCapture.FLASH_MODE_OFF)
			flashSwitchView.setImageResource(R.drawable.photo_flash_switch_off);
		else
			flashSwitchView.setImageResource(R.drawable.photo_flash_switch_auto);
		takePhotoView = findViewById(R.id.takePhoto);
		takePhotoView.setOnClickListener(this);
		usePhotoView = findViewById(R.id.usePhoto);
		usePhotoView.setOnClickListener(this);

		cancelView = findViewById(R.id.cancle);
		cancelView.setOnClickListener(this);

		retakeView = findViewById(R.id.retake);
		retakeView.setOnClickListener(this);

		currentPictureView = findViewById(R.id.current_picture);
		currentPictureView.setOnClickListener(this);
		picSizeView = findViewById(R.id.pic_size);

		ocrCropArea = findViewById(R.id.ocrCropArea);
		if (ocrMode) {
			// The crop width in dp becomes two equal side margins; for example a 1080 px screen
			// and 300 dp at 3 px per dp gives (1080 - 900) / 2 = 90 px each side, and a crop wider
			// than the screen gives margins of 0.
			int width = getIntent().getIntExtra("width", 0);
			int height = getIntent().getIntExtra("height", 0);
			if (width > 0) {
				int margin = (AppHelper.getScreenWidth() - AppHelper.dpToPx(this, width)) / 2;
				if (margin < 0)
					margin = 0;
				findViewById(R.id.ocr_leftview).getLayoutParams().width = margin;
				findViewById(R.id.ocr_rightview).getLayoutParams().width = margin;
			}
			if (height > 0) {
				findViewById(R.id.ocr_leftview).getLayoutParams().height = AppHelper.dpToPx(this, height);
			}
			findViewById(R.id.ocrLightArea).setVisibility(View.VISIBLE);
		}

		// zoom
		findViewById(R.id.photo_seekBar_sub).setOnClickListener(this);
		findViewById(R.id.photo_seekBar_add).setOnClickListener(this);
		zoomSeekBar = findViewById(R.id.photo_seekBar);
		zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Progress 0..100 maps linearly onto the camera's zoom range; with minimum 1 and
			// maximum 8, progress 50 gives 0.5 * 7 + 1 = 4.5. Before the camera reports a zoom
			// state the call throws and is only logged.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					if (camera != null) {
						LiveData<ZoomState> zoomState = camera.getCameraInfo().getZoomState();
						float maxZoomRatio = zoomState.getValue().getMaxZoomRatio();
						float minZoomRatio = zoomState.getValue().getMinZoomRatio();
						float seekvalue = progress * 0.01f * (maxZoomRatio - minZoomRatio) + minZoomRatio;
						AppLogger.logError("seekvalue:" + seekvalue + " maxZoomRatio:" + maxZoomRatio + "  minZoomRatio:" + minZoomRatio);
						camera.getCameraControl().setZoomRatio(seekvalue);
					}
				} catch (Exception err) {
					AppLogger.logError("camerax setZoomRatio fail:" + err.getMessage());
				}
			}
		});
		cameraWidgetLayout = findViewById(R.id.camera_widget);
		zoomLayout = findViewById(R.id.photo_seekBar_rl);
	}

	/** 读取传入参数 */
	@Override
	public void initData() {
		// Runs before initView and starts the OCR token request at once, so it has time to
		// complete before the first shutter tap.
		ocrMode = getIntent().getBooleanExtra("isocr", false);
		priceTag = getIntent().getBooleanExtra("pricetag", false);
		accessKey = getIntent().getStringExtra("AK");
		secretKey = getIntent().getStringExtra("SK");

		// 获取token
		if (ocrMode) {
			initOcrToken();
		}

		// switchFlash writes the mode under this same key, so the last flash choice is restored on
		// the next start.
		flashMode = (int) KeyValueStore.readLongInActivity(this, "take_photo_flashtype", 0L);

		if (getIntent().hasExtra("waterParam"))
			waterParam = (WaterMarkParams) getIntent().getSerializableExtra("waterParam");
		if (waterParam == null)
			waterParam = new WaterMarkParams();
		// The location watermark follows waterParam.isWaterMark, but ready-made lines in
		// "waterparams" switch it off, since those lines are drawn as they are.
		locationEnabled = waterParam.isWaterMark;

		waterParams = getIntent().getStringArrayListExtra("waterparams");
		if (waterParams != null)
			locationEnabled = false;

		aiIv = getIntent().getBooleanExtra("isAiIV", false);
		aiIvType = getIntent().getStringExtra("aiIvType");
		verifyDetect = "1".equals(getIntent().getStringExtra("verDetect"));
		tfParam = (PersistTfParam) getIntent().getSerializableExtra("tfParam");
		if (tfParam == null) {
			tfParam = new PersistTfParam();
		}
		tfParam.menuId = getIntent().getStringExtra("menuId");
		tfParam.checkFake = false;
		tfParam.detectEnabled = true;

		// A missing, zero or negative "pwidth" all end up as 1080.
		previewWidth = getIntent().getIntExtra("pwidth", 1080);
		if (previewWidth <= 0)
			previewWidth = 1080;

		capturedPaths = new ArrayList<>();
		photoUsed = false;
		saveDir = AppPaths.PHOTO_DIR + "/";
		viewId = getIntent().getStringExtra("viewId");
		if (viewId == null) viewId = "0";
		singleMode = getIntent().getBooleanExtra("singleMode", false);

		if (!TextUtils.isEmpty(getIntent().getStringExtra("submitName"))) {
			submitName = getIntent().getStringExtra("submitName");
		} else {
			submitName = waterParam.submitName == null ? "" : waterParam.submitName;
		}
		photoType = getIntent().getStringExtra("photoType");
		writeLatlon = getIntent().getStringExtra("writeLatlon");
		writePicInfo = getIntent().getStringExtra("writePicinfo");
		customerName = getIntent().hasExtra("customerName") ? getIntent().getStringExtra("customerName") : waterParam.customerName;
		cmLocation = getIntent().hasExtra("cmLocation") ? getIntent().getStringExtra("cmLocation") : waterParam.cmLocation;
		photoCount = getIntent().getIntExtra("count", 0);
		// The usepath file in the photo root holds the current viewId.
		String path = saveDir + "usepath";
		File f = new File(path);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		CacheUtil.write(path, viewId);

		// For viewId "12" photos go to PHOTO_DIR/12/files/ and recapture evidence to
		// PHOTO_DIR/12/files/fanpaiTemp/.
		saveDir += viewId + "/files/";
		tempDir = saveDir + "fanpaiTemp/";
		File sd = new File(saveDir);
		if (!sd.exists()) {
			sd.mkdirs();
		} else {
			if ("jsbridge".equals(viewId)) {
				CacheUtil.clearDir(sd);
			}
		}
		// 获取拍照目录下最后一张照片的编号
		photoSeq = 0;
		// Names from savePhoto end in "_CAMERA_" plus 11 digits, such as
		// <time>_CAMERA_21005012260.jpg; the part after the last underscore is "21005012260", and
		// substring(2, 5) yields the sequence "005". Names whose part has a different length are
		// skipped, and photoSeq ends at the highest sequence found.
		if (sd.isDirectory()) {
			File[] photos = sd.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fileName) {
					return fileName.contains("_CAMERA_");
				}
			});

			String photoName;
			String photoCode;
			for (File photo : photos) {
				photoName = photo.getName();
				photoCode = photoName.substring(photoName.lastIndexOf('_') + 1, photoName.lastIndexOf('.'));
				if (photoCode.length() != 11) {
					continue;
				}
				int code = AppHelper.parseIntOrDefault(photoCode.substring(2, 5), 0);
				if (photoSeq < code) {
					photoSeq = code;
				}
			}
		}
	}

	/**
	 * Returns true only when an accelerometer exists and the listener was registered.
	 */
	public boolean registerSensor() {
		if (sensorManager == null) sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerometerSensor != null) {
				sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
				return true;
			}
		}
		return false;
	}

	public void unregisterSensor() {
		if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * Pitch is atan2(z, sqrt(x² + y²)) and roll is atan2(y, sqrt(x² + z²)) in degrees. A phone
	 * held upright in portrait (x ≈ 0, y ≈ 9.8, z ≈ 0) gives pitch 0 and roll 90; lying face-up
	 * gives pitch about 90. Each event also refreshes the tilt hint.
	 */
	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0], y = event.values[1], z = event.values[2];
				pitchAngle = Math.atan2(z, Math.sqrt(y * y + x * x)) / Math.PI * 180; // 计算俯仰角
				rollAngle = Math.atan2(y, Math.sqrt(x * x + z * z)) / Math.PI * 180; // 翻滚角计算
				updateAngleTips();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/** 手机角度不正时显示提示 */
	private void updateAngleTips() {
		// Shows the hint only in AI mode with verifyDetect on and no photo on screen, when |pitch|
		// > 30 or 25 < |roll| < 65; pitch 10 with roll 40 shows it, while an upright phone (roll
		// 90) hides it. The shutter uses the same thresholds to refuse a shot.
		if (verifyDetect && aiIv && photoView.getVisibility() != View.VISIBLE
				&& (Math.abs(pitchAngle) > 30 || (Math.abs(rollAngle) > 25 && Math.abs(rollAngle) < 65))) {
			findViewById(R.id.layTips).setVisibility(View.VISIBLE);
			if (TYPE_DIDUI.equals(aiIvType)) {
				// For the didui type a single-photo job and any photo after the first get the _ce
				// hint, and the first of several gets the _zheng hint.
				if (photoCount == 1) {
					((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_ce);
					((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019249);
				} else if (capturedPaths.size() == 0) {
					((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_zheng);
					((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019248);
				} else {
					((ImageView) findViewById(R.id.ivTips)).setImageResource(R.drawable.aicamera_orientation_hint_ce);
					((TextView) findViewById(R.id.tvTips)).setText(R.string.ZKGJ019249);
				}
			}
		} else {
			findViewById(R.id.layTips).setVisibility(View.GONE);
		}
	}

	private void updateGridHint() {
		// The grid overlay appears only in AI mode while the live preview is visible, and the
		// extra tip only for the bingxiang type.
		if (aiIv && photoView.getVisibility() != View.VISIBLE) {
			findViewById(R.id.ivJiugong).setVisibility(View.VISIBLE);
			if (TYPE_BINGXIANG.equals(aiIvType)) {
				findViewById(R.id.tvFTip).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.tvFTip).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.ivJiugong).setVisibility(View.GONE);
			findViewById(R.id.tvFTip).setVisibility(View.GONE);
		}
	}

	/**
	 * Image views are cleared before the bitmaps are recycled, so no view is left holding a
	 * recycled bitmap. The fields are nulled, so a second call, as after finishWithResult and then
	 * onDestroy, does nothing.
	 */
	private void releaseResources() {
		if (orientationListener != null)
			orientationListener.disable();
		orientationListener = null;

		flashSwitchView.setImageBitmap(null);
		currentPictureView.setImageBitmap(null);
		photoView.setImageBitmap(null);
		if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled())
			thumbnailBitmap.recycle();
		thumbnailBitmap = null;

		if (photoBitmap != null && !photoBitmap.isRecycled())
			photoBitmap.recycle();
		photoBitmap = null;
	}

	/** 静音拍照，一秒后恢复 */
	private void muteShutterSound() {
		// The system stream is muted for 1 s. The unmute is posted to the main thread, whose Looper
		// always runs, whichever thread takes the picture.
		try {
			((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 手势：单击对焦，双指缩放 */
	private void initGestures() {
		// Each touch goes to both the tap and the pinch detector, and returning true keeps the
		// touch stream coming to them.
		ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getApplicationContext(), new PinchZoomListener());
		GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new TapFocusListener());
		previewView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				if (scaleDetector != null) {
					scaleDetector.onTouchEvent(event);
				}
				return true;
			}
		});
		// The orientation listener is enabled only when the device can report orientation;
		// otherwise icons and appliedOrientation stay at 0.
		orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
		sessionStartTime = System.currentTimeMillis();
		sensorRegistered = registerSensor();
	}

	/*****************************************************************************/
	/** 定位初始化 */
	private void startLocation() {
		// The callback and the tracker are reused while they exist, with a 10000 ms timeout set on
		// each start.
		if (locationCallback == null) {
			locationCallback = new PhotoLocationCallback();
		}
		if (locator == null) {
			locator = new LocationTracker(locationCallback);
		}
		locator.setTimeoutMs(10000);
		locator.onContextChanged(this);
		locator.startLocating();
	}

	/**
	 * Nulling locator is what marks the search as over; both location callbacks call this first,
	 * so each fix or timeout ends tracking.
	 */
	private void stopLocation() {
		if (locator != null) {
			locator.stopLocating();
			locator = null;
		}
	}

	/**
	 * 点击拍照、处理返回图片和显示操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.flashswitch:
				switchFlash();
				break;
			case R.id.cameraswitch:
				// Switching is refused while the pre-capture runs; the button is disabled for 1 s
				// to absorb repeated taps, startCamera rebinds with the other lens, and the flash
				// control is hidden for the front camera.
				if (!canTakePhoto) {
					return;
				}
				cameraSwitchView.setEnabled(false);
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						cameraSwitchView.setEnabled(true);
					}
				};
				handler.postDelayed(runnable, 1000);
				cameraFacing = cameraFacing != CameraSelector.LENS_FACING_FRONT ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
				startCamera();
				if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
					flashSwitchView.setVisibility(View.GONE);
				} else {
					flashSwitchView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.current_picture:
				// The preview screen is opened with request code 1; the orientation listener stays
				// off until onActivityResult re-enables it.
				if (savedPaths.size() > 0) {
					if (orientationListener != null) {
						orientationListener.disable();
					}
					ImagePreviewParams params = new ImagePreviewParams();
					params.setUrls(savedPaths);
					params.setTitle("");
					params.setCurrentIndex(0);
					Intent intent = new Intent(CameraShootActivity.this, ImagePreviewActivity.class);
					intent.putExtra("preview_data", params);
					startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
			case R.id.takePhoto:
				if (ocrMode && !ocrTokenReady) { // ocr模式下token不正常, 不能拍照
					ocrDialog = new ConfirmDialog(this, getString(R.string.ZKGJ002419), String.format(getString(R.string.ocr_notoken), ocrErrorMessage),
							ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										case R.id.button3:
											ocrDialog.dismiss();
											break;
									}
								}
							});
					ocrDialog.show();
					break;
				}
				// Time and pitch are recorded before the tilt check, so a refused tap still
				// overwrites them.
				captureTime = System.currentTimeMillis();
				captureAngle = (int) pitchAngle;
				// Same thresholds as updateAngleTips; the toast text depends on aiIvType and no
				// picture is taken.
				if (verifyDetect && aiIv && (Math.abs(pitchAngle) > 30 || (Math.abs(rollAngle) > 25 && Math.abs(rollAngle) < 65))) {
					if (TYPE_BINGXIANG.equals(aiIvType)) {
						Toast.makeText(mContext, getString(R.string.ZKGJ001694), Toast.LENGTH_SHORT).show();
					} else if (TYPE_DIDUI.equals(aiIvType)) {
						Toast.makeText(mContext, getString(R.string.ZKGJ005056), Toast.LENGTH_SHORT).show();
					} else if (TYPE_GEXIANG.equals(aiIvType)) {
						Toast.makeText(mContext, getString(R.string.ZKGJ005057), Toast.LENGTH_SHORT).show();
					} else if (TYPE_HUOJIA.equals(aiIvType)) {
						Toast.makeText(mContext, getString(R.string.ZKGJ005055), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, getString(R.string.ZKGJ019247), Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// 正在预拍不能点击拍照，排队等待
				if (retakeNeeded) {
					// onPictureTaken replays the tap through performClick once the pre-capture
					// returns, so the whole shutter path, tilt check included, runs again.
					pendingCapture = true;
					AppLogger.logTf("点击拍照，预拍未完成，进入等待");
					break;
				}
				// Shoots only while photos remain; with count 3 and 3 already captured the toast
				// reports the limit 3 instead.
				if (photoCount - capturedPaths.size() > 0) {
					if (imageCapture == null) {
						break;
					}
					if (!captureIdle) { // 一次拍照未返回
						break;
					}
					captureRollAngle = (int) rollAngle;
					// captureIdle stays false until a capture callback resets it, so further taps
					// are ignored. The orientation listener is disabled so appliedOrientation
					// cannot change before buildRotationMatrix reads it.
					captureIdle = false;
					AppLogger.logError("**************第" + ++shotCount + "张****************");
					takePhotoView.setEnabled(false);
					showLoading(getString(R.string.ZKGJ000143));
					capturing = true;
					if (orientationListener != null) {
						orientationListener.disable();
					}
					takePicture();
					try {
						photoTimer = new Timer();
						photoTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// 5秒内未回调则重新拍照
								AppLogger.logError("onPictureTaken fail retry");

								// The watchdog runs on the Timer thread and simply shoots again;
								// whichever capture callback arrives first resets captureIdle and
								// cancels photoTimer.
								captureIdle = false;
								takePicture();
							}
						}, 5000);
					} catch (Exception e) {
						AppLogger.logError("onPictureTaken fail retry exception" + e.getMessage());
					}
				} else {
					Toast.makeText(mContext, String.format(getString(R.string.ZKGJ003703), "" + photoCount), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.usePhoto:
				// Accepting a flagged multi-mode photo adds it to capturedPaths and restores the
				// camera view the same way the passing branch of processMultiPhoto does.
				if (!TextUtils.isEmpty(pendingPhotoPath)) {
					// 使用低质图片
					capturedPaths.add(pendingPhotoPath);
					pendingPhotoPath = "";
					thumbnailBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
					Matrix mtx = new Matrix();
					// 这里取反
					mtx.postRotate(-orientation);
					int width = thumbnailBitmap.getWidth();
					int height = thumbnailBitmap.getHeight();

					thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, width, height, mtx, true);

					cancelView.setVisibility(View.GONE);
					retakeView.setVisibility(View.GONE);
					// 翻拍检测变量重置
					fakeDetected = false;
					fakeCount = 0;
					previewCount = 0;

					zoomLayout.setVisibility(View.VISIBLE);
					cameraWidgetLayout.setVisibility(View.VISIBLE);
					usePhotoView.setVisibility(View.VISIBLE);
					currentPictureView.setVisibility(View.VISIBLE);

					currentPictureView.setImageBitmap(thumbnailBitmap);
					picSizeView.setText(capturedPaths.size() + "/" + photoCount);
					picSizeView.setVisibility(View.VISIBLE);
					currentPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					currentPictureView.setPadding(8, 8, 8, 8);

					// 标识已经处理照片
					photoUsed = true;

					takePhotoView.setVisibility(View.VISIBLE);
					takePhotoView.setEnabled(true);
					photoView.setImageBitmap(null);
					photoView.setVisibility(View.GONE);
					if (orientationListener != null && orientationListener.canDetectOrientation()) {
						orientationListener.enable();
					}
					updateGridHint();
					updateAngleTips();

					AppLogger.logError("处理照片完成(使用低质量图片):" + timestampFormat.format(Calendar.getInstance().getTime()));
					break;
				}

				// In OCR mode currentPhotoPath holds the ocr.jpg crop written by savePhoto, and
				// the recognised words are joined with newlines, so ["A", "B"] becomes "A\nB".
				if (ocrMode) {
					if (priceTag) {
						showLoading(getString(R.string.ocr_pricehint));
					} else {
						showLoading(getString(R.string.ocr_hint));
					}
					GeneralParams param = new GeneralParams();
					param.setDetectDirection(true);
					param.setVertexesLocation(true);
					param.setRecognizeGranularity("small");
					param.setImageFile(new File(currentPhotoPath));
					OCR.getInstance(this).recognizeAccurateBasic(param, new OnResultListener<GeneralResult>() {
						@Override
						public void onResult(GeneralResult result) {
							dismissLoading();

							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < result.getWordList().size(); i++) {
								String s = result.getWordList().get(i).getWords();
								System.out.println("ocr result:" + s);
								sb.append(s);
								if (i != result.getWordList().size() - 1)
									sb.append("\n");
							}
							// A price tag asks the user to retake or use the text; using it
							// returns the text plus the full photo path kept in ocrImagePath,
							// while plain OCR returns the text at once.
							if (priceTag) {
								priceTagDialog = new ConfirmDialog(CameraShootActivity.this, getString(R.string.ZKGJ002419), String.format(
										CameraShootActivity.this.getString(R.string.scan_ocr_pricetagresult), sb.toString()), ConfirmDialog.TYPE_DOUBLE, new ConfirmDialog.ConfirmDialogListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
											case R.id.button1: // 重拍
												priceTagDialog.dismiss();
												retakeView.performClick();
												break;
											case R.id.button2: // 使用
												priceTagDialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("result", sb.toString());
												intent.putExtra("ocrOripath", ocrImagePath);
												// finishWithResult holds the result back while a
												// preview frame is being checked, and the analyzer
												// delivers it afterwards.
												finishWithResult(intent);
												releaseResources();
												break;
										}
									}
								});
								priceTagDialog.setPositiveText(getString(R.string.ZKGJ003313));
								priceTagDialog.setNegativeText(getString(R.string.ZKGJ001106));
								priceTagDialog.show();
							} else {
								Intent intent = new Intent();
								intent.putExtra("result", sb.toString());
								finishWithResult(intent);
								releaseResources();
							}
						}

						@Override
						public void onError(OCRError err) {
							dismissLoading();
							ocrDialog = new ConfirmDialog(CameraShootActivity.this, getString(R.string.ZKGJ002419), "", ConfirmDialog.TYPE_SINGLE,
									new ConfirmDialog.ConfirmDialogListener() {
										@Override
										public void onClick(View v) {
											switch (v.getId()) {
												case R.id.button3:
													ocrDialog.dismiss();
													break;
											}
										}
									});
							if (priceTag) {
								ocrDialog.setMessage(String.format(CameraShootActivity.this.getString(R.string.ocr_pricefailhint), err.getMessage()));
							} else {
								ocrDialog.setMessage(String.format(CameraShootActivity.this.getString(R.string.ocr_failhint), err.getMessage()));
							}
							ocrDialog.show();
						}
					});
					break;
				}

				// Outside OCR mode the saved photos are reported from savedNames and savedPaths,
				// and the bitmaps are released.
				returnResult();
				releaseResources();
				break;
			case R.id.retake:
				// Retake either discards a flagged photo or deletes the single-mode photo. Then
				// the detection counters and camera controls are reset. The deleted photo also leaves
				// the names and paths the result hands back.
				int dropped = savedPaths.indexOf(TextUtils.isEmpty(pendingPhotoPath) ? currentPhotoPath : pendingPhotoPath);
				if (dropped >= 0) {
					savedPaths.remove(dropped);
					savedNames.remove(dropped);
				}
				// A flagged multi-mode photo is deleted; whether any accepted photos remain
				// decides between showing cancel and showing the thumbnail, counter and use
				// button.
				if (!TextUtils.isEmpty(pendingPhotoPath)) {
					// 不使用低质图片
					new File(pendingPhotoPath).delete();
					pendingPhotoPath = "";

					if (capturedPaths.size() > 0) {
						cancelView.setVisibility(View.GONE);
						currentPictureView.setVisibility(View.VISIBLE);
						picSizeView.setVisibility(View.VISIBLE);
						usePhotoView.setVisibility(View.VISIBLE);
					} else {
						cancelView.setVisibility(View.VISIBLE);
						currentPictureView.setVisibility(View.GONE);
						picSizeView.setVisibility(View.GONE);
						usePhotoView.setVisibility(View.GONE);
					}
					AppLogger.logError("处理照片完成(不使用低质量图片):" + timestampFormat.format(Calendar.getInstance().getTime()));
				} else {
					// In single mode the photo on screen is deleted and the user must shoot again
					// before use.
					if (currentPhotoPath != null && currentPhotoPath.length() > 0) {
						new File(currentPhotoPath).delete();
					}
					usePhotoView.setVisibility(View.GONE);
					cancelView.setVisibility(View.VISIBLE);
				}
				// 重拍删除价签原图
				if (new File(ocrImagePath).exists()) {
					new File(ocrImagePath).delete();
				}
				ocrImagePath = "";
				// Resetting the counters lets the analyzer resume checks that stopped at 4 hits or
				// 1000 frames.
				fakeDetected = false;
				previewCount = 0;
				fakeCount = 0;

				zoomLayout.setVisibility(View.VISIBLE);
				cameraWidgetLayout.setVisibility(View.VISIBLE);
				retakeView.setVisibility(View.GONE);
				takePhotoView.setVisibility(View.VISIBLE);
				takePhotoView.setEnabled(true);
				photoView.setImageBitmap(null);
				photoView.setVisibility(View.GONE);
				if (orientationListener != null && orientationListener.canDetectOrientation()) {
					orientationListener.enable();
				}
				updateGridHint();
				updateAngleTips();

				break;
			case R.id.cancle:
				onBackPressed();
				break;
			case R.id.button1:
				// Closes the inconformity layout that message 65540 opened.
				findViewById(R.id.inconformityLay).setVisibility(View.GONE);
				break;
			case R.id.photo_seekBar_sub:
				// Steps of 10 clamped to 0..100; 5 minus 10 becomes 0 and 95 plus 10 becomes 100.
				// setProgress triggers the zoom listener.
				int value = zoomSeekBar.getProgress() - 10 < 0 ? 0 : zoomSeekBar.getProgress() - 10;
				value = value > 100 ? 100 : value;
				zoomSeekBar.setProgress(value);
				break;
			case R.id.photo_seekBar_add:
				value = zoomSeekBar.getProgress() + 10 < 0 ? 0 : zoomSeekBar.getProgress() + 10;
				value = value > 100 ? 100 : value;
				zoomSeekBar.setProgress(value);
				break;
		}
	}

	/** 切换闪光灯模式 */
	private void switchFlash() {
		// Cycles auto, on, off and back to auto, and any other stored value resets to auto. The
		// icon is rotated like the others, the mode is applied to the current capture use case and
		// persisted for the next start.
		Resources resources = getResources();
		int width, height;

		Matrix mtx = new Matrix();
		// 这里取反
		mtx.postRotate(-orientation);

		// 闪光灯
		if (flashMode == ImageCapture.FLASH_MODE_AUTO) {
			flashMode = ImageCapture.FLASH_MODE_ON;
			thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_on);
		} else if (flashMode == ImageCapture.FLASH_MODE_ON) {
			flashMode = ImageCapture.FLASH_MODE_OFF;
			thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_off);
		} else if (flashMode == ImageCapture.FLASH_MODE_OFF) {
			flashMode = ImageCapture.FLASH_MODE_AUTO;
			thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_auto);
		} else {
			flashMode = ImageCapture.FLASH_MODE_AUTO;
			thumbnailBitmap = BitmapFactory.decodeResource(resources, R.drawable.photo_flash_switch_auto);
		}

		width = thumbnailBitmap.getWidth();
		height = thumbnailBitmap.getHeight();

		thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, width, height, mtx, true);
		flashSwitchView.setImageBitmap(thumbnailBitmap);
		if (imageCapture != null) {
			imageCapture.setFlashMode(flashMode);
		}

		KeyValueStore.writeLong("take_photo_flashtype", flashMode);
	}

	@Override
	protected void onDestroy() {
		// super runs first; the detector, the location tracker and the bitmaps are then released,
		// and any exception is ignored.
		try {
			super.onDestroy();
			AiDetector.getInstance(this).release();
			if (locator != null)
				locator.destroy();
			releaseResources();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// While a frame is checked the back press is only recorded; the analyzer calls
		// onBackPressed again after the frame.
		if (previewBusy) { // 预览检测进行中，检测结束后再返回
			backPending = true;
			return;
		}

		// Taken photos are deleted and a cancelled result event is posted before the screen
		// closes.
		deleteCapturedPhotos();
		releaseResources();

		if (ocrMode) {
			OcrResult ocrResult = new OcrResult(true);
			EventBus.getDefault().post(ocrResult);
		} else {
			ChooseImageResult chooseImageResult = new ChooseImageResult(true);
			EventBus.getDefault().post(chooseImageResult);
		}
		finish();
	}

	/**
	 * 返回时清理本次拍照的照片
	 */
	private void deleteCapturedPhotos() {
		// Single mode deletes the one photo on screen, and multi mode deletes each accepted one;
		// savedNames and savedPaths are left as they are.
		if (singleMode) {
			if (currentPhotoPath != null && currentPhotoPath.length() > 0) {
				new File(currentPhotoPath).delete();
			}
		} else {
			for (int i = 0; i < capturedPaths.size(); i++) {
				String sPath = capturedPaths.get(i);
				if (sPath != null && sPath.length() > 0) {
					File f = new File(sPath);
					if (f.exists()) {
						f.delete();
					}
				}
			}
		}
	}

	private void returnResult() {
		// The launching intent gets RESULT_OK and the save folder; the event itself is built by
		// finishWithResult from savedNames and savedPaths.
		Intent data = getIntent();
		data.putExtra("dir", saveDir);
		setResult(Activity.RESULT_OK, data);

		Intent intent = new Intent();
		intent.putExtra("dir", saveDir);
		if (location != null) {
			intent.putExtra("location_c", String.format("%s,%s", location.getLatitude(), location.getLongitude()));
			intent.putExtra("location_a", location.getAddress());
		}
		finishWithResult(intent);
	}

	/** 发送结果并关闭，预览检测进行中时延后处理 */
	private void finishWithResult(Intent intent) {
		// A null intent is treated like a back press and deferred while a frame is checked; a real
		// result is parked in pendingResult with finishPending set, and the analyzer calls this
		// again after the frame.
		if (intent == null) {
			if (previewBusy) {
				backPending = true;
				return;
			}
		} else if (previewBusy) {
			pendingResult = intent;
			finishPending = true;
			return;
		}
		if (ocrMode) {
			OcrResult ocrResult = new OcrResult(intent.getStringExtra("result"), intent.getStringExtra("ocrOripath"));
			EventBus.getDefault().post(ocrResult);
		} else {
			ChooseImageResult chooseImageResult = new ChooseImageResult(savedNames, savedPaths, 0);
			EventBus.getDefault().post(chooseImageResult);
		}
		finish();
	}

	// 获取定位回调
	class PhotoLocationCallback implements LocationCallback {
		/**
		 * Ends tracking, then copies the fix and marks its address when the location is mocked or
		 * the device is rooted. The fix time, a "yyyy-MM-dd HH:mm:ss" string, becomes photoDate
		 * and minute-precision timeText. A null fix falls back to the phone clock with its suffix.
		 * A photo waiting for the fix is then watermarked and shown on the UI thread.
		 */
		@Override
		public void onLocated(LocationResult loc) {
			stopLocation();
			locationPending = false;
			locationTime = new Date();
			if (loc != null) {
				location = new LocationResult(loc);
			} else {
				location = null;
			}
			if (location != null) {
				if (AppStateUtil.isMockLocation(CameraShootActivity.this)) {
					locationText = location.getAddress() + getString(R.string.camera_mockloc);
				} else if (StringUtils.isRooted()) {
					locationText = location.getAddress() + getString(R.string.camera_rootloc);
				} else {
					locationText = location.getAddress();
				}
				try {
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					photoDate = df.parse(loc.getTime());
					timeText = dateFormat.format(photoDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				locationText = "";
				Date date = new Date();
				timeText = dateFormat.format(date) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (photoBitmap != null) {
						photoBitmap = AppHelper.drawWatermark(photoBitmap, buildWatermarkLines(), !aiIv);
						showPhoto();
					}
				}
			});
		}

		@Override
		public void onTimeOut() {
			stopLocation();
			locationPending = false;
			locationText = "";
			Date date = new Date();
			timeText = dateFormat.format(date) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (photoBitmap != null) {
						photoBitmap = AppHelper.drawWatermark(photoBitmap, buildWatermarkLines(), !aiIv);
						showPhoto();
					}
				}
			});
		}

	}

	/**
	 * 写定位水印；定位超过10分钟时重新定位
	 */
	private void applyLocationWatermark() {
		// While the first fix is still pending, the watermark is left to PhotoLocationCallback, which
		// applies it when the fix or the timeout arrives.
		if (locationEnabled && StringUtils.isLocationEnabled(this) && locationPending
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// A search already running is left alone; its callback draws the watermark when it
			// ends.
			if (locator == null) {
				startLocation();
			}
		} else {
			// A fix older than 600 s triggers a new search whose callback draws the watermark.
			// Otherwise photoDate advances by the elapsed seconds: a fix read at 10:00:00 and a
			// photo at 10:04:30 give between = 270 and the time 10:04. locationTime is reset so
			// the next photo counts from here.
			if (timeText != null && !timeText.contains(getString(R.string.camera_phonetime))) {
				int between = (int) ((new Date().getTime() - locationTime.getTime()) / 1000); // 单位秒
				if (between > 600 && locationEnabled && StringUtils.isLocationEnabled(this)
						&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					if (locator == null) {
						AppLogger.logError("水印图片重新定位");
						startLocation();
						return;
					}
				} else {
					AppLogger.logError("between=" + between); // 单位秒
				}

				if (between > 0) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(photoDate);
					calendar.add(Calendar.SECOND, between);
					photoDate = calendar.getTime();
				}

				timeText = dateFormat.format(photoDate);
				locationTime = new Date();
			} else {
				// With no fix time available, such as location being off, the phone clock with its
				// suffix is used and the location line is left empty.
				Date date = new Date();
				timeText = dateFormat.format(date) + String.format(" ( %s ) ", getString(R.string.camera_phonetime));
				locationText = "";
			}
			photoBitmap = AppHelper.drawWatermark(photoBitmap, buildWatermarkLines(), !aiIv);
			showPhoto();
		}
	}

	// 拼装水印的各行文字
	private List<String> buildWatermarkLines() {
		// The distance runs from cmLocation to the fix; 1534.2 m prints as 1.53 in the km string
		// and 820.456 m as 820.46 in the m string. Without a fix the call throws and no distance
		// line is added. distanceValue is stored as a side effect for saveFileRecord.
		List<String> wList = new ArrayList<>();
		String phoneModel = AppHelper.getDeviceModel();
		distanceValue = "";
		String distanceText = "";
		if (!TextUtils.isEmpty(cmLocation) && cmLocation.contains(",")) {
			try {
				String[] locs = cmLocation.split(",");
				double distancevalue = GeoUtil.distanceBetween(Double.parseDouble(locs[0]), Double.parseDouble(locs[1]), location.getLatitude(), location.getLongitude());
				distanceValue = String.valueOf(distancevalue);
				NumberFormat numberFormat = new DecimalFormat("0.00");
				if (distancevalue >= 1000) {
					distanceText = String.format(getString(R.string.camera_offset_km), numberFormat.format(distancevalue / 1000));
				} else {
					distanceText = String.format(getString(R.string.camera_offset_m), numberFormat.format(distancevalue));
				}
			} catch (Exception ex) {
				distanceText = "";
			}
		}
		// AI mode packs everything into at most two lines: type, name, time and customer, then
		// location and phone model.
		if (aiIv) {
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(photoType)) {
				sb.append(photoType).append(" ");
			}
			if (!TextUtils.isEmpty(submitName)) {
				sb.append(submitName).append(" ");
			}
			if (!TextUtils.isEmpty(timeText)) {
				sb.append(timeText).append(" ");
			}
			if (!TextUtils.isEmpty(customerName)) {
				sb.append(customerName);
			}
			if (sb.length() > 0) {
				wList.add(sb.toString());
			}

			sb = new StringBuilder();
			if (!TextUtils.isEmpty(locationText)) {
				sb.append(locationText).append(" ");
			}
			if (!TextUtils.isEmpty(phoneModel)) {
				sb.append(phoneModel);
			}
			if (sb.length() > 0) {
				wList.add(sb.toString());
			}
			return wList;
		}
		if (!TextUtils.isEmpty(photoType)) {
			wList.add(photoType);
		}
		if (!TextUtils.isEmpty(customerName)) {
			wList.add(customerName);
		}
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(submitName)) {
			sb.append(submitName).append(" ");
		}
		if (!TextUtils.isEmpty(timeText)) {
			sb.append(timeText).append(" ");
		}
		if (!TextUtils.isEmpty(phoneModel)) {
			sb.append(phoneModel).append(" ");
		}
		if (sb.toString().length() > 0) {
			wList.add(sb.toString());
		}

		// Outside AI mode the location line is always added, even as an empty line, so the
		// distance follows it.
		if (locationText != null) {
			wList.add(locationText);
		} else {
			wList.add("");
		}
		if (!TextUtils.isEmpty(distanceText)) {
			wList.add(distanceText);
		}
		return wList;
	}

	// 初始化OCR的token
	private void initOcrToken() {
		// The token request is asynchronous; an error whose message contains [283504] is retried
		// once, since ocrAvailable turns false on the first retry, and any other error stores its
		// message for the shutter dialog.
		OCR.getInstance(this).initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
			@Override
			public void onResult(AccessToken token) {
				ocrErrorMessage = "";
				ocrTokenReady = true;
			}

			@Override
			public void onError(OCRError err) {
				// 283504错误时重试一次
				if (ocrAvailable && err.getMessage() != null && err.getMessage().contains("[283504]")) {
					ocrAvailable = false;
					initOcrToken();
					return;
				}
				ocrErrorMessage = err.getMessage();
				ocrTokenReady = false;
			}
		}, getApplicationContext(), accessKey, secretKey);
	}

	/**
	 * 拍照
	 */
	private void takePicture() {
		// 静默拍照
		muteShutterSound();
		// Both callbacks arrive on the main executor, so onPictureTaken runs on the UI thread
		// whichever thread started the shot.
		AppLogger.logError("onPictureTaken0");
		imageCapture.takePicture(ContextCompat.getMainExecutor(this), new ImageCapture.OnImageCapturedCallback() {
			@Override
			public void onCaptureSuccess(ImageProxy image) {
				AppLogger.logError("onPictureTaken1");
				// Plane 0 holds the encoded JPEG; the buffer is rewound and copied whole, and the
				// image is closed before the slow processing so the camera can reuse it.
				ImageProxy.PlaneProxy[] planes = image.getPlanes();
				AppLogger.logError("onPictureTaken2");
				ByteBuffer buffer = planes[0].getBuffer();
				AppLogger.logError("onPictureTaken3");

				buffer.rewind();
				AppLogger.logError("onPictureTaken4");

				byte[] bytes = new byte[buffer.capacity()];
				AppLogger.logError("onPictureTaken5");

				buffer.get(bytes);
				AppLogger.logError("onPictureTaken6");

				image.close();
				AppLogger.logError("onPictureTaken" + buffer.capacity());

				// A returned shot frees the shutter and cancels the watchdog before processing
				// starts.
				captureIdle = true;
				if (photoTimer != null) {
					photoTimer.cancel();
					photoTimer = null;
				}

				onPictureTaken(bytes);
			}

			@Override
			public void onError(ImageCaptureException exception) {
				// A failed shot or pre-capture re-arms the shutter and the camera switch, and stops
				// the 5 s retry, as a returned one does.
				captureIdle = true;
				retakeNeeded = false;
				canTakePhoto = true;
				if (photoTimer != null) {
					photoTimer.cancel();
					photoTimer = null;
				}
				takePhotoView.setEnabled(true);
				if (orientationListener != null && orientationListener.canDetectOrientation()) {
					orientationListener.enable();
				}
				dismissLoading();
				AppLogger.logError("onPictureTaken==error=" + exception.toString());
				Toast.makeText(mContext, getString(R.string.ZKGJ002419), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 拍照完成，数据返回
	 * @param bytes
	 */
	private void onPictureTaken(final byte[] bytes) {
		// The EXIF orientation is read from memory on API 24 and above and through a temporary
		// file below it, since the stream constructor of android.media.ExifInterface needs API 24.
		if (bytes == null) {
			return;
		}
		AppLogger.logError((firstCaptureData == null ? "预拍" : "点击拍照") + "，数据长度：" + bytes.length);
		AppLogger.logTf((firstCaptureData != null ? "点击拍照" : "预拍") + "，数据长度：" + bytes.length);

		rotationDegrees = 0;
		long startTime = System.currentTimeMillis();
		try {
			ExifInterface exif;
			if (Build.VERSION.SDK_INT > 23) {
				exif = new ExifInterface(new ByteArrayInputStream(bytes));
			} else {
				String fileName = String.format("%s%s", AppPaths.tempDir, "orientation.jpg");
				CacheUtil.writeBytes(fileName, bytes);
				exif = new ExifInterface(fileName);
			}
			// Only the three pure rotations are mapped; any other EXIF value, mirrored ones
			// included, leaves 0.
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationDegrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationDegrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationDegrees = 270;
					break;
			}
		} catch (Exception e) {
			AppLogger.logError("rotationDegrees exception" + e.getMessage());
		}
		AppLogger.logError("rotationDegrees&&time:" + rotationDegrees + "&&" + (System.currentTimeMillis() - startTime));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The matrix combines the EXIF angle with the screen quadrant stored when the icons were
		// last updated.
		Matrix mtx = buildRotationMatrix();

		try {
			// 与预拍数据完全相同，判定为破解拍照
			if (firstCaptureData != null && firstCaptureData.length == bytes.length) {
				// The same array object is not counted. Equal contents more than 1 s after the
				// pre-capture save a decoded copy named with the _pojie suffix into tempDir, which
				// savePhoto later moves into the photo folder. Within 1 s the match is only
				// logged. Either way processing continues.
				if (bytes == firstCaptureData) {
					AppLogger.logTf("两次返回对象相同，自动过滤，认为是非破解");
				} else if (Arrays.equals(bytes, firstCaptureData)) {
					long timeDiff = System.currentTimeMillis() - firstCaptureTime;
					if (timeDiff > 1000) {
						AppLogger.logTf("此次拍照为破解拍照，数据长度：" + firstCaptureData.length);
						AppHelper.saveBitmap(AppHelper.decodeScaledBytes(options, bytes, mtx, 1080), 100, tempDir + AiConfig.getInstance().buildFileName(cameraFacing, AiDetector.NAME_SEPARATOR) + "_pojie.jpg");
					} else {
						AppLogger.logTf("破解拍照，数据长度：" + firstCaptureData.length + " 因为检测时间过短，考虑可能由手机操作系统bug造成，认为此次拍照正常");
					}
				} else {
					AppLogger.logTf("两次返回字节不完全相同，自动过滤，认为是非破解");
				}
			}
			// 预拍逻辑
			if (retakeNeeded) {
				System.out.println("==========================================2");
				// Only the first pre-capture is kept; fullCaptureMode turns false, so later
				// rebinds build the capture use case with the user's flash mode, and the flash is
				// restored on the current use case now.
				if (firstCaptureData == null) {
					firstCaptureData = bytes;
					firstCaptureTime = System.currentTimeMillis();
					fullCaptureMode = false;
				}
				retakeNeeded = false;
				// 恢复闪光灯模式
				if (imageCapture != null) {
					imageCapture.setFlashMode(flashMode);
				}
				canTakePhoto = true;
				// 处理等待的拍照点击
				if (pendingCapture) {
					pendingCapture = false;
					AppLogger.logTf("排队等待的拍照请求开始");
					// A shutter tap queued during the pre-capture is replayed here; the return
					// then skips showing the pre-capture bytes.
					takePhotoView.performClick();
				}
				return;
			}
			// A 640-wide copy feeds the scene classifier and a previewWidth-wide copy becomes the
			// photo; ready-made watermark lines are drawn at once.
			previewBitmap = AppHelper.decodeScaledOptions(options, bytes, mtx, 640);
			photoBitmap = AppHelper.decodeScaledBytes(options, bytes, mtx, previewWidth);
			if (waterParams != null && waterParams.size() > 0) {
				photoBitmap = AppHelper.drawWatermark(photoBitmap, waterParams, !aiIv); // 水印
			}
			if (photoBitmap != null) {
				// With location on, applyLocationWatermark may wait for a fix and show the photo
				// from the location callback instead.
				if (locationEnabled) {
					applyLocationWatermark();
				} else {
					showPhoto();
				}
			} else {
				showPhoto();
			}
		} catch (OutOfMemoryError e) {
			// 内存不足时加大采样率重试两次
			OutOfMemoryError lastError;
			try {
				try {
					options.inSampleSize = options.inSampleSize + 2;
					if (previewBitmap == null)
						previewBitmap = AppHelper.decodeScaledOptions(options, bytes, mtx, 640);
					photoBitmap = AppHelper.decodeScaledBytes(options, bytes, mtx, previewWidth);
					if (waterParams != null && waterParams.size() > 0) {
						photoBitmap = AppHelper.drawWatermark(photoBitmap, waterParams, !aiIv); // 水印
					}
					if (photoBitmap != null) {
						if (locationEnabled) {
							applyLocationWatermark();
						} else {
							showPhoto();
						}
					} else {
						showPhoto();
					}
					return;
				} catch (OutOfMemoryError e2) {
					try {
						options.inSampleSize = options.inSampleSize + 2;
						if (previewBitmap == null)
							previewBitmap = AppHelper.decodeScaledOptions(options, bytes, mtx, 640);
						photoBitmap = AppHelper.decodeScaledBytes(options, bytes, mtx, previewWidth);
						if (waterParams != null && waterParams.size() > 0) {
							photoBitmap = AppHelper.drawWatermark(photoBitmap, waterParams, !aiIv); // 水印
						}
						if (photoBitmap != null) {
							if (locationEnabled) {
								applyLocationWatermark();
							} else {
								showPhoto();
							}
						} else {
							showPhoto();
						}
						return;
					} catch (OutOfMemoryError e3) {
						lastError = e3;
					}
				}
			} catch (Exception e4) {
				return;
			}
			takePhotoView.setEnabled(true);
			if (orientationListener != null && orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}
			dismissLoading();
			showToast(getString(R.string.ZKGJ002516));
			AppLogger.logError("处理照片OutOfMemoryError" + timestampFormat.format(Calendar.getInstance().getTime()) + "---" + lastError.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.logError("处理照片Exception" + timestampFormat.format(Calendar.getInstance().getTime()) + "---" + e.getMessage());
			dismissLoading();
			retakeView.performClick();
			showToast(getString(R.string.ZKGJ002516));
		}
	}

	private void showPhoto() {
		if (singleMode) {
			processSinglePhoto();
		} else {
			processMultiPhoto();
		}
		// After the first photo locationPending is false, so applyLocationWatermark takes its
		// non-waiting branch for every later photo.
		locationPending = false;
	}

	/**
	 * 多拍：保存照片并检测
	 */
	private void processMultiPhoto() {
		// Saving and checks run on a background thread; view updates are posted to the UI thread.
		if (photoBitmap != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String photoPath = savePhoto();
					recordFakeResult(photoPath);

					boolean canUse = true;
					// A photo fails on a recognition error, a recognition mismatch or a preview
					// recapture hit with checkFake on; the scene classifier runs only when these
					// pass.
					if (recognitionError || recognitionMismatch || (tfParam.checkFake && AiConfig.getInstance().isFakeDetectEnabled() && previewFakeDetected)) {
						canUse = false;
					}
					if (canUse) {
						canUse = checkScene();
					}
					if (!canUse) {
						// The failing photo stays saved and waits in pendingPhotoPath; it is shown
						// full-screen with only the retake and use buttons until the user decides.
						pendingPhotoPath = photoPath;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								System.out.println("=====================3333");
								// 显示预览图片供用户操作
								photoView.setImageBitmap(photoBitmap);
								cameraWidgetLayout.setVisibility(View.GONE);
								zoomLayout.setVisibility(View.GONE);
								takePhotoView.setVisibility(View.GONE);
								cancelView.setVisibility(View.GONE);
								currentPictureView.setVisibility(View.GONE);
								picSizeView.setVisibility(View.GONE);
								retakeView.setVisibility(View.VISIBLE);
								usePhotoView.setVisibility(View.VISIBLE);
								photoView.setVisibility(View.VISIBLE);
								dismissLoading();
							}
						});

						// The dialog type follows the first failing check in order: recapture "0",
						// recognition error "2", mismatch "1"; the last branch is reached only for
						// a scene mismatch and gives "3".
						if (tfParam.checkFake && AiConfig.getInstance().isFakeDetectEnabled() && previewFakeDetected) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCheckDialog("0");
								}
							});
						} else if (recognitionError) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCheckDialog("2");
								}
							});
							System.out.println("=====================1111");
						} else if (recognitionMismatch) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCheckDialog("1");
								}
							});
							System.out.println("=====================1111");
						} else if (!canUse) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCheckDialog("3");
								}
							});
							System.out.println("=====================1111");
						}
					} else {
						System.out.println("=====================2222");
						// savePhoto returns null when saving fails; nothing is counted then and
						// the buttons are restored from the current count.
						if (!TextUtils.isEmpty(photoPath)) {
							capturedPaths.add(photoPath);
							thumbnailBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, 100, 100);
							Matrix mtx = new Matrix();
							mtx.postRotate(-orientation);
							thumbnailBitmap = Bitmap.createBitmap(thumbnailBitmap, 0, 0, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(), mtx, true);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									cancelView.setVisibility(View.GONE);
									usePhotoView.setVisibility(View.VISIBLE);
									currentPictureView.setVisibility(View.VISIBLE);
									currentPictureView.setImageBitmap(thumbnailBitmap);
									picSizeView.setText(capturedPaths.size() + "/" + photoCount);
									picSizeView.setVisibility(View.VISIBLE);
									currentPictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									currentPictureView.setPadding(8, 8, 8, 8);
									photoUsed = true;
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (capturedPaths.size() > 0) {
										cancelView.setVisibility(View.GONE);
										currentPictureView.setVisibility(View.VISIBLE);
										picSizeView.setVisibility(View.VISIBLE);
										usePhotoView.setVisibility(View.VISIBLE);
									} else {
										cancelView.setVisibility(View.VISIBLE);
										currentPictureView.setVisibility(View.GONE);
										picSizeView.setVisibility(View.GONE);
										usePhotoView.setVisibility(View.GONE);
									}
								}
							});
						}

						// In each passing case the shutter is re-enabled and the recapture
						// counters reset, so the next photo is judged on fresh frames.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								takePhotoView.setEnabled(true);
								fakeDetected = false;
								previewCount = 0;
								fakeCount = 0;
								if (orientationListener != null && orientationListener.canDetectOrientation()) {
									orientationListener.enable();
								}
								dismissLoading();
								AppLogger.logError("处理照片完成:" + timestampFormat.format(Calendar.getInstance().getTime()));
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 单拍：只显示单张
	 */
	private void processSinglePhoto() {
		// Saving runs here on the UI thread before the checks, so the photo can be removed by
		// retake even when a check later fails.
		if (photoBitmap != null) {
			// 先显示带水印的照片
			photoView.setImageBitmap(photoBitmap);

			cameraWidgetLayout.setVisibility(View.GONE);
			zoomLayout.setVisibility(View.GONE);
			takePhotoView.setVisibility(View.GONE);
			cancelView.setVisibility(View.GONE);
			retakeView.setVisibility(View.VISIBLE);
			usePhotoView.setVisibility(View.VISIBLE);
			currentPhotoPath = savePhoto();
			photoView.setVisibility(View.VISIBLE);
			updateGridHint();
			new Thread(new Runnable() {
				@Override
				public void run() {
					recordFakeResult(currentPhotoPath);
					// With recapture detection on, only a preview hit with checkFake raises dialog
					// "0" and ends the checks; the error and mismatch dialogs are reached only
					// when recapture detection is off.
					if (AiConfig.getInstance().isFakeDetectEnabled()) {
						if (previewFakeDetected && tfParam.checkFake && AiConfig.getInstance().isFakeDetectEnabled()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showCheckDialog("0");
									dismissLoading();
								}
							});
							return;
						}
					} else if (recognitionError) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCheckDialog("2");
							}
						});
					} else if (recognitionMismatch) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCheckDialog("1");
							}
						});
					}
					// The scene check runs unless an error or mismatch is flagged, and a failure
					// raises dialog "3".
					if (!recognitionMismatch && !recognitionError && !checkScene()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showCheckDialog("3");
							}
						});
					}
					AppLogger.logError("处理照片完成:" + timestampFormat.format(Calendar.getInstance().getTime()));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
						}
					});
				}
			}).start();
		} else {
			dismissLoading();
			AppLogger.logError("处理照片完成:" + timestampFormat.format(Calendar.getInstance().getTime()));
		}
	}

	/**
	 * 检测未通过时弹出提示
	 * @param type 0翻拍，1识别不符，2识别异常，3场景不符
	 */
	private void showCheckDialog(String type) {
		// For types "0" to "2" a blocking setting gives a single retake button (button3);
		// otherwise retake (button1) and use (button2) are both offered. Type "3" stays
		// single-button. The buttons act through performClick on the retake and use views.
		int dialogType = ConfirmDialog.TYPE_SINGLE;
		String message;
		if ("0".equals(type)) {
			message = getString(R.string.ZKGJ001532);
			if (AiConfig.getInstance().isFakeBlocked()) {
				dialogType = ConfirmDialog.TYPE_SINGLE;
			} else {
				dialogType = ConfirmDialog.TYPE_DOUBLE;
			}
		} else if ("1".equals(type)) {
			message = getString(R.string.ZKGJ001531);
			if (AiConfig.getInstance().isMismatchBlocked()) {
				dialogType = ConfirmDialog.TYPE_SINGLE;
			} else {
				dialogType = ConfirmDialog.TYPE_DOUBLE;
			}
		} else if ("2".equals(type)) {
			message = getString(R.string.ZKGJ001530);
			if (AiConfig.getInstance().isErrorBlocked()) {
				dialogType = ConfirmDialog.TYPE_SINGLE;
			} else {
				dialogType = ConfirmDialog.TYPE_DOUBLE;
			}
		} else if ("3".equals(type)) {
			// The scene message follows the AI type whose scene check is enabled in AiConfig.
			if (TYPE_BINGXIANG.equals(aiIvType) && AiConfig.getInstance().isBingxiangEnabled()) {
				message = getString(R.string.ZKGJ020343);
			} else if (TYPE_HUOJIA.equals(aiIvType) && AiConfig.getInstance().isHuojiaEnabled()) {
				message = getString(R.string.ZKGJ020344);
			} else if (TYPE_GEXIANG.equals(aiIvType) && AiConfig.getInstance().isGexiangEnabled()) {
				message = getString(R.string.ZKGJ020345);
			} else {
				message = "2";
			}
		} else {
			message = "2";
		}
		ConfirmDialog dialog = new ConfirmDialog(mContext, "", message, dialogType, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.button1:
					case R.id.button3:
						retakeView.performClick();
						break;
					case R.id.button2:
						usePhotoView.performClick();
						break;
					default:
						break;
				}
			}
		});
		dialog.setButtonText(getString(R.string.ZKGJ001106), R.id.button2);
		dialog.setButtonText(getString(R.string.ZKGJ003313), R.id.button1);
		dialog.setButtonText(getString(R.string.ZKGJ003313), R.id.button3);
		dialog.show();
	}

	/**
	 * 记录预览翻拍检测的结果
	 * @param fileName
	 */
	private void recordFakeResult(String fileName) {
		// Copies the analyzer's current flag when the photo is saved, so frames checked after this
		// point cannot change the verdict for this photo.
		previewFakeDetected = fakeDetected;
		AppLogger.logTf("被动翻拍检测结果为" + fakeDetected);
		System.out.println("=============previewCheckFake=" + fakeDetected);
	}

	/**
	 * 场景识别，返回照片是否符合场景
	 * @return
	 */
	private boolean checkScene() {
		// Runs only for AI types whose scene check is enabled, on the 640-wide copy cropped to the
		// detector's input size; an empty result, a null result or an exception passes the photo.
		boolean sceneOk = true;
		if ((TYPE_BINGXIANG.equals(aiIvType) && AiConfig.getInstance().isBingxiangEnabled())
				|| (TYPE_HUOJIA.equals(aiIvType) && AiConfig.getInstance().isHuojiaEnabled())
				|| (TYPE_GEXIANG.equals(aiIvType) && AiConfig.getInstance().isGexiangEnabled())) {
			try {
				Bitmap bm = AppHelper.cropToSquare(previewBitmap, null, AiDetector.getInstance(mContext).getInputSize());
				List<RecognizeResult.Label> result = AiDetector.getInstance(mContext).classifyScene(bm);
				if (result != null && result.size() > 0) {
					if (TYPE_BINGXIANG.equals(aiIvType) && AiConfig.getInstance().isBingxiangEnabled()) {
						boolean sceneMatched = false;
						double mu = 0;
						for (RecognizeResult.Label item : result) {
							// Membership is tested by wrapping the label in commas, so "1" matches
							// ",1," but "12" does not.
							if (",0,1,2,5,".contains("," + item.getLabel() + ",")) {
								mu += item.getConfidence();
							}
						}
						// The bingxiang rule passes when the top label is in 0, 1, 2, 5 with
						// confidence at least 0.6, or when the top label is not 9 and the
						// confidences of the labels in that set sum to the configured threshold.
						// With top "3" at 0.4, "1" at 0.3 and "2" at 0.2 the sum is 0.5, which
						// passes for a threshold of 0.5 or below.
						if ((",0,1,2,5,".contains("," + result.get(0).getLabel() + ",") && result.get(0).getConfidence() >= 0.6)
								|| (!"9".equals(result.get(0).getLabel()) && mu >= AiConfig.getInstance().getSceneThreshold())) {
							sceneMatched = true;
						}
						AppLogger.logTf("ai场景识别结果：" + sceneMatched);
						AppLogger.logTf("ai场景识别结果详情:" + result);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								double mu = 0;
								for (RecognizeResult.Label item : result) {
									if (",0,1,2,5,".contains("," + item.getLabel() + ",")) {
										mu += item.getConfidence();
									}
								}
								boolean rb = (",0,1,2,5,".contains("," + result.get(0).getLabel() + ",") && result.get(0).getConfidence() >= 0.6)
										|| (!"9".equals(result.get(0).getLabel()) && mu >= AiConfig.getInstance().getSceneThreshold());
								new ConfirmDialog(mContext, "", "结果 " + rb + mu + "\n\n" + String.valueOf(result), ConfirmDialog.TYPE_SINGLE, null);
							}
						});
						sceneOk = sceneMatched;
					} else {
						// huojia passes only when the top label is "4", and gexiang only when it
						// is "10".
						if (TYPE_HUOJIA.equals(aiIvType) && AiConfig.getInstance().isHuojiaEnabled()) {
							return "4".equals(result.get(0).getLabel());
						}
						if (TYPE_GEXIANG.equals(aiIvType) && AiConfig.getInstance().isGexiangEnabled()) {
							return "10".equals(result.get(0).getLabel());
						}
					}
				} else {
					AppLogger.logTf("ai场景识别失败");
				}
				return sceneOk;
			} catch (Exception e) {
				e.printStackTrace();
				AppLogger.logTf("ai场景识别e=" + e.toString());
				return true;
			}
		}
		return true;
	}

	/**
	 * 预览帧翻拍检测
	 */
	private void detectFake(byte[] data, BitmapFactory.Options options, Matrix mtx) throws Exception {
		// The raw JPEG and the square classifier input are written to DETECT_DIR as o.jpg and
		// tf.jpg on every check. A hit is a top label "258" above the configured threshold or
		// "259" above AiDetector.FAKE_THRESHOLD; it saves a copy into tempDir, sets fakeDetected
		// and counts toward the limit of 4.
		System.out.println("==================start=");
		AppLogger.logTf("开始翻拍检测_" + previewCount);
		String detectDir = AppPaths.DETECT_DIR;
		CacheUtil.writeBytes(detectDir + "/o.jpg", data);

		Bitmap bitm = AppHelper.decodeSquareBytes(data, mtx, AiDetector.getInstance(mContext).getInputSize(), options.inSampleSize);
		AppHelper.saveBitmap(bitm, 100, detectDir + "/tf.jpg");
		System.out.println("==================end=");

		List<RecognizeResult.Label> res = AiDetector.getInstance(mContext).classifyFake(bitm);
		System.out.println("==================分类=" + res);
		AppLogger.logTf("翻拍检测结果_" + previewCount + "_" + res);
		if (res != null && res.size() > 0
				&& (("258".equals(res.get(0).getLabel()) && res.get(0).getConfidence() > AiConfig.getInstance().getFakeThreshold())
				|| ("259".equals(res.get(0).getLabel()) && res.get(0).getConfidence() > AiDetector.FAKE_THRESHOLD))) {
			AppHelper.saveBitmap(AppHelper.decodeAspectBytes(data, mtx, AiDetector.getInstance(mContext).getInputSize(), options.inSampleSize), 100,
					tempDir + AiConfig.getInstance().buildFileName(cameraFacing, AiDetector.NAME_SEPARATOR) + ".jpg");
			fakeDetected = true;
			fakeCount++;
			AppLogger.logTf("照片检测为翻拍_" + previewCount);
		}
	}

	/**
	 * The provider is fetched asynchronously and bindCamera runs on the main executor; both the
	 * permission path and the camera switch come through here.
	 */
	private void startCamera() {
		ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
		cameraProviderFuture.addListener(() -> bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(this));
	}

	/**
	 * Before the pre-capture, with recapture detection active, the capture use case is built with
	 * the flash off so the silent pre-capture does not fire it; later rebinds use the user's flash
	 * mode.
	 */
	private void bindCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
		try {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int previewRatio = AppHelper.getAspectIndex(metrics.widthPixels, metrics.heightPixels);
			int rotation = previewView.getDisplay().getRotation();

			ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
			preview = new Preview.Builder().setTargetAspectRatio(previewRatio).setTargetRotation(rotation).build();

			// 预拍未完成前拍照关闭闪光灯
			if (tfParam.detectEnabled && AiConfig.getInstance().isFakeDetectEnabled() && Build.VERSION.SDK_INT > 22 && fullCaptureMode) {
				imageCapture = new ImageCapture.Builder().setCaptureMode(0).setTargetAspectRatio(previewRatio).setTargetRotation(rotation).setFlashMode(ImageCapture.FLASH_MODE_OFF).build();
			} else {
				imageCapture = new ImageCapture.Builder().setCaptureMode(0).setTargetAspectRatio(previewRatio).setTargetRotation(rotation).setFlashMode(flashMode).build();
			}
			imageAnalysis = new ImageAnalysis.Builder().setTargetRotation(rotation).setBackpressureStrategy(0).setOutputImageFormat(1).build();
			// Runs on its own single-thread executor. A frame is checked only on the back camera,
			// with no check running, fewer than 4 hits and 1000 checks, at least 500 ms after the
			// last check, with detection enabled and API above 22.
			imageAnalysis.setAnalyzer(Executors.newSingleThreadExecutor(), new ImageAnalysis.Analyzer() {
				@Override
				public void analyze(ImageProxy image) {
					if (ImageFormat.YUV_420_888 != image.getFormat()) {
						image.close();
						return;
					}
					try {
						if (previewStartTime == 0L) {
							previewStartTime = System.currentTimeMillis();
							AppLogger.logTf("相机预览初始化成功");
						}
						if (cameraFacing == CameraSelector.LENS_FACING_BACK && !previewBusy && fakeCount < 4 && previewCount < 1000
								&& (System.currentTimeMillis() - lastPreviewTime) > 500 && tfParam.detectEnabled && AiConfig.getInstance().isFakeDetectEnabled() && Build.VERSION.SDK_INT > 22) {
							// 预览帧被动翻拍检测
							if (!paused && (!backPending || !finishPending)) {
								// The first checked frame posts code 123456, the one
								// onHandlerMessage answers with a pre-capture; retakeNeeded and
								// firstCaptureData keep it from being posted again.
								if (!retakeNeeded && firstCaptureData == null) {
									retakeNeeded = true;
									mHandler.sendEmptyMessage(123456);
								}
								// previewBusy is held for the whole check so that back and finish
								// requests are deferred.
								previewBusy = true;
								// 获取预览数据，转为NV21
								ImageProxy.PlaneProxy[] planes = image.getPlanes();
								ByteBuffer bufferY = planes[0].getBuffer();
								ByteBuffer bufferU = planes[1].getBuffer();
								ByteBuffer bufferV = planes[2].getBuffer();
								int lengthY = bufferY.remaining();
								int lengthU = bufferU.remaining();
								int lengthV = bufferV.remaining();
								byte[] bytes = new byte[lengthY + lengthU + lengthV];
								bufferY.get(bytes, 0, lengthY);
								bufferV.get(bytes, lengthY, lengthV);
								bufferU.get(bytes, lengthY + lengthV, lengthU);
								YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
								ByteArrayOutputStream ops = new ByteArrayOutputStream();
								yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, ops);
								byte[] data = ops.toByteArray();
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inPreferredConfig = Bitmap.Config.RGB_565;
								Matrix mtx = new Matrix();
								mtx.reset();
								mtx.postRotate(90);
								try {
									detectFake(data, options, mtx);
									System.out.println("==================" + fakeDetected);
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
									System.out.println("==================" + e1);
									// On OutOfMemoryError the check is retried with inSampleSize 2
									// and then 4; a third failure only leaves a log entry.
									options.inSampleSize = 2;
									try {
										detectFake(data, options, mtx);
										System.out.println("==================" + fakeDetected);
									} catch (OutOfMemoryError e2) {
										e2.printStackTrace();
										System.out.println("==================" + e2);
										options.inSampleSize = 4;
										try {
											detectFake(data, options, mtx);
											System.out.println("==================" + fakeDetected);
										} catch (OutOfMemoryError e3) {
											e3.printStackTrace();
											System.out.println("==================" + e3);
										} catch (Exception e4) {
											e1.printStackTrace();
											System.out.println("==================" + e4);
										}
									} catch (Exception e3) {
										e3.printStackTrace();
										System.out.println("==================" + e3);
										AppLogger.logTf("预览检测ee=" + e3.toString());
									}
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("==================" + e);
									AppLogger.logTf("预览检测e=" + e.toString());
								}
								System.out.println("==================" + previewCount);
								previewCount++;
								lastPreviewTime = System.currentTimeMillis();
								previewBusy = false;
							}
						}
						image.close();
					} catch (Exception e) {
						e.printStackTrace();
						previewBusy = false;
					}

					// After every frame, checked or not, a deferred back press or finish is
					// replayed on the UI thread; finishPending is cleared first so the result is
					// sent once.
					if (backPending) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onBackPressed();
							}
						});
					} else if (finishPending) {
						finishPending = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finishWithResult(pendingResult);
							}
						});
					}
				}
			});

			CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(cameraFacing).build();
			// Unbinding first lets a camera switch replace the old use cases instead of adding to
			// them.
			cameraProvider.unbindAll();
			camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis);
			preview.setSurfaceProvider(previewView.getSurfaceProvider());

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ee", e.getMessage());
		}
	}

	/** 根据屏幕方向、jpeg角度及摄像头生成旋转矩阵 */
	private Matrix buildRotationMatrix() {
		// Back camera: quadrant plus EXIF angle, so 90 + 90 gives 180. Front camera: EXIF angle
		// minus quadrant, then a horizontal mirror; quadrant 90 with EXIF 270 gives 180, then
		// mirrored.
		Matrix matrix = new Matrix();
		matrix.reset();
		if (cameraFacing == CameraSelector.LENS_FACING_FRONT) {
			matrix.postRotate(-appliedOrientation + rotationDegrees);
			matrix.postScale(-1.0F, 1.0F);
		} else {
			matrix.postRotate(appliedOrientation + rotationDegrees);
		}
		return matrix;
	}

	/**
	 * 保存照片，返回当前拍摄的图片路径
	 * @return
	 */
	private String savePhoto() {
		// Returns the saved path, or null when storage is not mounted, saving fails or an
		// exception occurs; a failed save also shows a toast.
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 如果sd卡存在
				StringBuilder photoName = new StringBuilder();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
				photoName.append(saveDir);
				// The suffix is "_2", a lens digit (1 back, 2 front), a three-digit sequence,
				// three digits of seconds since sessionStartTime clamped to 0..999, and an angle
				// code. Back camera, sequence 5, 12 s and pitch 30 give 90 - 30 = 60, so
				// "_21005012260"; pitch -20 gives -20 + 90 = 70 and code "170"; without an
				// accelerometer the code is "000".
				StringBuffer photoPrefix = new StringBuffer("_2");
				if (cameraFacing == CameraSelector.LENS_FACING_FRONT)
					photoPrefix.append("2");
				else
					photoPrefix.append("1");
				photoPrefix.append(String.format("%03d", ++photoSeq)); // 三位
				long delta = (captureTime - sessionStartTime) / 1000;
				if (delta > 999)
					delta = 999; // 三位
				if (delta < 0)
					delta = 0;
				photoPrefix.append(String.format("%03d", delta));
				if (!sensorRegistered) {
					// 无角度检测
					photoPrefix.append("000");
				} else if (captureAngle < 0) {
					captureAngle += 90;
					photoPrefix.append(String.format("%d%02d", 1, captureAngle));
				} else {
					captureAngle = 90 - captureAngle;
					photoPrefix.append(String.format("%d%02d", 2, captureAngle));
				}
				String fileName = fmt.format(Calendar.getInstance().getTime()) + "_CAMERA" + photoPrefix.toString();
				photoName.append(fileName);
				// photoFolder is the photo path without "_CAMERA" and ".jpg", for example
				// saveDir/<time>_21005012260/; the two threads started below read these fields.
				thumbPath = saveDir + "thumb/" + fileName + "_thumb.jpg";
				photoFolder = photoName.toString().replace("_CAMERA", "") + "/";
				photoName.append(".jpg");
				String photoOrginName = AppHelper.buildFileName(fileName, ".jpg");
				String photoPath = photoName.toString();
				// 生成缩略图
				new Thread() {
					@Override
					public void run() {
						super.run();
						Bitmap resBitmap = AppHelper.compressForUpload(photoBitmap);
						String ph = thumbPath;
						long thumbStart = new Date().getTime();
						if (resBitmap != null) {
							AppHelper.saveBitmap(resBitmap, 100, ph);
						}
						Log.e("CommonUtil", "缓存文件保存时间" + (new Date().getTime() - thumbStart));
					}
				}.start();
				long saveStart = new Date().getTime();
				boolean saveSuccess;
				// A price-tag OCR photo is also kept whole as ocrImagePath; the returned file is
				// the crop under ocrCropArea written to ocr.jpg, so each OCR shot overwrites it.
				if (ocrMode) {
					if (priceTag) {
						ocrImagePath = photoPath; // 原图存储
						AppHelper.saveBitmap(photoBitmap, 85, photoPath);
					}
					photoPath = saveDir + "ocr.jpg";
					saveSuccess = AppHelper.saveViewCapture(photoBitmap, previewView.getWidth(), previewView.getHeight(), ocrCropArea, photoPath);
				} else if (aiIv) {
					saveSuccess = AppHelper.compress(photoBitmap, 100, 90, 300, photoPath);
				} else {
					saveSuccess = AppHelper.saveBitmap(photoBitmap, 85, photoPath);
				}

				// Creates the photo folder, an empty marker file named location_ plus the fix
				// address, then moves the recapture evidence from tempDir into the folder and
				// empties tempDir.
				new Thread() {
					@Override
					public void run() {
						super.run();
						// 创建图片所属文件夹
						File file = new File(photoFolder);
						if (!file.exists()) {
							file.mkdirs();
						}
						// 创建定位信息
						try {
							new File(photoFolder + "location_" + (location != null ? location.getAddress() : "")).createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
							AppLogger.logError("创建定位临时文件ex=" + e.toString());
						}
						// 翻拍照片移入图片文件夹
						CacheUtil.copyDir(tempDir, photoFolder, mContext);
						// 清空临时翻拍目录
						CacheUtil.clearDir(new File(tempDir));
					}
				}.start();

				File fp = new File(photoPath);
				// 保存成功但文件大小为0时删除
				if (saveSuccess) {
					boolean emptyFile;
					try {
						emptyFile = fp.exists() && fp.length() == 0;
					} catch (Exception e) {
						emptyFile = false;
					}
					if (emptyFile) {
						try {
							AppLogger.logError("compress压缩大小为0，删除" + photoPath + "&&deleteResult:" + fp.delete());
						} catch (Exception e) {
						}
						saveSuccess = false;
					}
				}
				Log.e("CommonUtil", "文件保存时间" + (new Date().getTime() - saveStart));
				if (saveSuccess) {
					// The next photo's seconds count from this save; EXIF GPS is written only when
					// writeLatlon is "1" and a fix exists, and the file record only when
					// writePicInfo is "1".
					sessionStartTime = System.currentTimeMillis();
					if ("1".equals(writeLatlon)) {
						if (location != null) {
							AppHelper.writeExifGps(photoPath, location.getLatitude(), location.getLongitude());
						}
					}
					if ("1".equals(writePicInfo)) {
						AppHelper.saveFileRecord(this, fp, distanceValue);
					}
					if (!ocrMode) {
						// 插入照片信息到DB
						savePhotoRecord(fileName, photoOrginName, photoPath);
					}
					// Names and paths are appended together so their indexes stay paired for
					// retake and for the result.
					savedNames.add(photoOrginName);
					savedPaths.add(photoPath);
					return photoPath;
				}
				showToast(getString(R.string.ZKGJ002516));
			}
		} catch (Exception ex) {
			AppLogger.logError("保存图片ex=" + ex.toString());
		}
		return null;
	}

	/**
	 * 增加照片记录
	 * @param photoName
	 *            照片名
	 * @param photoOrginName
	 *            原始图名
	 * @param photoPath
	 *            照片路径
	 */
	private void savePhotoRecord(String photoName, String photoOrginName, String photoPath) {
		// The photo name goes to writePhotoId, the original name to writeFilePath, the path to
		// writeTenantId and the current date as yyyyMMdd to writeFileName.
		UploadFileItem photo = new UploadFileItem();
		photo.writePhotoId(photoName);
		photo.writeFilePath(photoOrginName);
		photo.writeTenantId(photoPath);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		photo.writeFileName(format.format(new Date(System.currentTimeMillis())));
		UploadFileDao.savePhoto(photo);
	}

	/**
	 * Spreading adds (int) (factor * 2), so 1.05 adds 2; pinching subtracts (int) (factor * 3), so
	 * 0.95 subtracts 2 and factors below 1/3 subtract 0. The result is clamped to 0..100 and the
	 * seek bar listener applies the zoom.
	 */
	public class PinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// 获取两点间距离变化
			float scaleFactor = detector.getScaleFactor();
			int progress = zoomSeekBar.getProgress();
			// 双指变距
			if (scaleFactor > 1f) {
				progress = progress + (int) (scaleFactor * 2);
			} else {
				progress = progress - (int) (scaleFactor * 3);
			}
			progress = (progress < 0) ? 0 : progress;
			progress = (progress > 100) ? 100 : progress;
			zoomSeekBar.setProgress(progress);
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		}

	}

	public class TapFocusListener implements GestureDetector.OnGestureListener {

		/**
		 * Runs on the main executor once the focus future completes and updates the focus ring for
		 * success or failure; any exception is only logged.
		 */
		private void onFocusResult(ListenableFuture<FocusMeteringResult> future) {
			try {
				FocusMeteringResult result = future.get();
				if (result.isFocusSuccessful()) {
					focusImageView.onFocusSuccess();
				} else {
					focusImageView.onFocusFailed();
					AppLogger.logError("camerax focus fail");
				}
			} catch (Exception err) {
				AppLogger.logError("camerax focus fail:" + err.getMessage());
			}
		}

		// 点击对焦
		@Override
		public boolean onSingleTapUp(MotionEvent evt) {
			// The tap position is turned into an autofocus-only metering point on the preview
			// surface, canceled after 3 s; the ring is drawn at the tap before the result arrives.
			SurfaceOrientedMeteringPointFactory factory = new SurfaceOrientedMeteringPointFactory(previewView.getWidth(), previewView.getHeight());
			MeteringPoint point = factory.createPoint(evt.getX(), evt.getY());
			FocusMeteringAction action = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3L, TimeUnit.SECONDS).build();
			CameraControl cameraControl = camera.getCameraControl();
			focusImageView.startFocus(new Point((int) evt.getX(), (int) evt.getY()));
			ListenableFuture<FocusMeteringResult> future = cameraControl.startFocusAndMetering(action);

			future.addListener(() -> onFocusResult(future), ContextCompat.getMainExecutor(mContext));
			return false;
		}

		@Override
		public boolean onDown(MotionEvent motionEvent) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent motionEvent) {
		}

		@Override
		public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
		}

		@Override
		public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
			return false;
		}
	}

	/**
	 * Returning from the preview screen turns orientation tracking back on, since it was disabled
	 * before that screen opened.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从预览页返回后恢复方向监听
		if (orientationListener != null)
			orientationListener.enable();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
