/*
 * Connects a BridgeWebView to native features in three ways. setupWebView installs the default
 * bridge handler, hands downloads to another app and tags the user agent. The intercept methods
 * let the page load images and static assets from the device instead of the network.
 * registerJsBridgeHandlers attaches the named handlers that page JavaScript calls; each parses the
 * JSON string sent by the page and answers through its JsCallback, usually with a JSON string
 * holding code and message. Blocking work, the PayTask payment and file downloads, runs on a new
 * thread and posts its result back through a Handler created in the handler call. The UPPay flow
 * is split: qmfpay stores the callback on the activity, and answerUPPay completes it later from
 * the activity result.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.WebSettings;
import com.unionpay.UPPayAssistEx;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bridge.DefaultMessageHandler;
import bridge.JsCallback;
import bridge.MessageHandler;
import app.bridge.ContactBridgeHandler;
import app.bridge.ImageJsApi;
import app.bridge.LocationJsApi;
import app.bridge.LoginBridgeHandler;
import app.bridge.ScanOcrBridge;
import app.bridge.ShareBridgeHandler;
import app.bridge.WindowBridge;
import app.request.HttpUtil;
import bridge.BluetoothPrintBridge;
import pay.AlipayResult;
import db.PayBus;
import db.PayResult;
import db.PayCallback;
import db.PayConfirm;
import db.PayEvent;
import app.config.AppPaths;
import upload.UploadFileDao;
import upload.UploadFileItem;

/**
 * WebView 辅助工具类
 * 封装 WebView 初始化、资源拦截、JS Bridge 处理器注册等核心能力
 */
public class WebBridgeHelper {

