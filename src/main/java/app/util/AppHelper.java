/*
 * Static helper that keeps the app's shared state and groups many unrelated utilities. Login and
 * server settings go through KeyValueStore under fixed keys, while cookies, extra request
 * parameters, screen metrics and device identifiers are kept in static fields, most of them filled
 * on first read. Other methods decode, scale, compress and watermark bitmaps, open or install
 * files through intents, report network type and compare versions. Session methods are meant to
 * work together: setters store the token and tenant, syncCookies pushes the token into the WebView
 * cookie store, and clearLoginInfo or exitApp reset the session and move the UI through
 * ActivityStack.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.config.AppPaths;
import app.base.ActivityStack;
import app.cache.CacheCleaner;
import app.keyvalue.KeyValueStore;
import app.login.request.LogoutRequest;
import app.media.ImageItem;
import app.model.MsimInfo;
import app.model.ShopDecoration;
import app.model.SimInfo;
import app.request.MessageTask;
import app.request.RetryRequestExecutor;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.main.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppHelper {
	/**
	 * Semicolon-separated name=value pairs, held in memory only. syncCookies reads it, and it
	 * starts as an empty string so splitToList adds nothing before setCookies is called.
	 */
	private static String cookies = "";
	/**
	 * Built by getFilesPath on first use and reused after that, so a later change of project name
	 * takes effect only after a restart.
	 */
	private static String filesPath;
	/**
	 * Keys for entries in KeyValueStore. Changing any of these strings leaves the values stored
	 * under the old key unreachable.
	 */
	private static final String KEY_UID = "dhcloud_uid";
	private static final String KEY_TOKEN = "dhcloud_token";
	private static final String KEY_RETOKEN = "dhcloud_retoken";
	private static final String KEY_RETOKEN_EXPIRETIME = "dhcloud_retoken_expiretime";
	private static final String KEY_TOKEN_EXPIRETIME = "dhcloud_token_expiretime";
	private static final String KEY_TENANTID = "dhcloud_tenantid";
	private static final String KEY_TENANTUID = "dhcloud_tenantuid";
	private static final String KEY_USERNAME = "dhcloud_user_name";
	private static final String KEY_PWD = "dhcloud_pwd";
	private static final String KEY_MOBILE = "dhcloud_mobile";
	private static final String KEY_TOKEN_VALIDTIME = "dhcloud_token_validtime";
	public static final String KEY_SERVER_URL = "dhcloud_server_url";
	public static final String KEY_CLIENT_URL = "dhcloud_client_url";
	private static final String KEY_IMAGEURL = "dhcloud_imageurl";
	private static final String KEY_UPLOADURL = "dhcloud_uploadurl";
	private static final String KEY_HINT_URL = "dhcloud_hint_url";
	private static final String KEY_HINT_VERSION = "dhcloud_hint_version";
	public static final String KEY_PNSURL = "dhcloud_pnsurl";
	private static final String KEY_OCRAPIKEY = "dhcloud_ocrapikey";
	private static final String KEY_OCRSECRETKEY = "dhcloud_ocrsecretkey";
	public static final String KEY_MENU_HASHCODE = "dhcloud_menu_hashcode";
	public static final String KEY_MENU_NEED_REFRESH = "dhcloud_menu_need_refresh";
	private static final String KEY_UPGRADE_MSG = "dhcloud_upgrade_msg";
	private static final String KEY_SHOPDECORATION = "dhcloud_shopdecoration";
	private static final String KEY_CLIENT_VERSION = "dhcloud_client_version";
	private static final String KEY_IS_FORCE_UPGRADE = "dhcloud_is_force_upgrade";
	private static final String KEY_LAST_SESSION_CHECK = "dhcloud_last_session_check";
	private static final String KEY_COUPON_DATE = "dhcloud_coupon_date";
	/**
	 * Optional request parameters. buildJsonParams adds a pair only when its key is non-empty, and
	 * a null value is then stored as a missing entry.
	 */
	private static String extraKey, extraValue;
	private static String extraKey2, extraValue2;
	/**
	 * Must hold a JSON object when non-empty, because buildJsonParams parses it with new
	 * JSONObject.
	 */
	private static String dataJson;
	/**
	 * Refreshed from the display metrics on every initScreenMetrics call.
	 */
	public static float density;
	/**
	 * Both are zero until initScreenMetrics runs, and the getters use zero to trigger that first
	 * call.
	 */
	private static int screenHeight, screenWidth;
	public static ConfirmDialog unauthorizedDialog;
	private static int versionCode;
	private static String appVersion;
	/**
	 * Cache of decorations whose check_status is "1", keyed by id and kept in the order of the
	 * JSON array. Being empty is what tells getShopDecorations to parse the stored JSON again.
	 */
	private static LinkedHashMap<String, ShopDecoration> shopDecorations = new LinkedHashMap<>();
	/**
	 * Written once, the first time initScreenMetrics runs while any of the three is still zero.
	 * After that they keep their first values even if the display changes.
	 */
	public static double scaleBase;
	public static double scaleX;
	public static double scaleY;
	private static String region;
	/**
	 * Identifiers cached in memory for the life of the process. "0" and empty count as not yet
	 * obtained.
	 */
	private static String imsi;
	private static String imei;
	/**
	 * Placeholder identifiers used when no real value can be obtained. The emulator variants are
	 * chosen when the device model contains "sdk".
	 */
	private static String defaultImsi = "X0000000000100X";
	private static String emulatorImsi = "100000000000004";
	private static String defaultImei = "X0000000000200X";
	private static String emulatorImei = "s00000000000004";
	/**
	 * Empty means not computed yet. getDeviceModel fills it on first call.
	 */
	private static String deviceModel = "";
	private static String externalFilesDir;
	private static String externalStorageDir;
	/**
	 * A model string is accepted only when every character is a letter, a digit, space or one of _
	 * . ( ) - + *.
	 */
	private static Pattern modelPattern = Pattern.compile("[0-9a-zA-Z_.()\\-+* ]+");
	public static String getCookies(){
		return cookies;
	}
	public static void setCookies(String values){
		cookies = values;
	}
	public static String getExtraKey(){
		return extraKey;
	}
	public static void setExtraKey(String value){
		extraKey = value;
	}
	public static String getExtraValue(){
		return extraValue;
	}
	public static void setExtraValue(String value){
		extraValue = value;
	}
	public static String getExtraKey2(){
		return extraKey2;
	}
	public static void setExtraKey2(String value){
		extraKey2 = value;
	}
	public static String getExtraValue2(){
		return extraValue2;
	}
	public static void setExtraValue2(String value){
		extraValue2 = value;
	}
	/**
	 * The accessors from here on read and write KeyValueStore on every call with no in-memory
	 * copy. Number getters default to 0, string getters to "" and boolean getters to false.
	 */
	public static void setTokenValidTime(long value){
		KeyValueStore.writeLong(KEY_TOKEN_VALIDTIME, value);
	}
	public static long getTokenValidTime(){
		return KeyValueStore.readLong(KEY_TOKEN_VALIDTIME, 0);
	}
	public static void setUid(long value){
		KeyValueStore.writeLong(KEY_UID, value);
	}
	public static long getUid(){
		return KeyValueStore.readLong(KEY_UID, 0);
	}
	public static void setRetokenExpireTime(long value){
		KeyValueStore.writeLong(KEY_RETOKEN_EXPIRETIME, value);
	}
	public static void setUpgradeMsg(String value){
		KeyValueStore.writeString(KEY_UPGRADE_MSG, value);
	}
	public static String getUpgradeMsg(){
		return KeyValueStore.readString(KEY_UPGRADE_MSG, "");
	}
	public static void setToken(String value){
		KeyValueStore.writeString(KEY_TOKEN, value);
	}
	public static String getToken(){
		return KeyValueStore.readString(KEY_TOKEN, "");
	}
	public static void setRetoken(String value){
		KeyValueStore.writeString(KEY_RETOKEN, value);
	}
	public static String getRetoken(){
		return KeyValueStore.readString(KEY_RETOKEN, "");
	}
	public static long getRetokenExpireTime(){
		return KeyValueStore.readLong(KEY_RETOKEN_EXPIRETIME, 0);
	}
	public static void setTokenExpireTime(long value){
		KeyValueStore.writeLong(KEY_TOKEN_EXPIRETIME, value);
	}
	public static long getTokenExpireTime(){
		return KeyValueStore.readLong(KEY_TOKEN_EXPIRETIME, 0);
	}
	public static void setTenantId(String value){
		KeyValueStore.writeString(KEY_TENANTID, value);
	}
	public static String getTenantId(){
		return KeyValueStore.readString(KEY_TENANTID, "");
	}
	public static void setTenantUid(String value){
		KeyValueStore.writeString(KEY_TENANTUID, value);
	}
	public static String getTenantUid(){
		return KeyValueStore.readString(KEY_TENANTUID, "");
	}
	public static void setUserName(String value){
		KeyValueStore.writeString(KEY_USERNAME, value);
	}
	public static void setPwd(String value){
		KeyValueStore.writeString(KEY_PWD, value);
	}
	public static String getPwd(){
		return KeyValueStore.readString(KEY_PWD, "");
	}
	public static void setMobile(String value){
		KeyValueStore.writeString(KEY_MOBILE, value);
	}
	public static String getMobile(){
		return KeyValueStore.readString(KEY_MOBILE, "");
	}
	/**
	 * Moves the stored server to the next of four hosts in a cycle: 1 to 2, 2 to 3, 3 to 4 and 4
	 * back to 1.
	 */
	public static void switchServerUrl(){
		String requestUrl = getServerUrl();
		// The first matching substring wins, so the order of these tests decides the result. A URL
		// that contains none of the four markers is left unchanged.
		if(requestUrl.contains("app1"))
			setServerUrl("https://app2.service.example:443");
		else if(requestUrl.contains("app2"))
			setServerUrl("https://app3.service.example:443");
		else if(requestUrl.contains("app3"))
			setServerUrl("https://app4.service.example:443");
		else if(requestUrl.contains("app4"))
			setServerUrl("https://app1.service.example:443");
	}
	// 清除登录信息
	public static void clearLoginInfo(){
		// Resets the token, refresh token, uid, tenant ids and all expiry times to empty or zero.
		// It also clears the coupon date and deletes the data directory. The password, mobile
		// number and server URLs are left in place.
		setToken("");
		AppLogger.logToken("token clear...");
		setRetoken("");
		setUid(0);
		setUserName("");
		setTokenValidTime(0);
		setTokenExpireTime(0);
		setRetokenExpireTime(0);
		setTenantId("");
		setTenantUid("");
		KeyValueStore.writeString(KEY_COUPON_DATE, "");
		// The directory is deleted only if it exists, so calling this twice in a row does no harm
		// to the file system.
		File dir = new File(AppPaths.dataDir);
		if (dir.exists())
			CacheUtil.deleteRecursively(dir);
	}
	public static void setServerUrl(String value){
		KeyValueStore.writeString(KEY_SERVER_URL, value);
	}
	public static String getServerUrl(){
		// The string resource is only the fallback used when nothing has been stored. Once
		// setServerUrl or switchServerUrl has written a value, the resource is no longer read.
		return KeyValueStore.readString(KEY_SERVER_URL, BaseApplication.getContext().getString(R.string.requesturl));
	}
	public static void setClientUrl(String value){
		KeyValueStore.writeString(KEY_CLIENT_URL, value);
	}
	public static String getClientUrl(){
		return KeyValueStore.readString(KEY_CLIENT_URL, "");
	}
	public static void setImageUrl(String value){
		KeyValueStore.writeString(KEY_IMAGEURL, value);
	}
	public static String getImageUrl(){
		return KeyValueStore.readString(KEY_IMAGEURL, "");
	}
	public static void setUploadUrl(String value){
		KeyValueStore.writeString(KEY_UPLOADURL, value);
	}
	public static String getUploadUrl(){
		return KeyValueStore.readString(KEY_UPLOADURL, "");
	}
	public static void setPnsUrl(String value){
		KeyValueStore.writeString(KEY_PNSURL, value);
	}
	public static String getPnsUrl(){
		return KeyValueStore.readString(KEY_PNSURL, "");
	}
	public static void setHintUrl(String value){
		KeyValueStore.writeString(KEY_HINT_URL, value);
	}
	public static String getHintUrl(){
		return KeyValueStore.readString(KEY_HINT_URL, "");
	}
	public static void setHintVersion(String value){
		KeyValueStore.writeString(KEY_HINT_VERSION, value);
	}
	public static String getHintVersion(){
		return KeyValueStore.readString(KEY_HINT_VERSION, "");
	}
	public static void setMenuHashcode(String value){
		KeyValueStore.writeString(KEY_MENU_HASHCODE, value);
	}
	public static String getMenuHashcode(){
		return KeyValueStore.readString(KEY_MENU_HASHCODE, "");
	}
	public static void setMenuNeedRefresh(boolean value){
		KeyValueStore.writeBoolean(KEY_MENU_NEED_REFRESH, value);
	}
	public static boolean isMenuNeedRefresh(){
		return KeyValueStore.readBoolean(KEY_MENU_NEED_REFRESH, false);
	}
	public static void setOcrApiKey(String value){
		KeyValueStore.writeString(KEY_OCRAPIKEY, value);
	}
	public static String getOcrApiKey(){
		return KeyValueStore.readString(KEY_OCRAPIKEY, "");
	}
	public static void setOcrSecretKey(String value){
		KeyValueStore.writeString(KEY_OCRSECRETKEY, value);
	}
	public static String getOcrSecretKey(){
		return KeyValueStore.readString(KEY_OCRSECRETKEY, "");
	}
	public static void setClientVersion(String value){
		KeyValueStore.writeString(KEY_CLIENT_VERSION, value);
	}
	public static String getClientVersion(){
		return KeyValueStore.readString(KEY_CLIENT_VERSION, "");
	}
	public static void setForceUpgrade(boolean value){
		KeyValueStore.writeBoolean(KEY_IS_FORCE_UPGRADE, value);
	}
	public static boolean isForceUpgrade(){
		return KeyValueStore.readBoolean(KEY_IS_FORCE_UPGRADE, false);
	}
	public static void setLastSessionCheck(long value){
		KeyValueStore.writeLong(KEY_LAST_SESSION_CHECK, value);
	}
	public static long getLastSessionCheck(){
		return KeyValueStore.readLong(KEY_LAST_SESSION_CHECK, 0);
	}
	public static String getFilesPath() {
		if (TextUtils.isEmpty(filesPath))
		{
			// The path is the internal files dir plus the project name and a trailing slash, for
			// example <filesDir>/<project>/. The directory is created the first time the path is
			// built.
			filesPath = BaseApplication.getContext().getFilesDir().getAbsolutePath() + System.getProperty("file.separator") + AppHelper.getProjectName() +"/";
			File dir = new File(filesPath);
			if (!dir.exists())
				dir.mkdirs();
		}
		return filesPath;
	}
	// 从assets读取资源作为网页响应
	public static WebResourceResponse loadAssetResponse(Context context, String assetPath) throws IOException {
		// The stream opened here is handed to the response and is not closed in this method.
		InputStream stream = context.getApplicationContext().getResources().getAssets().open(assetPath);
		// The MIME type is chosen by substring, not by extension. Any path containing ".css" is
		// served as CSS, any path containing ".ttf" as binary, and everything else as JavaScript.
		String mimeType = assetPath.contains(".css") ? "text/css"
				: assetPath.contains(".ttf") ? "application/octet-stream" : "text/javascript";
		return new WebResourceResponse(mimeType, "UTF-8", stream);
	}
	public static boolean openFile(Context context, String strPath){
		// Returns false when the file is missing or when building the URI or starting the activity
		// throws. In both cases no viewer is opened.
		File file = new File(strPath);
		if(!file.exists())return false;
		try{
			Intent openIntent = new Intent(Intent.ACTION_VIEW);
			String mime_type = getMimeType(file);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				openIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				openIntent.setDataAndType(FileProvider.getUriForFile(context, getAppPackageName() + context.getString(R.string.rc_authorities_fileprovider), file), mime_type);
			}else{
				openIntent.setDataAndType(Uri.fromFile(file), mime_type);
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(openIntent);
			return true;
		}catch(Exception e){return false;}
	}
	/**
	 * Reads FLAG_DEBUGGABLE from the app's own ApplicationInfo and returns false if reading it
	 * throws.
	 */
	public static boolean isDebuggable(Context ctx){
		boolean debuggable=false;
		try{
			ApplicationInfo info = ctx.getApplicationInfo();
			debuggable=(0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		}catch(Exception e){
		}
		return debuggable;
	}
	/**
	 * Screen size and density are refreshed on every call, but the scale factors are set only
	 * once.
	 */
	public static void initScreenMetrics(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		if (scaleBase == 0 || scaleX == 0 || scaleY == 0)
		{
			// The base scale is the screen width measured in units of 240 pixels, so a
			// 1080-pixel-wide screen gives 4.5.
			scaleBase = (double)screenWidth / 240;
			scaleX = dm.density;
			scaleY = dm.density;
		}
		density = dm.density;
	}
	/**
	 * Only the low four bits of b are used, so 0x3C gives 'c' and 0xF3 gives '3'.
	 */
	public static char toHexChar(byte b){
		final char[] hexDigits = {
				'0','1','2','3','4','5','6','7',
				'8','9','a','b','c','d','e','f',
		};
		return hexDigits[b & 0xf];
	}
	public static String encodeBytes(byte[] data){
		return new String(Base64.getEncoder().encode(data));
	}
	/**
	 * Encodes the UTF-8 bytes of text as Base64. The platform default charset is used only if
	 * UTF-8 is reported as unsupported.
	 */
	public static String encodeString(String text){
		byte[] result;
		try {
			result = text.getBytes("UTF-8");
		} catch(UnsupportedEncodingException e) {
			result = text.getBytes();
		}
		return encodeBytes(result);
	}
	/**
	 * Works in three steps. First it re-encodes the image as JPEG until the data is 3 MB or less.
	 * Then it decodes that data with a sample size based on the longer side divided by 300.
	 * Finally it passes the result to compressUnder100k. Returns null if any step throws.
	 */
	public static Bitmap compressForUpload(Bitmap bitmap) {
		try {
			long start = new Date().getTime();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// Size is measured in whole KB, so the threshold is 3 MB. Each pass halves the quality
			// (50, 25, ...), and the loop ends at quality 0 whatever the size.
			int quality = 100;
			while (bos.toByteArray().length / 1024 > 3 * 1024 && quality > 0)
			{	//循环判断如果压缩后图片是否大于3M,大于继续压缩
				bos.reset();//重置baos即清空baos
				quality /= 2;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);//这里压缩50%，把压缩后的数据存放到baos中
				long end = new Date().getTime();
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(bos.toByteArray());

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels. The
			// sample size is computed from these values.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(isBm, null, options);
			options.inJustDecodeBounds = false;
			int w = options.outWidth;
			int h = options.outHeight;
			float hh = 300;
			float ww = 300;
			// Integer ratio of the longer side to 300, so 1200x900 gives 4, 640x480 gives 2 and
			// 900x900 gives 3.
			int be = 1;
			if (w >= h && w > ww) {
				be = (int) (w / ww);
			} else if (w < h && h > hh) {
				be = (int) (h / hh);
			}
			if (be <= 0) {
				be = 1;
			}
			// BitmapFactory rounds inSampleSize down to a power of two, so a ratio of 3 decodes at
			// half size and 4 at quarter size.
			options.inSampleSize = be;
			// The bounds pass has already read the first stream to its end, so a new stream over
			// the same bytes is needed for the real decode.
			isBm = new ByteArrayInputStream(bos.toByteArray());
			Bitmap bitmap2 = BitmapFactory.decodeStream(isBm, null, options);
			bitmap2 = compressUnder100k(bitmap2);
			return bitmap2;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lowers JPEG quality from 90 in steps of 10 until the encoded data is at most 100 KB or quality
	 * 0 has been tried, then decodes it again. The returned bitmap carries the JPEG loss, but its
	 * memory size is unrelated to the 100 KB.
	 */
	public static Bitmap compressUnder100k(Bitmap bitMap) {
		int options = 90;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The first encoding at quality 100 decides whether the loop runs. An image already at 100
		// KB or less is decoded again from its quality-100 JPEG without further loss.
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		while (bos.toByteArray().length / 1024 > 100 && options >= 0) {
			bos.reset();
			bitMap.compress(Bitmap.CompressFormat.JPEG, options, bos);
			options -= 10;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		return BitmapFactory.decodeStream(bis, null, null);
	}
	// 根据图片长宽,拍照长宽比率转换为合适值
	public static int getAspectIndex(int w, int h){
		// Returns 0 when the long-to-short side ratio is closer to 4:3 and 1 when it is closer to
		// 16:9. Ties go to 0. For example, 1920x1080 gives 1.78 and returns 1, while 1600x1200
		// gives 1.33 and returns 0. Orientation does not matter because max and min are used.
		double r = 4.0/3;
		double rx = (double)Math.max(w, h) / Math.min(w, h);
		double r1 = Math.abs(rx - r);
		double r2 = Math.abs(rx - 16.0/9);
		return r1 <= r2 ? 0 : 1;
	}

	public static Bitmap.CompressFormat getCompressFormat(String strPath){
		Bitmap.CompressFormat compressFormat = null;
		String strV = strPath.toLowerCase();
		// The match is case-insensitive on the end of the path. "jpeg" is tested without a dot, so
		// a name such as "photojpeg" also maps to JPEG. Any other ending returns null.
		if (strV.endsWith(".jpg") || strV.endsWith("jpeg"))
			compressFormat = Bitmap.CompressFormat.JPEG;
		else if (strV.endsWith(".png"))
			compressFormat = Bitmap.CompressFormat.PNG;
		else if (strV.endsWith(".webp"))
			compressFormat = Bitmap.CompressFormat.WEBP;
		return compressFormat;
	}
	/**
	 * Decodes data at the given sample size and stretches the whole image onto a pwidth square
	 * without cropping, so non-square images are distorted. Then it applies matrix, for example a
	 * rotation, to the square.
	 */
	public static Bitmap decodeSquareBytes(byte[] data, Matrix matrix, int pwidth, int sampleSize) throws OutOfMemoryError, Exception{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		opt.inJustDecodeBounds = true;
		//		编为位图
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		//		缩放
		float scalex = pwidth;
		// The intermediate square is drawn onto an ARGB_8888 canvas. The final bitmap is a new one
		// produced by createBitmap with matrix and filtering.
		Bitmap bitmap2 = Bitmap.createBitmap(pwidth, pwidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		RectF dst = new RectF(0, 0, scalex, scalex);
		canvas.drawBitmap(bm, null, dst, null);
		bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, pwidth, pwidth, matrix, true);
		return bitmap2;
	}
	/**
	 * Keeps the aspect ratio by fixing the height at pwidth and deriving the width. For example, a
	 * 4000x3000 image with pwidth 600 gives an 800x600 bitmap before matrix is applied.
	 */
	public static Bitmap decodeAspectBytes(byte[] data, Matrix matrix, int pwidth, int sampleSize) throws OutOfMemoryError, Exception{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = sampleSize;
		opt.inJustDecodeBounds = true;
		//		编为位图
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		opt.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		//		缩放
		int scalew = (int)((double)w / h * pwidth);
		Bitmap bitmap2 = Bitmap.createBitmap(scalew, pwidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		RectF dst = new RectF(0, 0, scalew, pwidth);
		canvas.drawBitmap(bm, null, dst, null);
		bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, scalew, pwidth, matrix, true);
		return bitmap2;
	}
	/**
	 * Delegates unchanged to decodeScaledOptions.
	 */
	public static Bitmap decodeScaledBytes(BitmapFactory.Options opt, byte[] data, Matrix matrix, int pwidth) throws OutOfMemoryError, Exception{
		return decodeScaledOptions(opt, data, matrix, pwidth);
	}
	/**
	 * Scales the image so its shorter side equals pwidth when it is larger than that, then applies
	 * matrix. The caller's options object is changed and left with inJustDecodeBounds set to
	 * false.
	 */
	public static Bitmap decodeScaledOptions(BitmapFactory.Options opt, byte[] data, Matrix matrix, int pwidth) throws OutOfMemoryError, Exception{
		//		编为位图
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		int w = opt.outWidth;
		int h = opt.outHeight;
		opt.inJustDecodeBounds = false;
		//		缩放
		AppLogger.logError("pwidth=" +  pwidth);
		AppLogger.logError("bpwidth bpheight=" + w + "--" + h);
		int dstw, dsth;
		// 计算目标图片宽高,目标图片为指定最小宽高比的
		int mind = Math.min(w, h);
		Bitmap bp = null;
		if (mind > pwidth && pwidth > 0)
		{
			dstw = (int)((double)pwidth * w / mind);
			dsth = (int)((double)pwidth * h / mind);
			bp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			bp = Bitmap.createScaledBitmap(bp, dstw, dsth, true);
		}else{
			bp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			// When the bounds pass could not read a size, pwidth is used for both sides of the
			// crop passed to createBitmap.
			if (w > 0 && h > 0){
				dstw = w;
				dsth = h;
			}else{
				AppLogger.logError("dstw dsth =" +  pwidth + "--" + pwidth);
				dstw = pwidth;
				dsth = pwidth;
			}
		}
		AppLogger.logError("dstw dsth 2=" +  dstw + "--" + dsth);
		bp = Bitmap.createBitmap(bp, 0, 0, dstw, dsth, matrix, true);
		return bp;
	}
	/**
	 * Returns the largest power of two that still leaves both half-dimensions divided by it above
	 * the requested size. For example, 4000x3000 with a request of 1000x750 returns 2, so the
	 * decode produces 2000x1500.
	 */
	private static int calcInSampleSize(BitmapFactory.Options options,
	                                   int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that is already within the requested size in both dimensions keeps a sample
		// size of 1.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// 计算压缩比例值，为2的倍数
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	/**
	 * Decodes at a power-of-two sample size to save memory, then scales to exactly reqWidth by
	 * reqHeight. The exact scaling ignores the aspect ratio, and the sampled intermediate bitmap
	 * is recycled.
	 */
	public static Bitmap decodeFileScaled(String pathName, int reqWidth, int reqHeight){
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calcInSampleSize(options, reqWidth, reqHeight);

		//使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return scaleBitmap(BitmapFactory.decodeFile(pathName, options), reqWidth, reqHeight);
	}

	/**
	 * Rounds half up. For example, 9 dp at density 2.75 is 24.75, plus 0.5 is 25.25, which gives
	 * 25 px.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Lists external images, newest first by date taken. Rows whose file path no longer exists on
	 * disk are skipped. A null cursor returns an empty list.
	 */
	public static ArrayList<ImageItem> queryImages(Context context) {
		ArrayList<ImageItem> photoList = new ArrayList<ImageItem>();
		ContentResolver cr = context.getContentResolver();
		String[] projections = {MediaStore.Images.Media._ID,//1-图片外部id
				MediaStore.Images.Media.DATA,//2-图片路径
				MediaStore.Images.Media.TITLE};
		//升序或者降序
		String sortOrder = "datetaken desc";
		Cursor cursor = cr.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projections,
				null,
				null,
				sortOrder);
		if (cursor == null)
			return photoList;
		if (cursor.moveToFirst()){
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int titleIndex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
			do {
				int id = cursor.getInt(idIndex);
				String data = cursor.getString(dataIndex);
				// Inside a do-while, continue jumps to the moveToNext condition, so a missing file
				// skips only that row and the loop goes on.
				if (!new File(data).exists())
					continue;
				String title = cursor.getString(titleIndex);
				ImageItem imageItem = new ImageItem();
				imageItem.setId("" + id);
				imageItem.setPath(data);
				imageItem.setTitle(title);
				photoList.add(imageItem);
			}while (cursor.moveToNext());
		}
		cursor.close();
		return photoList;
	}
	/**
	 * Produces desFile with a width of at most maxWidth. A maxWidth of 0 means the source width is
	 * kept. Returns false on a missing source, a failed decode, an out-of-memory error or an
	 * exception. Any other Throwable is thrown again after the stream is closed.
	 */
	public static boolean compressImage(String srcFile, int maxWidth, String desFile, boolean bKeepSrc) {
		FileInputStream fis = null;
		try {
			File srcTmpFile = new File(srcFile);
			if (!srcTmpFile.exists())
				return false;

			fis = new FileInputStream(srcTmpFile);
			BitmapFactory.Options optionsOri = new BitmapFactory.Options();
			// These options only affect older platform versions; newer decoders ignore them.
			optionsOri.inPurgeable = true;
			try {
				// The field is set only if this platform's Options class has it. Otherwise the
				// exception is printed and decoding continues without it.
				Field filed = BitmapFactory.Options.class.getField("inNativeAlloc");
				filed.setBoolean(optionsOri, true);//如果逻辑执行到这里时没抛出异常，则说明当前API支持inNativeAlloc属性，将属性值设
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			optionsOri.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(fis, null, optionsOri);
			int srcWidth = optionsOri.outWidth;//获取资源图片的宽、High

			if(maxWidth==0)//防止srcWidth被除数为0时，崩溃
				maxWidth=srcWidth;

			// An image that is already narrow enough is not re-encoded. It is copied, or moved
			// when bKeepSrc is false, so its bytes and format stay as they were.
			if (srcWidth <= maxWidth)
			{
				// The bounds stream is closed before the file is copied or renamed.
				try	{ if (fis != null) fis.close(); } catch (Exception ex) { }
				File desFileObj = new File(desFile);
				if (bKeepSrc) {
					CacheUtil.copyFile(srcFile, desFile);
				}else {
					// renameTo fails when source and destination are on different file systems. In
					// that case the file is copied and the source deleted instead.
					if (!srcTmpFile.renameTo(desFileObj)) {
						CacheUtil.copyFile(srcFile, desFile);
						FileUtils.deleteFile(srcFile);
					}
				}
				return true;
			}
			try
			{
				if (fis != null)
					fis.close();
			} catch (Exception ex) {}

			int ratio = 1;
			// Finds the smallest integer ratio that brings the width to maxWidth or below. For
			// example, 4000 px with maxWidth 1500 gives a ratio of 3, that is 1333 px.
			while (srcWidth/ratio > maxWidth)
				ratio += 1;

			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inPurgeable=true;
			try {
				Field filed = BitmapFactory.Options.class.getField("inNativeAlloc");
				filed.setBoolean(options, true);//如果逻辑执行到这里时没抛出异常，则说明当前API支持inNativeAlloc属性，将属性值设
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			options.inSampleSize=ratio;
			fis = new FileInputStream(srcFile);
			//使用options参数按图片原始比例来读取图片数据(如果源图片本身比限制要小,不会进行缩小)
			Bitmap bitmap= null;
			// If the stream decode throws, the file is decoded again with a sample size 2 larger.
			// If it runs out of memory, the sample size is 4 larger.
			try {
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			}catch (Exception e){
				options.inSampleSize += 2;
				bitmap = BitmapFactory.decodeFile(srcFile, options);
			}catch (OutOfMemoryError e){
				options.inSampleSize += 4;
				bitmap = BitmapFactory.decodeFile(srcFile, options);
			}
			if (bitmap == null) {
				try	{ if (fis != null) fis.close(); } catch (IOException ex) { }
				return false;
			}
			int dstWidth = bitmap.getWidth();
			int dstHeight = bitmap.getHeight();
			boolean bret;
			// The decoder rounds the ratio down to a power of two, so the bitmap can still be too
			// wide. In the 4000 px example a ratio of 3 becomes 2, which gives 2000 px, and this
			// step scales it down to exactly 1500.
			if (dstWidth > maxWidth)
			{
				// 计算图片缩放比例
				float scaleWidth = ((float) maxWidth) / dstWidth;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleWidth);
				Bitmap newbp = null;
				try	{
					newbp = Bitmap.createBitmap(bitmap, 0, 0, dstWidth,dstHeight, matrix, false);
				}
				catch (OutOfMemoryError ex) {}
				bret = saveBitmap(newbp, 85, desFile);
				if (newbp != null)
					newbp.recycle();
			}
			else
				bret = saveBitmap(bitmap, 85, desFile);
			bitmap.recycle();
			// The source is deleted only after a successful save and only when bKeepSrc is false.
			if (bret && !bKeepSrc) {
				try {
					fis.close();
					srcTmpFile.delete();
				} catch (Exception ex) { }
			}
			try	{ fis.close(); } catch (IOException ex) { };
			return bret;
		} catch (OutOfMemoryError e) {
		}catch (Exception e) {
		}catch (Throwable e) {
			try	{ if (fis != null) fis.close(); } catch (IOException ex) { }
			throw e;
		}
		try	{ if (fis != null) fis.close(); } catch (IOException ex) { }
		return false;
	}
	/**
	 * Encodes at the given quality in the format chosen from the extension of desFile. Returns
	 * false for a null bitmap, a null file from createFile or an IOException.
	 */
	public static boolean saveBitmap(Bitmap bp, int quality, String desFile) {
		if (bp == null)
			return false;
		File fdes = FileUtils.createFile(desFile);
		if (fdes == null)
			return false;
		try {
			FileOutputStream fosn = new FileOutputStream(fdes);
			boolean bok = bp.compress(getCompressFormat(desFile), quality, fosn);
			fosn.flush();
			fosn.close();
			return bok;
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 设置顶部栏颜色并将其高度设为状态栏高度
	 */
	public static void styleActionBar(Activity context, View view,  int bgColorId) {
		View actionBarView = view.findViewById(R.id.action_bar);
		actionBarView.setVisibility(View.VISIBLE);
		actionBarView.setBackgroundColor(bgColorId);
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			int height = context.getResources().getDimensionPixelOffset(resourceId);
			actionBarView.getLayoutParams().height = height;
		}
	}
	//供水印使用
	private static List<String> wrapText(String text, TextPaint paint, float maxWidth)
	{
		// Returns text as one line when it fits. Otherwise it returns at most two lines, splitting
		// one character before the one that overflowed. The second line is not measured again, so
		// it can still be wider than maxWidth. Null text returns an empty list.
		List<String> dst = new ArrayList<>();
		if(text!=null&&paint.measureText(text)<=maxWidth){
			dst.add(text);
			return dst;
		}
		int i=0;
		String temp = "";
		while(text!=null&&i<text.length()){
			temp += text.substring(i,i+1);
			if(paint.measureText(temp)>maxWidth){
				String c = text.substring(i-1);
				temp = temp.substring(0,temp.length()-2);
				dst.add(temp);
				dst.add(c);
				return dst;
			}
			i++;
		}
		return dst;
	}
	/**
	 * Trims before parsing. Null, empty, whitespace-only, non-numeric and out-of-range input all
	 * return defValue.
	 */
	public static int parseIntOrDefault(String value, int defValue) {
		if (value == null || value.length() == 0)
			return defValue;
		try {
			return Integer.parseInt(value.trim());
		} catch(Exception e) {
			return defValue;
		}
	}
	public static long parseLongOrDefault(String value, long defValue) {
		if (value == null || value.length() == 0)
			return defValue;
		try {
			return Long.parseLong(value.trim());
		} catch(Exception e) {
			return defValue;
		}
	}

	/**
	 * Wraps the handler and path in a MessageTask and queues it on the shared
	 * RetryRequestExecutor. Nothing is returned here.
	 */
	public static void submitTask(Handler handler, String path){
		MessageTask task = new MessageTask(handler, path);
		RetryRequestExecutor.getInstance().execute(task);
	}
	/**
	 * Checks every network the manager reports, not just the active one, and returns true as soon
	 * as one of them is CONNECTED.
	 */
	public static boolean isNetworkConnected(Context context){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;

		NetworkInfo[] networks = manager.getAllNetworkInfo();
		if (networks != null) {
			for (int i = 0; i < networks.length; i++) {
				if (networks[i].getState() == NetworkInfo.State.CONNECTED)
					return true;
			}
		}
		return false;
	}

	/**
	 * Checks only the type of the active network, not whether it has finished connecting.
	 */
	public static boolean isWifiConnected(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null)
		{
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_WIFI)
				return true;
		}
		return false;
	}
	/**
	 * Output order follows list, not contains. An id listed twice in contains still adds the path
	 * only once per matching item.
	 */
	public static ArrayList<String> filterPaths(ArrayList<ImageItem> list, ArrayList<String> contains){
		ArrayList<String> retList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			if (contains.contains(list.get(i).getId())){
				retList.add(list.get(i).getPath());
			}
		}
		return retList;
	}
	/**
	 * Returns the path of the first item with that id, or "" when none matches. key must not be
	 * null.
	 */
	public static String findPathById(ArrayList<ImageItem> list, String key){
		for (int i = 0; i < list.size(); i++)
		{
			if (key.equals(list.get(i).getId())){
				return list.get(i).getPath();
			}
		}
		return "";
	}
	/**
	 * Stretches the whole bitmap onto a w by w square without cropping, then applies matrix.
	 */
	public static Bitmap cropToSquare(Bitmap bp, Matrix matrix, int w) throws OutOfMemoryError, Exception{
		int w2=bp.getWidth();
		int h2=bp.getHeight();
		Bitmap bitmap2 = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		RectF dst = new RectF(0, 0, w, w);
		canvas.drawBitmap(bp, null, dst, null);
		return Bitmap.createBitmap(bitmap2, 0, 0, w, w, matrix, true);
	}
	/**
	 * breversed selects the variant with a translucent black band and text sized from the image.
	 * Otherwise the variant with dp-sized text and no band is used. Neither variant changes src.
	 */
	public static Bitmap drawWatermark(Bitmap src, List<String> texts, boolean breversed){
		if (breversed)
			return drawWatermarkTop(src, texts);
		else
			return drawWatermarkBottom(src, texts);
	}
	//绘制水印
	private static Bitmap drawWatermarkTop(Bitmap src, List<String> texts){
		// Text size is the shorter side divided by 30 and line spacing that side divided by 45.
		// For example, a 1080x1920 image gets 36 px text and 24 px spacing. Lines are wrapped to
		// the width minus two text sizes and start one text size from the left edge.
		if (src == null)
			return null;

		Bitmap bitmap2 = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap2);
		float textSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 30f;
		float space = Math.min(canvas.getWidth(), canvas.getHeight()) / 45f;
		//添加图片防伪信息
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		List<String> dstTexts = new ArrayList<String>();
		for (int i = 0; texts != null && i < texts.size(); i++){
			dstTexts.addAll(wrapText(texts.get(i),textPaint,canvas.getWidth() - textSize * 2));
		}
		//绘制背景阴影区域
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 创建一个Paint对象，并设置抗锯齿效果。
		paint.setColor(Color.BLACK);
		paint.setAlpha(80);
		// The band covers (n + 2) text heights plus (n - 1) spacings above the bottom edge. For
		// two lines at 36 px and 24 px that is 168 px.
		canvas.drawRect(0,canvas.getHeight() - (dstTexts.size() + 2) * textSize - (dstTexts.size() - 1) * space,
				canvas.getWidth(),canvas.getHeight(),paint);
		//绘制水印文字
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setAlpha(255);
		for (int i = 0;i < dstTexts.size();i ++){
			// Line i has its baseline (n - i) text heights and (n - i - 1) spacings above the
			// bottom, so the last line sits one text height above the bottom edge.
			canvas.drawText(dstTexts.get(i),0,dstTexts.get(i).length(),
					textSize,canvas.getHeight()  - (dstTexts.size() - i)* textSize - (dstTexts.size() - i -1) * space, paint);
		}
		return bitmap2;
	}

	private static Bitmap drawWatermarkBottom(Bitmap src, List<String> texts){
		// Sizes are fixed in dp: 9 dp text, 2 dp spacing and 7 dp bottom padding. At density 3
		// these are 27, 6 and 21 px, so the last baseline falls 6 px above the bottom edge.
		if (src == null)
			return null;

		float ww = 9;// 文字大小
		float space = 2;// 文字间距
		float paddingBottom = 7;
		float textSize = dpToPx(BaseApplication.getContext(), ww);
		float spacePx = dpToPx(BaseApplication.getContext(), space);
		float paddingBottomPx = dpToPx(BaseApplication.getContext(), paddingBottom);
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		List<String> dstTexts = new ArrayList<String>();
		for (int i = 0; texts != null && i < texts.size(); i++){
			dstTexts.addAll(wrapText(texts.get(i),textPaint,src.getWidth() - textSize * 2));
		}
		// A new bitmap of the same size as src is created and src is drawn into it first. The text
		// is then painted over the copy.
		Bitmap bitmap2 = Bitmap.createBitmap(src.getWidth(), src.getHeight() + 0, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap2);
		canvas.drawBitmap(src, 0, 0, null); // 绘制本来的背景图片
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);    // 创建一个Paint对象，并设置抗锯齿效果。
		//绘制水印文字
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setAlpha(255);
		for (int i = 0;i < dstTexts.size();i ++){
			canvas.drawText(dstTexts.get(i),0,dstTexts.get(i).length(),
					textSize,canvas.getHeight()  - (dstTexts.size() - i)* textSize - (dstTexts.size() - i -1) * spacePx + paddingBottomPx, paint);
		}
		return bitmap2;
	}
	/**
	 * Builds "<uid>_android_<yyyyMMdd>_<tag><type>" using the stored uid and the current date in
	 * the default locale. type must include its leading dot, for example ".jpg". extractFileTag
	 * reverses this format.
	 */
	public static String buildFileName(String tag, String type){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String dateTime = dateFormat.format(new Date(System.currentTimeMillis()));
		long uid = getUid();
		return uid + "_android_" + dateTime + "_" + tag + type;
	}
	/**
	 * Hashes "<key>_<time>" and returns 32 lowercase hex characters.
	 */
	public static String buildSignature(String key, long time){
		String content = String.format("%s_%d", key, time);
		return md5(content);
	}
	// 合并两组cookie,后者覆盖同名项
	public static String mergeCookies(String oldCookies, String newCookies){
		// Every ";"-separated item must contain "=". Names are not trimmed, so " a" and "a" count
		// as different cookies. If one side is empty the other is returned unchanged, and if both
		// are empty the result is "".
		String merged = "";
		if (oldCookies != null && oldCookies.length() > 0) {
			if (newCookies != null && newCookies.length() > 0) {
				HashMap<String, String> map = new HashMap<>();
				for (String item : oldCookies.split(";")) {
					map.put(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1));
				}
				for (String item : newCookies.split(";")) {
					map.put(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1));
				}
				for (Map.Entry<String, String> entry : map.entrySet()) {
					// Each pair is added in front of the result, in HashMap iteration order. For
					// example, "a=1;b=2" merged with "b=3" yields a=1 and b=3 in an unspecified
					// order.
					merged = String.format("%s;%s", String.format("%s=%s", entry.getKey(), entry.getValue()), merged);
				}
				// The first pair added leaves a trailing ";", which is stripped here.
				return merged.endsWith(";") ? merged.substring(0, merged.length() - 1) : merged;
			}
			return oldCookies;
		}
		if (newCookies != null && newCookies.length() > 0) {
			return newCookies;
		}
		return "";
	}
	public static String getMimeType(File file){
		String strType = "*";
		String fileName = file.getName();
		String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).toLowerCase();
		if(fileExt.equals("m4a") || fileExt.equals("mp3") || fileExt.equals("mid") ||
				fileExt.equals("xmf") || fileExt.equals("ogg") || fileExt.equals("wav")){
			strType = "audio";
		}else if(fileExt.equals("3gp") || fileExt.equals("mp4") || fileExt.equals("swf")|| fileExt.equals("flv")|| fileExt.equals("avi")){
			strType = "video";
		}else if(fileExt.equals("jpg") || fileExt.equals("gif") || fileExt.equals("png") ||
				fileExt.equals("jpeg") || fileExt.equals("bmp")){
			strType = "image";
		}else if(fileExt.equalsIgnoreCase("apk")) {
			strType = "application/vnd.android.package-archive";
		}else if(fileExt.equalsIgnoreCase("doc")){
			strType = "application/msword";
		}else if(fileExt.equalsIgnoreCase("docx")){
			strType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		}else if(fileExt.equalsIgnoreCase("xls")){
			strType ="application/vnd.ms-excel";
		}else if(fileExt.equalsIgnoreCase("xlsx")){
			strType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		}else if(fileExt.equalsIgnoreCase("ppt")){
			strType = "application/vnd.ms-powerpoint";
		}else if(fileExt.equalsIgnoreCase("pptx")){
			strType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		}else if(fileExt.equalsIgnoreCase("pdf")){
			strType = "application/pdf";
		}else if(fileExt.equalsIgnoreCase("txt")){
			strType = "text/plain";
		}
		if (!fileExt.equals("apk") && strType.lastIndexOf("/") == -1)
			strType += "/*";
		return strType;
	}
	/**
	 * Stores {"offset", "path"} as JSON under the file's bare name, so files with the same name in
	 * different directories share one entry. offset is left out when empty, and errors are
	 * ignored.
	 */
	public static void saveFileRecord(Context ctx, File file, String offset){
		try {
			JSONObject obj = new JSONObject();
			if(!TextUtils.isEmpty(offset))
				obj.put("offset", offset);
			obj.put("path", file.getAbsolutePath());
			KeyValueStore.writeString(file.getName(),obj.toString());
		} catch (Exception e) { }
	}
	/**
	 * Hashes the bytes of text in the platform default charset. Returns "" if MD5 is not
	 * available.
	 */
	public static String md5(String text){
		String result_md5 = "";

		try{
			MessageDigest md = MessageDigest.getInstance("MD5");

			byte[] md5Bytes = md.digest( text.getBytes() );
			for (int i=0; i < md5Bytes.length; i++ ){
				// The shift sign-extends negative bytes, but toHexChar keeps only the low four
				// bits, so 0xA5 still gives 'a' then '5'.
				result_md5 += toHexChar( (byte) (md5Bytes[i] >>> 4 ) );
				result_md5 += toHexChar( (byte) md5Bytes[i] );
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result_md5;
	}
	/**
	 * Appends to arrayResult without clearing it first, and keeps empty pieces. For example,
	 * "a;;b;" adds "a", "", "b" and "". An empty source adds nothing, and a null source throws an
	 * exception that is caught, so nothing is added.
	 */
	public static void splitToList(String strSource, char D_SPH, ArrayList<String> arrayResult){
		try
		{
			if (strSource.length() < 1)
				return;

			int pos1, pos2;
			pos1 = 0;
			pos2 = strSource.indexOf(D_SPH, 0);
			//取成员,使用前后位置确定
			while (pos2 >= 0)
			{
				arrayResult.add(strSource.substring(pos1, pos2));
				pos1 = pos2 + 1;
				pos2 = strSource.indexOf(D_SPH, pos1);
			}
			//取最后一个成员
			arrayResult.add(strSource.substring(pos1));
		}catch (Exception e)
		{
		}
	}
	/**
	 * Returns "" when there is no connected network or the connected network is neither Wi-Fi nor
	 * mobile.
	 */
	public static String getNetworkType(){
		String netType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return netType;
		}
		if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "WIFI";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int nSubType = networkInfo.getSubtype();
			String mobileType = networkInfo.getSubtypeName();
			switch (nSubType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netType = "3G";
					break;

				case TelephonyManager.NETWORK_TYPE_LTE:
					netType = "4G";
					break;
				default:
					// Subtypes not listed above are matched by name against three 3G families. Any
					// other subtype returns its raw name.
					if (mobileType.equalsIgnoreCase("TD-SCDMA")
							|| mobileType.equalsIgnoreCase("WCDMA")
							|| mobileType.equalsIgnoreCase("CDMA2000")) {
						netType = "3G";
					} else {
						netType = mobileType;
					}
					break;
			}
		}
		return netType;
	}
	/**
	 * Returns 1 when oldv is higher, -1 when it is lower and 0 otherwise. Parts are compared as
	 * numbers, so "1.10" is higher than "1.9". Non-numeric parts count as 0. Only the parts both
	 * strings have are compared, so "1.2" and "1.2.1" return 0.
	 */
	public static int compareVersion(String oldv, String newv){
		String[] oldvs = oldv.split("\\.");
		String[] newvs = newv.split("\\.");
		int minlen = oldvs.length > newvs.length ? newvs.length : oldvs.length;
		int ret = 0;
		for (int i = 0; i < minlen; i++) {
			int ov = parseIntOrDefault(oldvs[i], 0);
			int nv = parseIntOrDefault(newvs[i], 0);
			if (ov > nv) {
				ret = 1;
				break;
			}
			else if (ov < nv) {
				ret = -1;
				break;
			}
		}
		return ret;
	}
	/**
	 * Does nothing if the file is missing. Otherwise the URI is built the same way as in openFile.
	 */
	public static void installApk(Context ctx, String strTmp){
		File apkfile = new File(strTmp);
		if (!apkfile.exists()) {
			return;
		}
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.setDataAndType(FileProvider.getUriForFile(ctx, getAppPackageName() + ctx.getString(R.string.rc_authorities_fileprovider), apkfile),
					"application/vnd.android.package-archive");
		} else {
			installIntent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(installIntent);
	}
	/**
	 * randomUUID sets the top two bits of the low half to 10, so rl is negative and its negation
	 * is positive. The one exception is when the other 62 bits are all zero.
	 */
	public static long generateRandomId(){
		UUID random = UUID.randomUUID();
		long rl = random.getLeastSignificantBits();
		return -rl;

	}
	/**
	 * Writes each stored cookie for url with Path=/. An x-token cookie takes the current token
	 * when one is stored. If no x-token cookie exists, one is added, with an empty value if there
	 * is no token. flush then persists the cookie store.
	 */
	public static void syncCookies(Context context, WebView webView, String url){
		CookieManager cookieManager=CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		ArrayList<String> list = new ArrayList<String>();
		AppHelper.splitToList(getCookies(), ';', list);
		AppLogger.logToken("token cockpit url:" + url);
		String token = AppHelper.getToken();
		boolean badd = false;
		for (int i = 0; i < list.size(); i++)
		{
			String tmpcookie = list.get(i);
			// Pieces are split on ';' alone, so an x-token entry that follows "; " with a space is
			// not recognized here.
			if (tmpcookie.startsWith("x-token="))
			{
				badd = true;
				if (!TextUtils.isEmpty(token))
				{
					tmpcookie = String.format("x-token=%s", token);
					AppLogger.logToken("token cockpit after");
				}else
					AppLogger.logToken("token cockpit noreplace");
			}
			tmpcookie += ";Path=/";
			cookieManager.setCookie(url, tmpcookie);
		}
		if(!badd){
			String tmpcookie = String.format("x-token=%s", token);
			tmpcookie += ";Path=/";
			cookieManager.setCookie(url, tmpcookie);
			AppLogger.logToken("token cockpit add");
		}
		cookieManager.flush();
	}

	/**
	 * 退出登录
	 */
	public static void exitApp() {
		// The logout request is queued and not awaited. Cache clearing and UI routing go ahead at
		// once.
		LogoutRequest request = new LogoutRequest(null);
		RetryRequestExecutor.getInstance().execute(request);

		CacheCleaner.clear(BaseApplication.getContext());
		DHApplication.isLoggedIn = false;
		// If the main screen is in the stack, every other activity is finished and logout is
		// called on it. Otherwise an open H5 page handles the logout. Failing both, a splash
		// screen sends the user to login.
		if (ActivityStack.getInstance().containsActivity(MainActivity.class)) {
			ActivityStack.getInstance().finishAllExcept(MainActivity.class);
			Activity mainCtx = ActivityStack.getInstance().currentActivity();
			if (mainCtx instanceof MainActivity) {
				((MainActivity) mainCtx).logout();
			}
		} else if (ActivityStack.getInstance().isActivityAlive(H5ContentActivity.class) ) {
			ActivityStack.getInstance().handleLogout();
		} else {
			Activity mainCtx = ActivityStack.getInstance().currentActivity();
			if (mainCtx instanceof SplashActivity) {
				((SplashActivity) mainCtx).goToLogin();
			}
		}
	}

	/**
	 * Uses the same routing as exitApp. If neither the main screen nor an H5 page is present,
	 * nothing happens.
	 */
	public static void notifyMainActivity(boolean checkSession) {
		if (ActivityStack.getInstance().containsActivity(MainActivity.class)) {
			ActivityStack.getInstance().finishAllExcept(MainActivity.class);
			Activity mainCtx = ActivityStack.getInstance().currentActivity();
			if (mainCtx instanceof MainActivity) {
				((MainActivity) mainCtx).switchToMain(checkSession);
			}
		} else if (ActivityStack.getInstance().isActivityAlive(H5ContentActivity.class)) {
			ActivityStack.getInstance().handleSwitch();
		}
	}
	public static void openHome(Activity context, String msgId, SelectedSupplier selectedSupplier) {
		// The tenant ids are stored before the next screen starts, so that screen can read them.
		AppHelper.setTenantId(selectedSupplier.getTenantId());
		AppHelper.setTenantUid(selectedSupplier.getTenantUid());
		// The native main screen receives the supplier, a cached-login flag and the optional
		// message id. Otherwise an H5 home URL on the current server is opened, with the message
		// id appended when present.
		if (BaseActivity.useNativeMain) {
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("supplier_info", selectedSupplier);
			i.putExtra("cachelogin", true);
			if (!TextUtils.isEmpty(msgId)) {
				i.putExtra("messageId", msgId);
			}
			context.startActivity(i);
		} else {
			Intent intent = new Intent(context, H5ContentActivity.class);
			String url = AppHelper.getServerUrl() + "/h5fw/#/_react_/main/home?isFromApp=1" + (TextUtils.isEmpty(msgId) ? "" : ("&msgId=" + msgId));
			intent.putExtra("url", url);
			context.startActivity(intent);
		}
		// 开启页面动画效果
		context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// 关闭当前页面
		context.finish();
	}

	/**
	 * Chooses which name to show from one system parameter. "2" returns the custom name and "3"
	 * the tenant name. Any other value, or no matching parameter, returns the supplier name.
	 */
	public static String getDisplayName(SelectedSupplier selectedSupplier) {
		String displayType = "1";//1供应商名称 2客户名称 3csp名称
		ArrayList<SysParms> supSysParmsList = selectedSupplier.getSysParms();
		for (int i = 0; i < supSysParmsList.size(); i++) {
			// Only the first parameter whose app id and code both match is used.
			if ("5922063325506058008".equals(supSysParmsList.get(i).getAppId()) && "mendian.homepage.show".equals(supSysParmsList.get(i).getCode())) {
				displayType = supSysParmsList.get(i).getValue();
				break;
			}
		}
		if ("2".equals(displayType)) {
			return selectedSupplier.getCustomName();
		} else if ("3".equals(displayType)) {
			return selectedSupplier.getTenantName();
		} else {
			return selectedSupplier.getSupplierName();
		}
	}

	/**
	 * 存储[商户装饰]选中项
	 */
	public static void saveShopDecorations(String shopDecorations) {
		// The raw string is stored before parsing, so it is kept even if it is not valid JSON. In
		// that case the cache is left empty or partly filled.
		KeyValueStore.writeString(KEY_SHOPDECORATION, shopDecorations);
		try {
			AppHelper.shopDecorations.clear();
			JSONArray array = new JSONArray(shopDecorations);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ShopDecoration decoration = new ShopDecoration();
				decoration.id = obj.optString("id", "");
				decoration.checkStatus = obj.optString("check_status", "");
				decoration.name = obj.optString("name", "");
				decoration.sequence = obj.optString("sequ", "");
				decoration.status = obj.optString("status", "");
				// Only entries with an id and check_status "1" are kept. A duplicate id replaces
				// the earlier value but keeps its position in the map.
				if (!TextUtils.isEmpty(decoration.id) && "1".equals(decoration.checkStatus)) {
					AppHelper.shopDecorations.put(decoration.id, decoration);
				}
			}
		} catch (Exception e) {}
	}
	public static LinkedHashMap<String, ShopDecoration> getShopDecorations(){
		// An empty cache triggers a re-parse. If no stored entry is checked, the stored JSON is
		// parsed again on every call.
		if (AppHelper.shopDecorations.isEmpty()) {
			try {
				String str = KeyValueStore.readString(KEY_SHOPDECORATION, "");
				JSONArray array = new JSONArray(str);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					ShopDecoration decoration = new ShopDecoration();
					decoration.id = obj.optString("id", "");
					decoration.checkStatus = obj.optString("check_status", "");
					decoration.name = obj.optString("name", "");
					decoration.sequence = obj.optString("sequ", "");
					decoration.status = obj.optString("status", "");
					if (!TextUtils.isEmpty(decoration.id) && "1".equals(decoration.checkStatus)) {
						AppHelper.shopDecorations.put(decoration.id, decoration);
					}
				}
			} catch (Exception e) {}
		}
		// The live cache is returned, so changes made by a caller also change what later calls
		// see.
		return AppHelper.shopDecorations;
	}

	/**
	 * Reads per-slot identifiers through reflection on hidden telephony members. If any member is
	 * missing or any call fails, supported is false and the fields read so far stay in the result.
	 */
	public static SimInfo getDualSimInfo(Context context) {
		SimInfo result = new SimInfo();
		try {
			TelephonyManager telMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> clazz = Class.forName("com.android.internal.telephony.Phone");
			Field[] fields = clazz.getFields();
			System.out.println(fields.length);
			int GEMINI_SIM_1 = 0;//号卡标记
			int GEMINI_SIM_2 = 1;//号卡标记
			{
				Field field = clazz.getField("GEMINI_SIM_1");
				field.setAccessible(true);
				GEMINI_SIM_1 = (Integer) field.get(null);
				result.setSim1Slot(GEMINI_SIM_1);
			}
			{
				Field field = clazz.getField("GEMINI_SIM_2");
				field.setAccessible(true);
				GEMINI_SIM_2 = (Integer) field.get(null);
				result.setSim2Slot(GEMINI_SIM_2);
			}
			// imsi
			{
				Method method = TelephonyManager.class.getDeclaredMethod(
						"getSubscriberIdGemini", int.class);
				String imsiSIM1 = (String) method.invoke(telMgr, GEMINI_SIM_1);
				String imsiSIM2 = (String) method.invoke(telMgr, GEMINI_SIM_2);
				result.setImsi1(imsiSIM1);
				result.setImsi2(imsiSIM2);
			}
			// imei
			{
				Method method = TelephonyManager.class.getDeclaredMethod(
						"getDeviceIdGemini", int.class);
				result.setImei1((String) method.invoke(telMgr, GEMINI_SIM_1));
				result.setImei2((String) method.invoke(telMgr, GEMINI_SIM_2));
			}
			// 获取卡的网络类型
			{
				Method method = TelephonyManager.class.getDeclaredMethod(
						"getPhoneTypeGemini", int.class);
				result.setPhoneType1((Integer) method.invoke(telMgr, GEMINI_SIM_1));
				result.setPhoneType2((Integer) method.invoke(telMgr, GEMINI_SIM_2));
			}
			// A default IMSI is set only when exactly one slot has a value.
			if (TextUtils.isEmpty(result.getImsi1()) && !TextUtils.isEmpty(result.getImsi2())) {
				result.setDefaultImsi(result.getImsi2());
			}
			if (TextUtils.isEmpty(result.getImsi2()) && !TextUtils.isEmpty(result.getImsi1())) {
				result.setDefaultImsi(result.getImsi1());
			}
		} catch (Exception e) {
			result.setSupported(false);
			return result;
		}
		result.setSupported(true);
		return result;
	}

	/**
	 * Probes a multi-SIM telephony service found by class name and service name, using fixed slots
	 * 0 and 1. Any failure marks the result as unsupported.
	 */
	public static MsimInfo getMsimInfo(Context context) {
		final String Class_TelephonyManager = "android.telephony.MSimTelephonyManager";
		final String getImeiMethod = "getDeviceId";
		final String getSubscriberIdMethod = "getSubscriberId";

		MsimInfo result = new MsimInfo();
		// 卡一
		result.setSlot1(0);
		// 卡二
		result.setSlot2(1);

		try {
			Class<?> telephonyClass = Class.forName(Class_TelephonyManager);
			Object telephonyManager = context.getSystemService("phone_msim");
			Method getImei = telephonyClass.getMethod(getImeiMethod, new Class[] { int.class });
			Method getSubscriberId = telephonyClass.getMethod(getSubscriberIdMethod,
					new Class[] { int.class });

			String imei0 = (String) getImei.invoke(telephonyManager, result.getSlot1());
			String imei1 = (String) getImei.invoke(telephonyManager, result.getSlot2());
			result.setImei1(imei0);
			result.setImei2(imei1);

			String imsi0 = (String) getSubscriberId.invoke(telephonyManager, result.getSlot1());
			String imsi1 = (String) getSubscriberId.invoke(telephonyManager, result.getSlot2());
			result.setImsi1(imsi0);
			result.setImsi2(imsi1);
		} catch (Exception e) {
			result.setSupported(false);
			return result;
		}
		result.setSupported(true);
		return result;
	}


	/**
	 * Both probes run on every call. The multi-SIM result is checked first and the dual-SIM result
	 * second; without either, only the standard API is used.
	 */
	public static String getSubscriberId(Context context) {
		String last_save_imsi = KeyValueStore.readString("imsi_value", "");
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		MsimInfo messimInfo = AppHelper.getMsimInfo(context);
		SimInfo dualSimInfo = AppHelper.getDualSimInfo(context);
		boolean isMsim = messimInfo.isSupported();
		boolean isDual = dualSimInfo.isSupported();
		if (isMsim) {
			// A previously saved IMSI is preferred while it still matches either slot, so the
			// chosen SIM stays the same across calls. After that come slot 1, slot 2 and finally
			// the standard API.
			if (!TextUtils.isEmpty(last_save_imsi) && (last_save_imsi.equals(messimInfo.getImsi1()) || last_save_imsi.equals(messimInfo.getImsi2()))) {
				return last_save_imsi;
			} else if (!TextUtils.isEmpty(messimInfo.getImsi1())) {
				return messimInfo.getImsi1();
			} else if (!TextUtils.isEmpty(messimInfo.getImsi2())) {
				return messimInfo.getImsi2();
			} else if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				return manager.getSubscriberId();
			else
				return "";
		} else if (isDual) {
			if (!TextUtils.isEmpty(last_save_imsi) && (last_save_imsi.equals(dualSimInfo.getImsi1()) || last_save_imsi.equals(dualSimInfo.getImsi2()))) {
				return last_save_imsi;
			} else if (!TextUtils.isEmpty(dualSimInfo.getImsi1())) {
				return dualSimInfo.getImsi1();
			} else if (!TextUtils.isEmpty(dualSimInfo.getImsi2())) {
				return dualSimInfo.getImsi2();
			} else if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				return manager.getSubscriberId();
			else
				return "";
		} else {
			// The standard API is used only with phone-state permission and below Android 10.
			// Otherwise "" is returned.
			if (ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				return manager.getSubscriberId();
			else
				return "";
		}
	}

	public static String getImsi() {
		// The cached value is reused unless it is empty or "0". A value obtained fresh is written
		// to storage.
		if (TextUtils.isEmpty(imsi) || "0".equals(imsi)) {
			Context context = BaseApplication.getContext();
			imsi = AppHelper.getSubscriberId(context);
			if (!TextUtils.isEmpty(imsi) && !"0".equals(imsi)) {
				KeyValueStore.writeString("imsi_value", imsi);
			} else {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// The saved value is read back only when a SIM is present. With the SIM absent,
				// the code goes straight to the placeholder.
				if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
					imsi = KeyValueStore.readString("imsi_value", "");
				// The placeholder is not stored, but it stays cached in memory for the rest of the
				// process.
				if (TextUtils.isEmpty(imsi) || "0".equals(imsi)) {
					if (AppHelper.getDeviceModel().contains("sdk")) {
						imsi = AppHelper.emulatorImsi;
					} else {
						imsi = AppHelper.defaultImsi;
					}
				}
			}
		}
		return imsi;
	}
	public static String getImei(){
		// Values containing ten zeros in a row are treated as invalid. The placeholders contain
		// such a run, so while one is cached every call probes again.
		if (TextUtils.isEmpty(imei) || "0".equals(imei) || imei.contains("0000000000")){
			Context ctx = BaseApplication.getContext();
			TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE)
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
				imei = manager.getDeviceId();
			else
				imei = "";
			if(!TextUtils.isEmpty(imei) && !"0".equals(imei) && !imei.contains("0000000000"))
				KeyValueStore.writeString("imei_value", imei);
			else{
				imei = KeyValueStore.readString("imei_value", "");
				if((TextUtils.isEmpty(imei) || "0".equals(imei) || imei.contains("0000000000"))){
					imei = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
					// The Android ID is accepted and saved only when it is exactly 16 characters
					// long. Otherwise a placeholder is used.
					if(imei == null || imei.length() == 0 || imei.length() != 16){
						if(AppHelper.getDeviceModel().contains("sdk")){
							imei = AppHelper.emulatorImei;
						}else{
							imei = AppHelper.defaultImei;
						}
					}else{
						KeyValueStore.writeString("imei_value", imei);
					}
				}
			}
		}
		return imei;
	}
	public static String getDeviceModel() {
		if (deviceModel == null || deviceModel.length() == 0){
			// Lowercased before validation. Any character outside the pattern, for example a
			// non-ASCII letter, gives "unknown".
			deviceModel = Build.MODEL.toLowerCase();
			if (!isValidModel(deviceModel))
				deviceModel = "unknown";
		}
		return deviceModel;
	}
	private static boolean isValidModel(String str){
		Matcher matcher = AppHelper.modelPattern.matcher(str);
		return matcher.matches();
	}
	public static void writeExifGps(String filename, double latitude, double longitude){
		try {
			ExifInterface exif  = new ExifInterface(filename);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toGpsRational(longitude));
			// The tests use > 0, so a longitude of exactly 0 is written as "W" and a latitude of
			// exactly 0 as "S".
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toGpsRational(latitude));
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");

			exif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// 将经纬度转换为EXIF有理数格式
	private static String toGpsRational(double latOrLon){
		// Takes the absolute value, since the hemisphere goes into the separate REF tags.
		latOrLon = Math.abs(latOrLon);
		// Formats as degrees:minutes:seconds. For example, 31.2304 gives about "31:13:49.44".
		String location = Location.convert(latOrLon, Location.FORMAT_SECONDS);

		String[] strings = location.split(":");
		String[] tmps = strings[2].split("\\.");
		String ss;
		if (tmps.length == 0) {
			ss = strings[2];
		} else {
			ss = tmps[0];
		}
		// The fraction of a second is dropped, so the example becomes "31/1,13/1,49/1".
		location = strings[0] + "/1," + strings[1] + "/1," + ss + "/1";
		return location;
	}
	public static int getScreenWidth() {
		if (screenWidth == 0) {
			initScreenMetrics(BaseApplication.getContext());
		}
		return screenWidth;
	}

	public static int getScreenHeight() {
		if (screenHeight == 0) {
			initScreenMetrics(BaseApplication.getContext());
		}
		return screenHeight;
	}
	public static String getAppVersion() {
		if (appVersion == null || appVersion.length() == 0) {
			// Falls back to "1.0.0" when the package lookup fails or the version name is empty.
			appVersion = loadVersionName(BaseApplication.getContext());
			if (appVersion == null || appVersion.length() == 0)
				appVersion = "1.0.0";
		}
		return appVersion;
	}
	public static String getAppPackageName() {
		// The package name comes from a string resource, not from the context. The version lookups
		// depend on it, so it must match the installed package or they fall back to their
		// defaults.
		return BaseApplication.getContext().getString(R.string.packagename);
	}
	public static String getProjectName() {
		return BaseApplication.getContext().getString(R.string.projectname);
	}
	public static int getVersionCode() {
		if (versionCode == 0) {
			versionCode = loadVersionCode(BaseApplication.getContext());
			// A fixed fallback is used when the lookup returns 0, so this method never returns 0.
			if (versionCode == 0)
				versionCode = 20170901;
		}
		return versionCode;
	}
	private static int loadVersionCode(Context context) {
		int versionCode = 0;
		String packname = getAppPackageName();
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(packname, PackageManager.GET_CONFIGURATIONS);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	private static String loadVersionName(Context context) {
		String versionName = "";
		String packname = getAppPackageName();
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(packname, PackageManager.GET_CONFIGURATIONS);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public static boolean saveViewCapture(Bitmap src, int width, int height,
	                                      View view, String desFile) {
		int ww = src.getWidth();
		int hh = src.getHeight();
		// Maps the view's bounds from a width by height coordinate space onto the bitmap's pixels.
		// For example, with a 540 px bitmap and width 1080, a view from 100 to 500 is cut at 50 to
		// 250. getLeft and the other bounds are relative to the parent, so the view should sit
		// directly in the captured root.
		int left = view.getLeft() * ww / width;
		int right = view.getRight() * ww / width;
		int top = view.getTop() * hh / height;
		int bottom = view.getBottom() * hh / height;
		Bitmap newBp = Bitmap.createBitmap(src, left, top, right - left, bottom - top);
		return saveBitmap(newBp, 100, desFile);
	}
    private static Bitmap scaleBitmap(Bitmap src, int width, int height){
	    Bitmap dstBitmap = Bitmap.createScaledBitmap(src, width, height, false);
	    // The source is recycled only when scaling produced a new object. createScaledBitmap can
	    // return the source itself when the size is unchanged.
	    if (src != dstBitmap)
	        src.recycle();
	    return dstBitmap;
    }
	public static String extractFileTag(String path){
		int findpos = path.indexOf("android_");
		// Skips the 8 characters of "android_" and the date up to the next underscore, then takes
		// the text before the last dot. For example, "<uid>_android_<yyyyMMdd>_front.jpg" gives
		// "front", and underscores inside the tag are kept.
		int startpos = path.indexOf("_", findpos + 8);
		int endpos = path.lastIndexOf(".");
		return path.substring(startpos + 1, endpos);
	}
	public static boolean compress(Bitmap bp, int quality, int minquality, int limitSizeKb, String path){
		if (bp == null)
			return false;
		File file = FileUtils.createFile(path);
		if (file == null)
			return false;
		try
		{
			// 文件质量压缩
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bp.compress(AppHelper.getCompressFormat(path), quality, baos);
			boolean bOver = false;
			// Quality drops by 5 per pass while the encoded size in whole KB is above limitSizeKb.
			// The floor is max(1, minquality).
			int newq = quality - 5;
			while (baos.toByteArray().length / 1024 > limitSizeKb && newq > 0 && !bOver) // 循环判断压缩后图片是否大于限定大小,大于继续压缩
			{
				baos.reset();// 重置baos即清空baos
				bp.compress(AppHelper.getCompressFormat(path), newq, baos);// 按新的质量压缩，把压缩后的数据存放到baos中
				// bOver is set after the floor has been tried, which ends the loop. For example,
				// with quality 90 and minquality 70 on a large image, the passes are 85, 80, 75
				// and 70.
				bOver = newq == Math.max(1, minquality);
				newq -= 5;
				if (newq <= Math.max(1, minquality))
					newq = Math.max(1, minquality);
			}

			FileOutputStream fos = new FileOutputStream(file);
			bp.compress(AppHelper.getCompressFormat(path), newq, fos);
			fos.flush();
			fos.close();
		} catch (Exception e)
		{
			return false;
		}
		return true;
	}

    public static String getExternalDir(){
		String strRet = AppHelper.externalStorageDir;
		if (strRet == null || strRet.length() == 0)
		{
			// Returns the root of shared external storage and caches it in memory, not the
			// app-specific directory.
			strRet = Environment.getExternalStorageDirectory().getAbsolutePath(); //获取手机外存储目录(SDCard目录)
			AppHelper.externalStorageDir = strRet;
		}
	    return strRet;
    }

	public static boolean isPackageInstalled(Context ctx, String packageName){
		if (ctx != null){
			PackageInfo info = null;
			try {
				// Returns false for a null context or an unknown package. The result depends on
				// the platform's package visibility rules.
				info = ctx.getPackageManager().getPackageInfo(packageName, 0);
			}
			catch (PackageManager.NameNotFoundException e) {
			}
			if (info != null)
				return true;
		}
		return false;
	}

	public static String getExternalFilesPath(){
		if (externalFilesDir == null || externalFilesDir.equals(""))
		{
			// Built once as the app's external files dir plus the project name and a trailing
			// slash, and created if missing.
			externalFilesDir = BaseApplication.getContext().getExternalFilesDir(null) + System.getProperty("file.separator") + AppHelper.getProjectName() +"/";
			File dir = new File(externalFilesDir);
			if (!dir.exists())
				dir.mkdirs();
		}
		return externalFilesDir;
	}
	public static void setDataJson(String v){
		dataJson = v;
	}
	public static String getRegion(){
		return region;
	}
	public static void setRegion(String v){
		region = v;
	}
	/**
	 * Builds a JSON object from the optional extra pairs and, when set, a "data" object parsed
	 * from dataJson. If parsing fails, pairs added before the failure remain and "data" is left
	 * out.
	 */
	public static String buildJsonParams(){
		JSONObject obj = new JSONObject();
		try {
			if (!TextUtils.isEmpty(extraKey))
				obj.put(extraKey, extraValue);
			if (!TextUtils.isEmpty(extraKey2))
				obj.put(extraKey2, extraValue2);
			if (!TextUtils.isEmpty(dataJson))
				obj.put("data", new JSONObject(dataJson));
		}catch (Exception e){}
		return obj.toString();
	}


	/**
	 * Any earlier zip is deleted first, and only log files that exist are included. Returns "" on
	 * failure. logDir is concatenated directly, so it has to end with a separator.
	 */
	public static String zipLogFiles() {
		String strLog = AppPaths.logDir;
		String zipFile = strLog + "dhlog.zip";
		File file = new File(zipFile);
		if (file.exists())
			file.delete();

		ArrayList<File> fileList = new ArrayList<File>();
		// The four log files are checked in a fixed order, and any missing file is skipped.
		String logFile = strLog + AppLogger.ERROR_LOG_FILE;
		file = new File(logFile);
		if (file.exists()) {
			fileList.add(file);
		}
		logFile = strLog + AppLogger.TOKEN_LOG_FILE;
		file = new File(logFile);
		if (file.exists()) {
			fileList.add(file);
		}
		logFile = strLog + Logger.LOG_FILE_NAME;
		file = new File(logFile);
		if (file.exists()) {
			fileList.add(file);
		}
		logFile = strLog + AppLogger.LIVE_LOG_FILE;
		file = new File(logFile);
		if (file.exists()) {
			fileList.add(file);
		}
		try {
			// Only an IOException from zipping returns "". Other exceptions propagate.
			ZipUtils.zipFiles(fileList, new File(zipFile));
		} catch (IOException e) {
			zipFile = "";
		}
		return zipFile;
	}
	public static String formatDuration(long pastSeconds) {
		// For example, 90061 seconds is 1 day plus 3661 seconds, giving "1天01:01:01".
		long day=pastSeconds/(3600*24);
		long hour=(pastSeconds%(3600*24))/3600;
		long minute=(pastSeconds%3600)/60;
		long second=pastSeconds%60;
		return day+"天"+String.format("%02d:%02d:%02d",hour,minute,second);
	}

}