	/**
	 * 拦截 localResource: 协议，返回本地图片响应
	 */
	public static WebResourceResponse interceptLocalImage(String url) {
		WebResourceResponse response = null;

		// The match ignores case, but the substring below cuts a fixed 23 characters, so the
		// prefix must sit at the very start of the URL.
		if (url.toLowerCase().contains("localresource://imageid")) {
			// 23 为 "localresource://imageid" 前缀长度
			String surfix = url.substring(23,
					url.length());
			surfix = AppHelper.extractFileTag(surfix);
			UploadFileItem nodeItem = UploadFileDao.findPhoto(surfix);

			String pathName = "";
			// The local file path comes from the stored item's readTenantId value. A missing item
			// or an empty value leaves response null, so the WebView loads the URL itself.
			if (nodeItem != null && !TextUtils.isEmpty(nodeItem.readTenantId())) {
				pathName = nodeItem.readTenantId();
			}
			if (!TextUtils.isEmpty(pathName)) {
				File imgFile = new File(pathName);
				String imgName = imgFile.getName();
				try {
					int index = imgName.lastIndexOf(".");
					if (index != -1) {
						String extension = imgName.substring(index + 1);
						String mimeType = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(extension);
						if (null == mimeType)
							mimeType = "*/*";
						File file = new File(pathName);
						// A response is built only if the file still exists on disk; otherwise
						// null is returned.
						if (file.exists()) {
							FileInputStream inputStream = new FileInputStream(
									pathName);
							response = new WebResourceResponse(mimeType,
									"utf-8", inputStream);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	/**
	 * 拦截本地静态资源（CSS/JS/TTF）
	 */
	public static WebResourceResponse interceptLocalResource(Activity activity,
			String url) {
		// Image URLs are handled before the suffix check, so they never reach the asset lookup.
		if (url.toLowerCase().contains("localresource://imageid")) {
			return interceptLocalImage(url);
		}

		// Only URLs ending exactly in .css, .js or .ttf qualify. A query string or fragment after
		// the extension makes endsWith fail, and the request goes to the network.
		if (url.endsWith(".css") || url.endsWith(".js")
				|| url.endsWith(".ttf")) {
			try {
				String[] fileNames = activity.getAssets().list("h5resource");
				String fName = url.substring(url.lastIndexOf('/') + 1);
				List<String> fileNameList = Arrays.asList(fileNames);

				if (fileNameList.contains(fName)) {
					String fileName = "h5resource/" + fName;
					WebResourceResponse response = AppHelper
							.loadAssetResponse(activity, fileName);
					if (response != null) {
						return response;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// Returning null tells the WebView to fetch the resource normally.
		return null;
	}

	/**
	 * 注册所有 JS Bridge Handler
	 */
	public static void registerJsBridgeHandlers(final BaseActivity activity,
			BridgeWebView webView) {
		// 注册各模块的原生方法处理器
		LoginBridgeHandler.registerLoginHandlers(activity, webView);
		WindowBridge.registerHandlers(activity, webView);
		ScanOcrBridge.registerHandlers(activity, webView);
		LocationJsApi.registerLocationHandler(activity, webView);
		ImageJsApi.registerImageHandlers(activity, webView);
		ShareBridgeHandler.registerShareHandlers(activity, webView);
		BluetoothPrintBridge.registerBluetoothHandlers(activity, webView);
		ContactBridgeHandler.registerContactHandlers(activity, webView);

		// 获取登录用户信息
		webView.registerHandler("getLoginInfo", new MessageHandler() {
			@Override
			public void handleMessage(String adata, JsCallback callback) {
				// The raw login JSON is kept as the fallback answer if parsing or editing fails.
				String info = DHApplication.loginDataJson;
				try {
					JSONObject dataObj = new JSONObject(
							DHApplication.loginDataJson);
					JSONObject supplier = dataObj
							.optJSONObject("selectedSupplier");
					// The JSON is parsed afresh on each call, so emptying sysParms and menuInfo
					// here changes only the copy sent to the page, not
					// DHApplication.loginDataJson.
					if (supplier != null) {
						supplier.put("sysParms", new JSONArray());
						supplier.put("menuInfo", new JSONArray());
					}
					dataObj.put("userField",
							AppHelper.buildJsonParams());
					info = dataObj.toString();
				} catch (Exception ignored) {
				}
				callback.onCallBack(info);
			}
		});

		// 判断当前页面是否为首页
		webView.registerHandler("isHomePage", new MessageHandler() {
			@Override
			public void handleMessage(String adata, JsCallback callback) {
				String status = "";
				try {
					JSONObject object = new JSONObject();
					// result is 0 when the host is an H5ContentActivity and 1 for any other
					// activity. If JSON building fails, an empty string is sent.
					if (activity instanceof H5ContentActivity) {
						object.put("result", "0");
					} else {
						object.put("result", "1");
					}
					status = object.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callback.onCallBack(status);
			}
		});

		// 获取网络类型
		webView.registerHandler("getNetworkType", new MessageHandler() {
			@Override
			public void handleMessage(String adata, JsCallback callback) {
                String type = AppHelper.getNetworkType();
                callback.onCallBack(type);
            }
        });
		
		// 获取应用标识
		webView.registerHandler("getIdentification", new MessageHandler() {
			@Override
			public void handleMessage(String adata, JsCallback callback) {
				// If building the JSON fails, no callback is made for this request.
				try {
					JSONObject object = new JSONObject();
					object.put("result", AppHelper.getAppPackageName());
					callback.onCallBack(object.toString());
				} catch (JSONException e) {
				}
			}
		});
		
		// 获取系统参数
		webView.registerHandler("getSystemParameter", new MessageHandler() {
			@Override
			public void handleMessage(String adata, JsCallback callback) {
				// An empty string is sent when no system parameters are cached.
				if (!TextUtils.isEmpty(DHApplication.sysParmsJson)) {
					callback.onCallBack(DHApplication.sysParmsJson);
				} else {
					callback.onCallBack("");
				}
			}
		});

		/**---------------支付接口相关-----------------------**/
		// slopenpay 支付
		webView.registerHandler("slopenpay", new MessageHandler() {
			@Override
			public void handleMessage(String data, final JsCallback callback) {
				try {
					JSONObject json = new JSONObject(data);
					// Missing or null fields become empty strings. An empty payAmount then makes
					// Float.parseFloat throw, the catch below prints it, and no callback is made.
					String appKey = json.isNull("appKey") ? "" : json.getString("appKey");
					String dealerCode = json.isNull("dealerCode") ? "" : json.getString("dealerCode");
					String orderId = json.isNull("orderId") ? "" : json.getString("orderId");
					String payAmount = json.isNull("payAmount") ? "" : json.getString("payAmount");
					PayBus.startPay(activity, appKey, dealerCode, orderId, Float.parseFloat(payAmount), new PayCallback(){
						@Override
						public void onSuccess(PayEvent event) {
							System.out.println("==========code"+event.type+"=="+event.code);
							try {
								JSONObject obj = new JSONObject();
								// onSuccess reports the event type and code with an empty message.
								// onResult reports the error code and message with an empty
								// result. onConfirm only prints and never calls back.
								obj.put("result", event.type);
								obj.put("code", event.code);
								obj.put("message", "");
								callback.onCallBack(obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onResult(PayResult error) {
							System.out.println("==========code"+error.code+"=="+error.message);
							try {
								JSONObject obj = new JSONObject();
								obj.put("result", "");
								obj.put("code", error.code);
								obj.put("message", error.message);
								callback.onCallBack(obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onConfirm(PayConfirm confirm) {
							System.out.println("==========code"+confirm.code);
						}
					});
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// 统一支付（云闪付/微信/支付宝）
		webView.registerHandler("qmfpay", new MessageHandler() {
			@Override
			public void handleMessage(String adata, final JsCallback callback) {
				try {
					JSONObject json = new JSONObject(adata);
					// optString returns an empty string for missing keys, so an absent payChannel
					// falls into the channel-error branch.
					String payChannel = json.optString("payChannel");
					String payData = json.optString("payData");
					if ("UPPay".equals(payChannel)) {
						// UPPay requires the com.unionpay package. Without it the page gets code
						// -1 and resultCode 1003, and nothing else happens.
						if (!AppHelper.isPackageInstalled(activity, "com.unionpay")) {
							if (callback != null) {
								try {
									JSONObject obj = new JSONObject();
									obj.put("code", "-1");
									obj.put("message", "云闪付客户端未安装");
									obj.put("resultCode", "1003");
									obj.put("resultInfo", "{\"resultMsg\":\"支付客户端未安装\"}");
									callback.onCallBack(obj.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return;
						}
						String tn = "";
						try {
							JSONObject payObj = new JSONObject(payData);
							// getString throws when tn is missing. tn then stays empty, and the
							// next check reports the parameter error.
							tn = payObj.getString("tn");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (TextUtils.isEmpty(tn)) {
							if (callback != null) {
								try {
									JSONObject obj = new JSONObject();
									obj.put("code", "-1");
									obj.put("message", "云闪付参数传递有误");
									callback.onCallBack(obj.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return;
						}
						// 结果回到宿主页面的 onActivityResult (请求码 10), 由 answerUPPay 回给页面
						activity.upPayCallback = callback;
						UPPayAssistEx.startPay(activity, null, null, tn, "00");
					} else {
						// WXPay maps to channel 01 and AliPay to 02 for UnifyPayRequest. Any other
						// value is reported as a channel error without contacting the plugin.
						String channel;
						if ("WXPay".equals(payChannel)) {
							channel = "01";
						} else if ("AliPay".equals(payChannel)) {
							channel = "02";
						} else {
							if (callback != null) {
								try {
									JSONObject obj = new JSONObject();
									obj.put("code", "-1");
									obj.put("message", "支付渠道设置错误");
									callback.onCallBack(obj.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return;
						}
						UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(activity);
						UnifyPayRequest req = new UnifyPayRequest();
						req.payChannel = channel;
						req.payData = payData;
						// The listener is set on the plugin before sendPayRequest, so the result
						// of this request reaches this callback.
						unifyPayPlugin.setListener(new UnifyPayListener() {
							@Override
							public void onResult(String paycode, String message) {
								if (callback != null) {
									try {
										JSONObject obj = new JSONObject();
										// Only paycode 0000 counts as success. The raw paycode and
										// message are always passed through as resultCode and
										// resultInfo.
										if ("0000".equals(paycode)) {
											obj.put("code", "0");
											obj.put("message", "支付成功");
										} else {
											obj.put("code", "-1");
											obj.put("message", "支付失败:" + message);
										}
										obj.put("resultCode", paycode);
										obj.put("resultInfo", message);
										callback.onCallBack(obj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
						unifyPayPlugin.sendPayRequest(req);
					}
				} catch (JSONException e) {
					if (callback != null) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("code", "-1");
							obj.put("message", "数据解析异常");
							callback.onCallBack(obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//支付宝
		webView.registerHandler("alipay", new MessageHandler() {
			@Override
			public void handleMessage(String data, final JsCallback callback) {
				try {
					JSONObject json = new JSONObject(data);
					final String orderInfo = json.optString("orderInfo");
					// The Handler is created in the handler call, so the result is processed on
					// that thread's looper, while payV2 blocks on the worker thread below.
					final Handler handler = new Handler(new Handler.Callback() {
						@SuppressWarnings("unchecked")
						@Override
						public boolean handleMessage(Message msg) {
							switch (msg.what) {
							case 112: {
								Map<String, String> resultMap = (Map<String, String>) msg.obj;
								AlipayResult alipayResult = new AlipayResult(resultMap);
								alipayResult.parse();
								String resultStatus = alipayResult.getResultStatus();
								if (callback != null) {
									try {
										JSONObject obj = new JSONObject();
										// Only resultStatus 9000 is reported as success. Every
										// other status gives code -1.
										if (TextUtils.equals(resultStatus, "9000")) {
											obj.put("code", "0");
											obj.put("message", "支付成功");
										} else {
											obj.put("code", "-1");
											obj.put("message", "支付失败");
										}
										callback.onCallBack(obj.toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								break;
							}
							default:
								break;
							}
							return false;
						}
					});
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// payV2 blocks until the payment flow ends, which is why it runs on
							// its own thread. what 112 routes the result map to the case above.
							PayTask alipay = new PayTask(
									activity);
							Map<String, String> result = alipay
									.payV2(orderInfo, true);
							Message msg = new Message();
							msg.what = 112;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				} catch (JSONException e) {
					if (callback != null) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("code", "-1");
							obj.put("message", "数据解析异常");
							callback.onCallBack(obj.toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		
		/** 调起系统分享 **/
		webView.registerHandler("shareText", new MessageHandler() {
			@Override
			public void handleMessage(String adata,
					final JsCallback callback) {
				try {
					JSONObject json = new JSONObject(adata);
					// This handler never calls back. Invalid JSON silently does nothing.
					String text = json.optString("text");
					Intent msgIntent = new Intent();
					msgIntent.setAction(Intent.ACTION_SEND);
					msgIntent.putExtra(Intent.EXTRA_TEXT, text);
					msgIntent.setType("text/plain");
					activity.startActivity(Intent.createChooser(msgIntent, "分享到"));
				} catch (JSONException e1) {
				}
			}
		});
		
		/** 检查文件是否存在 **/
		webView.registerHandler("isExistsFile", new MessageHandler() {
			@Override
			public void handleMessage(String adata, final JsCallback callback) {

				// If fileName is missing it stays empty. The path is then the download directory
				// itself, and isInsideDir rejects it because the canonical path lacks the trailing
				// separator.
				String fileName = "";
				try {
					JSONObject json = new JSONObject(adata);
					fileName = json.getString("fileName");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				String filePath = AppPaths.downloadDir + fileName;
				try {
					JSONObject result = new JSONObject();

					File file = new File(filePath);
					// The name is joined onto downloadDir and must resolve inside it, so a name
					// like ../x reports 0 even if that file exists.
					if (isInsideDir(AppPaths.downloadDir, filePath) && file.exists()) {
						result.put("isExists", "1");
					} else {
						result.put("isExists", "0");
					}
					result.put("filePath", filePath);
					result.put("fileName", fileName);
					callback.onCallBack(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	
		/** 下载文件 **/
		webView.registerHandler("downloadFile", new MessageHandler() {
			@Override
			public void handleMessage(String adata, final JsCallback callback) {

				String fileName = "";
				String url = "";
				String fileSize = "";
				try {
					JSONObject json = new JSONObject(adata);
					fileName = json.getString("fileName");
					url = json.getString("downloadUrl");
					fileSize = json.getString("size");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The directory is created before the download so that the FileOutputStream below
				// can create the file.
				File downloadDirFile = new File(AppPaths.downloadDir);

				if (!downloadDirFile.exists()) {
					downloadDirFile.mkdirs();
				}

				final String filePath = AppPaths.downloadDir + fileName;
				final String finalUrl = url;
				final String expectedSize = fileSize;

				// A name that resolves outside downloadDir is answered at once with code 0, and
				// nothing is fetched.
				if (!isInsideDir(AppPaths.downloadDir, filePath)) {
					try {
						JSONObject result = new JSONObject();
						result.put("code", "0");
						result.put("filePath", filePath);
						result.put("message", "");
						callback.onCallBack(result.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				final Handler handler= new Handler(new Handler.Callback() {
					@SuppressWarnings("unchecked")
					@Override
					public boolean handleMessage(Message msg) {
						switch (msg.what) {
							case 111: {
								try {
									JSONObject result = new JSONObject();
									File file = new File(filePath);
									if (file.exists()) {
										long fileSizeReal = file.length();
										// Code 1 requires the byte count on disk to equal the size
										// the page sent. The fallback -1 can never equal a file
										// length, so an unparsable size always gives code 0.
										long fileSizeExpect = AppHelper.parseIntOrDefault(expectedSize, -1);
										if (fileSizeReal == fileSizeExpect) {
											result.put("code", "1");
										} else {
											result.put("code", "0");
										}
									} else {
										result.put("code", "0");
									}
									result.put("filePath", filePath);
									// message holds the download's exception text, or an empty
									// string when the copy finished without error.
									result.put("message", msg.obj);
									callback.onCallBack(result.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								break;
							}
						default:
							break;
						}
						return false;
					}
				});
				
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						Map<String,String> resultMap = new HashMap<String,String>();
						
						try {
							InputStream is = null;
							File saveFile = new File(filePath);
							is = HttpUtil.getStream(finalUrl, null);
						    // append is false, so an existing file with the same name is
						    // overwritten from the start.
						    OutputStream os = new FileOutputStream(saveFile, false);

			                // The copy runs in 4096-byte chunks until read returns -1 at the end
			                // of the stream.
			                byte[] buffer = new byte[1024*4];
			                int len;
			                while ((len = is.read(buffer)) != -1) {
			                    os.write(buffer, 0, len);
			                }
			                os.close();
			                is.close();
						} catch (Exception e) {
							// Any failure, including the connection or a write, ends the copy. Its
							// message is handed back to the page through the Handler.
							resultMap.put("result", e.getMessage());
						}
						
						Message msg = new Message();
						msg.what = 111;
						msg.obj = resultMap.containsKey("result") ? resultMap.get("result") : "";
						handler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}
		});	
		
		/** 根据文件路径打开文件 **/
		webView.registerHandler("openFile", new MessageHandler() {
			@Override
			public void handleMessage(String adata, final JsCallback callback) {

				String filePath = "";
				try {
					JSONObject json = new JSONObject(adata);
					filePath = json.getString("filePath");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					JSONObject result = new JSONObject();
					
					File file = new File(filePath);
					// Only files inside downloadDir that exist are opened. Code 1 mirrors the
					// boolean returned by AppHelper.openFile.
					if (isInsideDir(AppPaths.downloadDir, filePath) && file.exists()) {
						boolean openFlag = AppHelper.openFile(activity, filePath);
						if(openFlag){
							result.put("code", "1");
						}else{
							result.put("code", "0");
						}
					} else {
						result.put("code", "0");
					}
					result.put("message", "");
					callback.onCallBack(result.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}

	/**
	 * Both paths are resolved with getCanonicalPath, which removes . and .. segments and follows
	 * symbolic links. The target must then start with the base plus a separator. For example, base
	 * /d with path /d/../e resolves to /e and gives false; /d itself also gives false. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 云闪付结果 (银联返回的 pay_result: success/fail/cancel) 回给 qmfpay 的页面
	 */
	public static void answerUPPay(JsCallback callback, Intent data) {
		// A null Intent is treated as cancel. Otherwise pay_result is used as-is. If it is null,
		// the comparison fails, and the page gets code -1 with message ending in null.
		String payResult = data == null ? "cancel" : data.getStringExtra("pay_result");
		try {
			JSONObject obj = new JSONObject();
			if ("success".equalsIgnoreCase(payResult)) {
				obj.put("code", "0");
				obj.put("message", "支付成功");
			} else {
				obj.put("code", "-1");
				obj.put("message", "支付失败:" + payResult);
			}
			// The raw pay_result string is passed on as resultCode in every case.
			obj.put("resultCode", payResult);
			callback.onCallBack(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化并配置 WebView
	 */
	public static void setupWebView(final Activity activity, BridgeWebView webView) {
        webView.setDefaultHandler(new DefaultMessageHandler());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            	// Downloads are not handled inside the WebView. The URL is passed to whichever app
            	// handles ACTION_VIEW for it.
            	Uri uir = Uri.parse(url);
            	Intent intent = new Intent(Intent.ACTION_VIEW,uir);
              	activity.startActivity(intent);
            }
        });
        
        WebSettings ws = webView.getSettings();
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setBuiltInZoomControls(true);
		ws.setDefaultTextEncodingName("utf-8");
		
		String orgUA = ws.getUserAgentString();
		
		StringBuffer sb = new StringBuffer();

		// The marker is added only when it is missing, so running setup again on the same WebView
		// does not stack version tags. The result is the original agent string plus "
		// DinghuoAppVersion/" and the app version.
		if (!orgUA.contains("DinghuoAppVersion")) {
			String versionInfo = " DinghuoAppVersion/" + AppHelper.getAppVersion();
			sb.append(versionInfo);
		}
		if(sb.length() > 0) {
			ws.setUserAgentString(orgUA + sb.toString());
		}
	}
}
