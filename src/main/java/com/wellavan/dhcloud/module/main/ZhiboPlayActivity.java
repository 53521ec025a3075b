/*
 * Plays a live stream for a viewer and runs the chat, likes, goods panel and co-streaming ("link
 * mic") features around it. initData must run before initView, because initView reads zhiboItem.
 * initView builds the views, registers the room listener and finally checks permissions. Once
 * permissions are granted, requestPullData fetches server data, and PullDataHandler then calls
 * enterRoom, which chains IM login, the room list and room entry with the pull URL into
 * anchorVideoView. Player events arrive through the listener's onError and trigger startPlaying.
 * Incoming custom messages carry numeric command strings, and the activity sends the same codes
 * itself: 2 on entry, 3 on leaving and 4 for a like. The flags roomEntered, enterSent, liveEnded
 * and playError gate leaving, one-time setup and which error or end UI is shown.
 */
package com.wellavan.dhcloud.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.like.TCHeartLayout;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.ScatterFlowerView;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.bean.TCChatEntity;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbPullDataResponse;
import com.wellavan.dhcloud.module.main.liveroom.IMLVBLiveRoomListener;
import com.wellavan.dhcloud.module.main.liveroom.MLVBLiveRoom;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AnchorInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.AudienceInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.LoginInfo;
import com.wellavan.dhcloud.module.main.liveroom.roomutil.commondef.RoomInfo;

import adapter.ChatListAdapter;
import adapter.ViewPagerAdapter;

import bridge.JsCallback;
import bridge.MessageHandler;

import dialog.BottomDialog;

import app.image.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import live.RateLimiter;
import live.ShareHelper;

import app.request.PostRequestExecutor;

import org.json.JSONObject;

import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;

import request.InteractRequest;
import app.request.ZbPullRequest;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.WebBridgeHelper;

/**
 * 直播播放页面
 *
 */
public class ZhiboPlayActivity extends BaseActivity implements View.OnClickListener,
		PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener {

	private RelativeLayout rootLayout;

	private TXCloudVideoView anchorVideoView;// 直播播放view
	private ImageView coverView;// 视频加载前的封面
	private ImageView exitView;// 退出按钮
	private TextView personsView;// 观看人数
	private ImageView endHeadView;// 结束页头像
	private TextView endAnchorView;// 结束页主播
	private LinearLayout endLayout;// 直播已结束页面

	private TextView introView;
	private ScrollView introScroll;
	private ViewPager contentPager;// 内容viewpager

	private ImageView promotionView;// 促销信息
	private TextView unreadView;// 未读消息
	private ListView msgListView;// 普通消息列表
	private TCHeartLayout heartLayout;

	private BridgeWebView webView;// 好物

	private TextView cartView;// 购物提醒
	private LinearLayout cartLayout;
	private TextView comeView;// 观众来往提醒
	private LinearLayout noticeLayout;// 公告
	private TextView noticeView;

	private RelativeLayout toolBarLayout;
	private TextView messageInputView;// 消息输入
	private ImageView barrageView;// 弹幕开关
	private TextView likeNumView;// 点赞数
	private FrameLayout productLayout;// 好物区
	private TextView productNumView;// 好物数量
	private ImageView cameraSwitchView;
	private LinearLayout linkMicContainer;// 连麦提示
	private LinearLayout linkMicLayout;// 连麦动态布局
	private ImageView menuArrowView;// 菜单入口
	private TextView menuNameView;

	/**
	 * Starts as the intent extra, and PullDataHandler replaces it with the server response before
	 * enterRoom reads the pull URL and IM fields.
	 */
	private ZhiboItem zhiboItem;// 直播信息
	/**
	 * Decides the second argument passed to startLocalPreview when a link-mic request is accepted;
	 * it is passed inverted, so false there means the camera is turned off.
	 */
	private boolean cameraOn = true;// 连麦相机是否是开启状态
	/**
	 * Shared with msgAdapter. It is changed only inside addChatEntity's UI-thread runnable, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<TCChatEntity> chatList = new ArrayList<>();// 普通消息集合
	private ChatListAdapter msgAdapter;// 普通消息适配器
	/**
	 * Counts only type 0 entries added while msgAdapter.trackUnread is set; clearUnread resets it
	 * to zero.
	 */
	private int unreadCount;// 未读普通消息数量

	/**
	 * Receives the pull-data response as message 29. The same handler is also given to interact
	 * requests and to submitTask.
	 */
	private PullDataHandler handler;// 消息中心
	private BottomDialog inputDialog;// 输入框
	/**
	 * Created lazily on the first like tap and kept for the rest of the activity, so it limits all
	 * later taps.
	 */
	private RateLimiter likeLimiter;

	private RelativeLayout h5Layout;// 好物区
	/**
	 * Cached applause overlay; showGuzhang looks it up under the tag "guzhang" in the root layout
	 * before inflating a new one.
	 */
	private View guzhangView;
	private ConfirmDialog linkMicCloseDialog;
	/**
	 * Shared across the applause timer ticks; it is reset to 0 each time the animation starts.
	 */
	private int rotateStep = 0;
	/**
	 * Seeded from the server's like_num, then incremented by the user's own permitted likes and by
	 * each received command 4.
	 */
	private int likeCount;// 点赞数
	/**
	 * Seeded from watch_num, then recomputed from the audience list after the entry message, and
	 * moved up or down by one on commands 2 and 3.
	 */
	private long watchNum;// 观看人数

	/**
	 * Each hint timer is cancelled and replaced when a new hint arrives, so only the latest hide
	 * task runs; onDestroy cancels all three.
	 */
	private Timer noticeTimer;// 公告定时器
	private Timer cartTimer;
	private Timer enterTimer;// 观众进入退出定时器
	/**
	 * When false, the chat list is hidden and enter/exit hints are skipped entirely.
	 */
	boolean barrageEnabled = true;// 弹幕开关

	/**
	 * Null until the first command 7 arrives; menuFirst makes only that first update reveal the
	 * menu in its open state.
	 */
	private MenuInfo menuInfo;// 菜单数据
	private boolean menuOpen = false;
	private boolean menuFirst = true;

	/**
	 * Set by the enterRoom success callback. It gates the exit message in leaveRoom and the pusher
	 * calls in onResume/onPause.
	 */
	private boolean roomEntered = false;// 是否进入直播间
	/**
	 * Ensures startPlaying sends the entry message and refreshes the audience count once, even if
	 * player start events repeat.
	 */
	private boolean enterSent = false;// 是否进入直播间消息是否发出
	/**
	 * Once set, handleExit finishes without confirming, and later play errors show no dialog.
	 */
	private boolean liveEnded = false;// 直播是否结束
	/**
	 * Set by a player error event; a later end command (6) is then ignored, so the error dialog
	 * stays instead of the end screen.
	 */
	private boolean playError = false;// 播放是否报错

	private ConfirmDialog tipDialog;// 提示框
	private ConfirmDialog endConfirmDialog;// 结束确认框

	/**
	 * Shared SDK instance obtained in initView and released with destroySharedInstance in
	 * onDestroy.
	 */
	private MLVBLiveRoom liveRoom;// 腾讯云直播sdk

	// 直播所需权限
	private String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
			"android.permission.WRITE_EXTERNAL_STORAGE"};

	// 请求pull数据
	private void requestPullData() {
		// Shows a loading indicator that stays until enterRoom fails, the pull fails, or
		// startPlaying hides it on the first playback event.
		AppLogger.logLive("get pulldata start:" + zhiboItem.live_id);
		showLoading("");
		// The request carries the handler, and case 29 of PullDataHandler processes its result.
		ZbPullRequest request = new ZbPullRequest(handler, zhiboItem.live_id);
		PostRequestExecutor.getInstance().execute(request);
	}

	// 添加一条聊天消息
	private void addChatEntity(final TCChatEntity entity) {
		// Posted to the UI thread because callers include SDK callbacks as well as UI code.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Keeps memory bounded: once more than 1000 entries are held, those in the first
				// 100 positions are removed before the new one is added.
				if (chatList.size() > 1000) {
					List<TCChatEntity> remove = chatList.subList(0, 100);
					chatList.removeAll(remove);
				}
				chatList.add(entity);
				// Any entry type shows the unread label while tracking is on, but only type 0
				// (plain chat) raises the count; type 4 notices only refresh the text.
				if (msgAdapter.trackUnread) {
					if (entity.getType() == 0) {
						unreadCount++;
					}
					unreadView.setVisibility(View.VISIBLE);
					unreadView.setText(String.format(getString(R.string.zhibo_unread_msg), String.valueOf(unreadCount)));
				}
				msgAdapter.notifyDataSetChanged();
			}
		});
	}

	// 进入直播间
	private void enterRoom() {
		// Any live_status other than "0" or "2", including null, goes on to the pull URL check.
		if ("0".equals(zhiboItem.live_status)) {
			// 直播尚未开始
			hideLoading();
			tipDialog.setMessage(getString(R.string.zhibo_notstart));
			tipDialog.show();
			AppLogger.logLive("live not start");
		} else if ("2".equals(zhiboItem.live_status)) {
			// 此直播已结束
			hideLoading();
			tipDialog.setMessage(getString(R.string.zhibo_hasend));
			tipDialog.show();
			AppLogger.logLive("live hava end");
		} else if (TextUtils.isEmpty(zhiboItem.pull_url)) {
			// 拉流地址为空
			hideLoading();
			tipDialog.setMessage(getString(R.string.zhibo_url_empty));
			tipDialog.show();
			AppLogger.logLive("pull_url is empty");
		} else {
			// im登录
			LoginInfo loginInfo = new LoginInfo();
			// im_appid must be a decimal number; Long.parseLong throws on anything else before
			// login starts.
			loginInfo.sdkAppID = Long.parseLong(zhiboItem.im_appid);
			loginInfo.userID = zhiboItem.im_id;
			loginInfo.userSig = zhiboItem.im_usersig;
			loginInfo.userName = zhiboItem.im_name;
			loginInfo.userAvatar = "";
			// Login, then the room list, then room entry. Each failure hides loading and shows
			// tipDialog, whose OK button leaves the room and finishes the activity.
			liveRoom.login(loginInfo, new IMLVBLiveRoomListener.LoginCallback() {

				@Override
				public void onError(int errCode, final String errInfo) {
					hideLoading();
					tipDialog.setMessage(
							String.format(getString(R.string.zhibo_fail_reason), "imlogin error:" + errCode + "&&" + errInfo));
					tipDialog.show();
					AppLogger.logLive("live login errCode:" + errCode + " errInfo:" + errInfo);
				}

				@Override
				public void onSuccess() {
					// The callback's room list is not inspected; success simply continues to
					// enterRoom with the group ID and pull URL.
					liveRoom.getRoomList(0, 10000, new IMLVBLiveRoomListener.GetRoomListCallback() {
						@Override
						public void onError(int errCode, final String errInfo) {
							hideLoading();
							tipDialog.setMessage(String.format(getString(R.string.zhibo_fail_reason),
									"getroomlist error:" + errCode + "&&" + errInfo));
							tipDialog.show();
							AppLogger.logLive("live getroomlist errCode:" + errCode + " errInfo:" + errInfo);
						}

						@Override
						public void onSuccess(final ArrayList<RoomInfo> roomInfoList) {
							liveRoom.enterRoom(zhiboItem.im_group_id, zhiboItem.pull_url, anchorVideoView,
									new IMLVBLiveRoomListener.EnterRoomCallback() {
										@Override
										public void onSuccess() {
											// 进入直播间成功
											roomEntered = true;
										}

										@Override
										public void onError(int errCode, final String errInfo) {
											hideLoading();
											// Error code 10010 gets the plain connect-failure
											// text; every other code gets the generic reason
											// string built from the code and info.
											if (errCode == 10010) {
												tipDialog.setMessage(getString(R.string.zhibo_connect_fail));
											} else {
												tipDialog.setMessage(String.format(getString(R.string.zhibo_fail_reason),
														"enterRoom error:" + errCode + "&&" + errInfo));
											}
											tipDialog.show();
											AppLogger.logLive("live enterRoom errCode:" + errCode + " errInfo:" + errInfo);
										}
									});
						}
					});
				}
			});
		}
	}

	// 申请权限
	@OnPermissionGranted(2184)
	private void permissionJudge() {
		// The request below uses code 2184, the same value as the annotation on this method.
		if (PermissionHelper.hasPermissions(this, permissions)) {
			requestPullData();
		} else {
			PermissionHelper.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this,
					2184, permissions).setRationale(R.string.zhibo_permission_hint)
					.setTheme(R.style.PermissionAlertDialog).build());
		}
	}

	/**
	 * Called both from a tap on the unread label and when the adapter reports the list scrolled to
	 * the bottom.
	 */
	private void clearUnread() {
		msgAdapter.trackUnread = false;
		unreadView.setVisibility(View.GONE);
		unreadCount = 0;
		msgAdapter.notifyDataSetChanged();
	}

	// 开始播放
	private void startPlaying() {
		// startPlaying is only reached while enterSent is false, and it sets the flag at once, so
		// everything in this method runs a single time.
		if (!enterSent) {
			enterSent = true;
			// Command 2 with an empty payload; other viewers handle it in onUserEnter.
			liveRoom.sendRoomCustomMsg(String.valueOf(2), "",
					new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
						@Override
						public void onError(int errCode, final String errInfo) {
							// Code 10017 is handled as a muted state: the input is disabled, but
							// the audience count is still refreshed.
							if (errCode == 10017) {
								showNotSpeak();
							}
							liveRoom.getAudienceList(new IMLVBLiveRoomListener.GetAudienceListCallback() {
								@Override
								public void onSuccess(ArrayList<AudienceInfo> roomAudienceList) {
									if (roomAudienceList != null) {
										// The list size minus one: five audience entries give 4.
										// An empty list gives -1, which updateWatchNum hides
										// because it is not positive.
										watchNum = roomAudienceList.size() - 1;
									} else {
										watchNum = 0;
									}
									updateWatchNum();
								}

								@Override
								public void onError(int errCode, final String errInfo) {
								}
							});
						}

						@Override
						public void onSuccess() {
							liveRoom.getAudienceList(new IMLVBLiveRoomListener.GetAudienceListCallback() {
								@Override
								public void onSuccess(ArrayList<AudienceInfo> roomAudienceList) {
									if (roomAudienceList != null) {
										watchNum = roomAudienceList.size() - 1;
									} else {
										watchNum = 0;
									}
									updateWatchNum();
								}

								@Override
								public void onError(int errCode, final String errInfo) {
								}
							});
						}
					});
		}
		// 进入直播间成功显示直播间布局信息
		hideLoading();
		toolBarLayout.setVisibility(View.VISIBLE);
		// For example, a product_num of "3" shows the goods entry, while a missing or non-numeric
		// value falls back to 0 and leaves it hidden.
		if (AppHelper.parseIntOrDefault(zhiboItem.product_num, 0) > 0) {
			productLayout.setVisibility(View.VISIBLE);
		}
		if (AppHelper.parseIntOrDefault(zhiboItem.promotion_num, 0) > 0) {
			promotionView.setVisibility(View.VISIBLE);// 促销消息显示
			promotionView.setOnClickListener(this);
		}
		msgListView.setVisibility(View.VISIBLE);
		// 去除封面
		coverView.setVisibility(View.GONE);

		// The end page avatar and name are filled in now, so showLiveEnded only has to change
		// visibility.
		ImageLoader.with(this).load(zhiboItem.anchor_face).placeholder(ContextCompat.getDrawable(this, R.drawable.head_default)).into(endHeadView);
		endAnchorView.setText(zhiboItem.anchor_name);// 主播信息

		WebBridgeHelper.setupWebView(this, webView);
		WebBridgeHelper.registerJsBridgeHandlers(this, webView);
		// JS calls "closeWindow" to hide the goods panel without any native button.
		webView.registerHandler("closeWindow", new MessageHandler() {
			@Override
			public void handleMessage(String data, JsCallback function) {
				h5Layout.setVisibility(View.GONE);
			}
		});
		// The content is re-sent as command 9 with payload {"m": content}, the same shape
		// showCartHint reads on receiving clients. productnum updates the goods badge, and
		// malformed JSON is ignored.
		webView.registerHandler("sendLiveMessage", new MessageHandler() {
			@Override
			public void handleMessage(String data, JsCallback function) {
				try {
					JSONObject object = new JSONObject(data);
					String content = object.optString("content");
					String productNum = object.optString("productnum");
					if (!TextUtils.isEmpty(content)) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("m",content);
						liveRoom.sendRoomCustomMsg(String.valueOf(9),
								jsonObject.toString(), null);
					}
					if (!TextUtils.isEmpty(productNum)) {
						productNumView.setText(productNum);
						productNumView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {

				}
			}
		});
	}

	// 发送点赞/分享消息
	private void sendInteractMessage(String hitType, String goodId) {
		// onClick sends hitType "1" for share with a null goods ID, and "2" for like with goods ID
		// "1".
		InteractRequest request = new InteractRequest(handler, hitType, zhiboItem.live_id, goodId);
		PostRequestExecutor.getInstance().execute(request);
	}

	// 展示播放结束UI
	private void showLiveEnded() {
		// Set before anything else, so later player errors skip the dialog and exit no longer asks
		// for confirmation.
		liveEnded = true;
		// Leaves without a loading wait and without finishing, so the end layout stays on screen.
		leaveRoom(false, false);
		exitView.setVisibility(View.GONE);
		personsView.setVisibility(View.GONE);
		toolBarLayout.setVisibility(View.GONE);
		msgListView.setVisibility(View.INVISIBLE);
		coverView.setVisibility(View.VISIBLE);
		endLayout.setVisibility(View.VISIBLE);
	}

	// 禁言操作
	private void showNotSpeak() {
		// Disabling the input stops the bottom dialog from opening; onSpeakAllowed reverses all
		// three changes.
		messageInputView.setText(getString(R.string.zhibo_hint_notspeak));
		messageInputView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zhibo_notspeak, 0, 0, 0);
		messageInputView.setEnabled(false);
	}

	// 更新点赞数
	private void increaseLikeCount() {
		// Pre-increment, so the count shown is the new value.
		ShareHelper.setCountText(likeNumView, ++likeCount);
	}

	// 刷新观看人数
	private void updateWatchNum() {
		// The text is always updated, but the label is shown only for a positive count; 0 or -1
		// hides it.
		personsView.setText(String.format(getString(R.string.zhibo_watchnum), "" + watchNum));
		if (watchNum > 0) {
			personsView.setVisibility(View.VISIBLE);
		} else {
			personsView.setVisibility(View.GONE);
		}
	}

	// 退出连麦
	private void quitLinkMic() {
		// Removes every tile, including remote anchors' tiles, before stopping the local preview;
		// the callback results are ignored.
		linkMicLayout.removeAllViews();
		liveRoom.stopLocalPreview();
		liveRoom.quitJoinAnchor(new IMLVBLiveRoomListener.QuitAnchorCallback() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onError(int errCode, String errInfo) {

			}
		});
	}

	// 处理退出事件
	private void handleExit() {
		// After the live ends, exit finishes at once; otherwise the confirm dialog's OK leaves the
		// room first.
		if (liveEnded) {
			finish();
		} else {
			endConfirmDialog.show();
		}
	}

	// 发送文本消息
	public void sendTextMessage(final String text) {
		// The local echo, labelled with the self name, is added only after the SDK confirms
		// sending, so failed messages never appear in the list.
		liveRoom.sendRoomTextMsg(text, new IMLVBLiveRoomListener.SendRoomTextMsgCallback() {
			@Override
			public void onSuccess() {// 发送成功
				TCChatEntity entity = new TCChatEntity();
				entity.setSenderName(getString(R.string.zhibo_user_self));
				entity.setContent(text);
				entity.setType(0);
				addChatEntity(entity);
			}

			@Override
			public void onError(int errCode, String errInfo) {
				// 10017 shows the "cannot send" toast, matching how the entry message treats that
				// code as muted.
				if (errCode == 10017) {
					Toast.makeText(context, context.getString(R.string.zhibo_msg_notcansend), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.zhibo_sendtext_fail), Toast.LENGTH_SHORT).show();
				}
				AppLogger.logLive("sendGroupTextMessage error:" + errCode + "&&" + errInfo);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_zbroom;
	}

	@Override
	public void initData() {
		// The handler is created first so any later request can hold it; the intent extra
		// "zhiboitem" supplies the initial item.
		handler = new PullDataHandler(this);
		zhiboItem = (ZhiboItem) getIntent().getSerializableExtra("zhiboitem");
	}

	@Override
	public void initView() {
		rootLayout = findViewById(R.id.root);
		anchorVideoView = findViewById(R.id.anchor_video_view);

		// The listener is registered before the permission check below, so no room events can
		// arrive without a listener.
		liveRoom = MLVBLiveRoom.sharedInstance(getApplicationContext());

		liveRoom.setListener(new IMLVBLiveRoomListener() {
			@Override
			public void onAnchorEnter(final AnchorInfo anchorInfo) {
				// 有人连麦
				if (linkMicLayout.findViewWithTag(anchorInfo.userID) == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					final View view = inflater.inflate(R.layout.zhibo_linkmic_item, null);
					view.setTag(anchorInfo.userID);

					TextView name = view.findViewById(R.id.tv_linkmic_name);
					name.setText(anchorInfo.userName);

					linkMicLayout.addView(view);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					// The view was inflated with a null parent, so its layout params exist only
					// after addView supplies defaults; that is why the cast and margin come after
					// adding it.
					params.setMargins(0, 0, 0, AppHelper.dpToPx(context, 12));

					view.findViewById(R.id.iv_linkmic_load).setVisibility(View.GONE);
					// If remote playback fails, the anchor is kicked from the co-stream and its
					// tile and remote view are removed.
					liveRoom.startRemoteView(anchorInfo, view.findViewById(R.id.txvideo_linkmic), new IMLVBLiveRoomListener.PlayCallback() {
						@Override
						public void onBegin() {

						}

						@Override
						public void onError(int errCode, String errInfo) {
							liveRoom.kickoutJoinAnchor(anchorInfo.userID);
							linkMicLayout.removeView(view);
							liveRoom.stopRemoteView(anchorInfo);
						}

						@Override
						public void onEvent(int event, Bundle param) {

						}
					});
				}
			}

			@Override
			public void onAnchorExit(AnchorInfo anchorInfo) {
				// Stops the remote view even if no tile with that user ID was found.
				View remove = linkMicLayout.findViewWithTag(anchorInfo.userID);
				if (remove != null) {
					linkMicLayout.removeView(remove);
				}
				liveRoom.stopRemoteView(anchorInfo);
			}

			// 观众进入了直播
			@Override
			public void onAudienceEnter(AudienceInfo audienceInfo) {
			}

			// 观众退出直播间
			@Override
			public void onAudienceExit(AudienceInfo audienceInfo) {
			}

			@Override
			public void onDebugLog(String log) {
			}

			// 直播播放
			@Override
			public void onError(int event, String text, Bundle extra) {
				String message = "receive palyevent: " + event + ", " + text;
				// Events 2004 or 2003 start the UI only while the entry message is unsent, so
				// repeated start events do nothing.
				if (!enterSent && (event == 2004 || event == 2003)) {
					// 开始播放
					AppLogger.logLive(message);
					startPlaying();
				} else if (event == -2301 || event == 2006) {
					AppLogger.logLive(message);
					// 视频播放错误
					playError = true;
					hideLoading();
					if (liveEnded) {
						return;
					}
					tipDialog.setMessage(getString(R.string.zhibo_connect_fail));
					tipDialog.show();
				}
			}

			// 连麦被迫断开
			@Override
			public void onKickoutJoinAnchor() {
				quitLinkMic();
			}

			@Override
			public void onQuitRoomPK(AnchorInfo anchorInfo) {

			}

			// 自定义消息
			@Override
			public void onRecvRoomCustomMsg(String roomID, String userID, String userName, String userAvatar, String cmd, String message) {
				// The command string is parsed as an int. Codes 2, 3 and 4 match what this
				// activity sends for entry, leaving and likes; unknown codes fall through to
				// default.
				switch (Integer.parseInt(cmd)) {
				case 16:
					showGuzhang();
					break;
				case 15:
					showScatterFlower();
					break;
				case 1:
					addTextMessage(userName, message);
					break;
				case 2:
					onUserEnter(userName);
					break;
				case 3:
					onUserExit(userName);
					break;
				case 4:
					showHeartAnimation();
					break;
				// After a play error, the end command is ignored so the connect-failure dialog is
				// not replaced by the end screen.
				case 6:// 直播结束
					if (playError) {
						return;
					}
					showLiveEnded();
					break;
				case 9:
					showCartHint(message);
					break;
				case 7:
					updateMenu(message);
					break;
				case 10:// 禁言
					onMsgRejected(userName, message);
					break;
				case 11:// 禁言解除
					onSpeakAllowed(message);
					break;
				case 8:
					showNotice(message);
					break;
				case 12:// 请求连麦
					onLinkMicRequest(userID, userName, message);
					break;
				default:
					break;
				}
			}

			// 文本消息
			@Override
			public void onRecvRoomTextMsg(String roomID, String userID, String userName, String userAvatar, String message) {
				// Plain text messages go in as type 0, so they count toward unread.
				addTextMessage(userName, message);
			}

			@Override
			public void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason) {

			}

			@Override
			public void onRequestRoomPK(AnchorInfo anchorInfo) {

			}

			@Override
			public void onRoomDestroy(String roomID) {

			}

			@Override
			public void onWarning(int event, String text, Bundle bundle) {

			}

		});

		// The cover stays visible until startPlaying hides it, and showLiveEnded shows it again
		// behind the end layout.
		coverView = findViewById(R.id.iv_cover);
		coverView.setVisibility(View.VISIBLE);
		ImageLoader.with(this).load(zhiboItem.cover_picture).placeholder(ContextCompat.getDrawable(this, R.drawable.dhcloud_welcome)).into(coverView);
		exitView = findViewById(R.id.iv_exit);
		exitView.setOnClickListener(this);
		endLayout = findViewById(R.id.lay_end);
		endLayout.setVisibility(View.GONE);
		findViewById(R.id.iv_end_exit).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_end_name)).setText(zhiboItem.theme_content); // 直播结束主题信息
		endHeadView = findViewById(R.id.iv_end_head);
		endAnchorView = findViewById(R.id.tv_end_anchor);
		contentPager = findViewById(R.id.vp_content);

		// Page 0 is the introduction and page 1 the player overlay; setCurrentItem(1) opens on the
		// player.
		List<View> pages = new ArrayList<View>();// viewpager内容
		final View introPage = LayoutInflater.from(this).inflate(R.layout.zhibo_intro_layout, null);
		pages.add(introPage);
		final View playPage = LayoutInflater.from(this).inflate(R.layout.zhibo_play_layout, null);
		pages.add(playPage);
		ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
		contentPager.setAdapter(adapter);
		contentPager.setCurrentItem(1);

		// These views live in the inflated pager pages, not the activity layout, so they are found
		// through introPage or playPage.
		introScroll = introPage.findViewById(R.id.sv_intro);
		introView = introPage.findViewById(R.id.tv_intro);
		personsView = playPage.findViewById(R.id.tv_persons);
		personsView.setVisibility(View.GONE);// 默认0个人观看
		noticeLayout = playPage.findViewById(R.id.lay_noticehint);
		noticeView = playPage.findViewById(R.id.tv_noticehint);
		cartLayout = playPage.findViewById(R.id.lay_carthint);
		cartLayout.setVisibility(View.GONE);// 默认无购物消息
		cartView = playPage.findViewById(R.id.tv_carthint);
		comeView = playPage.findViewById(R.id.tv_comehint);
		promotionView = playPage.findViewById(R.id.iv_promotion);
		unreadView = playPage.findViewById(R.id.tv_unread);
		unreadView.setOnClickListener(this);
		toolBarLayout = playPage.findViewById(R.id.rlay_tool_bar);
		toolBarLayout.setVisibility(View.GONE);// 默认工具栏不显示
		messageInputView = playPage.findViewById(R.id.tv_message_input);
		messageInputView.setOnClickListener(this);
		playPage.findViewById(R.id.iv_share).setOnClickListener(this);
		barrageView = playPage.findViewById(R.id.iv_barrage);
		barrageView.setOnClickListener(this);
		playPage.findViewById(R.id.flay_like).setOnClickListener(this);
		likeNumView = playPage.findViewById(R.id.tv_likenum);
		productLayout = playPage.findViewById(R.id.flay_product);
		productLayout.setOnClickListener(this);
		productLayout.setVisibility(View.GONE);// 好物区初始化不显示
		productNumView = playPage.findViewById(R.id.tv_productnum);
		menuArrowView = playPage.findViewById(R.id.iv_menuclick);
		menuArrowView.setOnClickListener(this);
		menuNameView = playPage.findViewById(R.id.tv_menuname);
		menuNameView.setOnClickListener(this);

		inputDialog = new BottomDialog(this, R.style.InputDialog);
		inputDialog.setOnSendListener(new BottomDialog.OnSendListener() {
			@Override
			public void onSend(String msg, boolean danmuOpen) {
				// Every send from the bottom dialog goes through sendTextMessage, so it is subject
				// to the same mute and error handling.
				sendTextMessage(msg);
			}
		});

		msgListView = playPage.findViewById(R.id.im_msg_listview);
		msgListView.setVisibility(View.INVISIBLE);
		// The adapter receives the list view and chatList, and bottom-reached events clear the
		// unread state.
		msgAdapter = new ChatListAdapter(this, msgListView, chatList);
		msgAdapter.setOnBottomReachedListener(new ChatListAdapter.OnBottomReachedListener() {
			@Override
			public void onBottomReached() {
				clearUnread();
			}
		});
		msgListView.setAdapter(msgAdapter);
		heartLayout = playPage.findViewById(R.id.heart_layout);

		h5Layout = playPage.findViewById(R.id.rlay_h5product);
		h5Layout.setVisibility(View.GONE);
		playPage.findViewById(R.id.h5_otherarea).setOnClickListener(this);
		webView = playPage.findViewById(R.id.h5_webView);
		linkMicLayout = playPage.findViewById(R.id.lay_linkmic_content);
		linkMicContainer = playPage.findViewById(R.id.lay_linkmic);
		cameraSwitchView = playPage.findViewById(R.id.iv_linkmic_opencamera);
		cameraSwitchView.setOnClickListener(this);
		playPage.findViewById(R.id.tv_linkmic_reject).setOnClickListener(this);
		playPage.findViewById(R.id.tv_linkmic_accept).setOnClickListener(this);

		// Used for every fatal message, from not-started and pull failure to login and playback
		// errors; its single button leaves the room and finishes.
		tipDialog = new ConfirmDialog(this, "", ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button3:// 确定
					tipDialog.dismiss();
					leaveRoom(true, true);
				default:
					break;
				}
			}
		});

		// button1 confirms and waits for the exit message before finishing; button2 only
		// dismisses.
		endConfirmDialog = new ConfirmDialog(this, "", getString(R.string.zhibo_end_confirm), ConfirmDialog.TYPE_DOUBLE, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button1:// 确定
					endConfirmDialog.dismiss();
					leaveRoom(true, true);
					break;
				case R.id.button2:// 取消
					endConfirmDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});

		// Runs last so all views and dialogs exist before the pull response can reach enterRoom or
		// tipDialog.
		permissionJudge();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A permanent denial closes the activity; any other denial asks again, so each refusal
		// brings the prompt back.
		if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
			Toast.makeText(this, getString(R.string.zhibo_notallpermission_hint), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			permissionJudge();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {
		// Declining the rationale also closes the activity, since playback never starts without
		// the permissions.
		Toast.makeText(this, getString(R.string.zhibo_notallpermission_hint), Toast.LENGTH_SHORT).show();
		finish();
	}

	// 购物信息
	public void showCartHint(String message) {
		// Expects {"m": text}. An empty m or malformed JSON leaves the current hint unchanged.
		try {
			JSONObject jsonObject = new JSONObject(message);
			String hint = jsonObject.optString("m");
			if (!TextUtils.isEmpty(hint)) {
				cartLayout.setVisibility(View.VISIBLE);
				cartView.setText(hint);
				cartView.requestFocus();
				cartView.requestFocusFromTouch();
				// Cancelling the old timer gives the new hint a full 10 seconds instead of being
				// hidden by the previous hide task.
				if (cartTimer != null) {
					cartTimer.cancel();
					cartTimer = null;
				}
				cartTimer = new Timer();
				cartTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cartLayout.setVisibility(View.GONE);
							}
						});
					}
				}, 10 * 1000);
			}
		} catch (Exception e) {
		}
	}

	// 用户进入直播间
	public void onUserEnter(String userName) {
		// The count changes even when barrage is off; only the visible hint depends on
		// barrageEnabled.
		watchNum++;
		updateWatchNum();
		if (barrageEnabled) {
			comeView.setText(userName + " " + getString(R.string.zhibo_user_enterhint));
			comeView.setVisibility(View.VISIBLE);
			if (enterTimer != null) {
				enterTimer.cancel();
				enterTimer = null;
			}
			enterTimer = new Timer();
			enterTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							comeView.setVisibility(View.GONE);
						}
					});
				}
			}, 10 * 1000);
		}
	}

	// 用户离开直播间
	public void onUserExit(String userName) {
		// Floors the count at zero, so an exit arriving before the count is set cannot drive it
		// negative from here.
		if (watchNum > 0) {
			watchNum--;
		} else {
			watchNum = 0;
		}
		updateWatchNum();
		if (barrageEnabled) {
			comeView.setText(userName + " " + getString(R.string.zhibo_user_exithint));
			comeView.setVisibility(View.VISIBLE);
			if (enterTimer != null) {
				enterTimer.cancel();
				enterTimer = null;
			}
			enterTimer = new Timer();
			enterTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							comeView.setVisibility(View.GONE);
						}
					});
				}
			}, 10 * 1000);
		}
	}

	// 展示鼓掌动画
	public void showGuzhang() {
		// The applause overlay is added to the root once and reused through its tag.
		RelativeLayout layout = findViewById(R.id.root);
		guzhangView = layout.findViewWithTag("guzhang");
		if (guzhangView == null) {
			guzhangView = LayoutInflater.from(this).inflate(R.layout.zhibo_guzhang_layout, null);
			guzhangView.setTag("guzhang");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(guzhangView, params);
			guzhangView.setVisibility(View.GONE);
		}
		// Taps while the animation runs are ignored. Ticks come every 300 ms from time 0; at step
		// 13 the rotation is 390 degrees, the timer cancels, and the overlay hides at about 3.6
		// seconds.
		if (guzhangView.getVisibility() != View.VISIBLE) {
			guzhangView.setVisibility(View.VISIBLE);
			rotateStep = 0;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					rotateStep++;
					View imageView = guzhangView.findViewById(R.id.iv_guzhang_caitiao);
					imageView.setRotation(rotateStep * 30);
					if (rotateStep > 12) {
						timer.cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								guzhangView.setVisibility(View.GONE);
							}
						});
					}
				}
			}, 0, 300);
		}
	}

	// 更新信息
	public void updateMenu(String message) {
		// Reads u (URL), n (name) and d (ID). menuInfo is replaced before parsing, so malformed
		// JSON still leaves a new empty MenuInfo.
		try {
			menuInfo = new MenuInfo();
			JSONObject jsonObject = new JSONObject(message);
			menuInfo.setUrl(jsonObject.optString("u"));
			menuInfo.setName(jsonObject.optString("n"));
			menuInfo.setId(jsonObject.optString("d"));

			menuNameView.setText(menuInfo.getName());
			// Only the first menu update reveals the menu and marks it open; later ones change
			// just the name.
			if (menuFirst) {
				menuFirst = false;
				menuNameView.setVisibility(View.VISIBLE);
				menuArrowView.setVisibility(View.VISIBLE);
				menuNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toclose, 0);
				menuOpen = true;
			}
		} catch (Exception e) {
		}
	}

	// 消息拒绝
	public void onMsgRejected(String userName, String message) {
		// Reads d (the target user ID) and m (the reason). If d is this viewer's IM ID, a fixed
		// notice is added and the input is muted; for other users the reason is shown only when it
		// is non-empty.
		try {
			JSONObject jsonObject = new JSONObject(message);
			String userID = jsonObject.optString("d");
			String reason = jsonObject.optString("m");
			if (zhiboItem.im_id.equals(userID)) {
				TCChatEntity entity = new TCChatEntity();
				entity.setSenderName(userName);
				entity.setContent(getString(R.string.zhibo_msg_notcansend));
				// Type 4 entries show the unread label but do not raise unreadCount.
				entity.setType(4);
				addChatEntity(entity);
				showNotSpeak();
			} else if (!TextUtils.isEmpty(reason)) {
				TCChatEntity entity = new TCChatEntity();
				entity.setSenderName(userName);
				entity.setContent(reason);
				entity.setType(4);
				addChatEntity(entity);
			}
		} catch (Exception e) {
		}
	}

	// 放开禁言
	public void onSpeakAllowed(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			String userID = jsonObject.optString("d");
			// Only a message naming this viewer's IM ID restores the input.
			if (zhiboItem.im_id.equals(userID)) {
				messageInputView.setText(getString(R.string.zhibo_tosend));
				messageInputView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				messageInputView.setEnabled(true);
			}
		} catch (Exception e) {
		}
	}

	// 展示公告
	public void showNotice(String message) {
		// Expects m (the text) and t (seconds). A new notice cancels the pending hide of the old
		// one before a new duration is applied.
		try {
			JSONObject jsonObject = new JSONObject(message);
			String notice = jsonObject.optString("m");
			String durationStr = jsonObject.optString("t");
			if (!TextUtils.isEmpty(notice)) {
				noticeLayout.setVisibility(View.VISIBLE);
				noticeView.setText(notice);
				noticeView.requestFocus();
				noticeView.requestFocusFromTouch();

				if (noticeTimer != null) {
					noticeTimer.cancel();
					noticeTimer = null;
				}

				// 60 is the fallback passed to parseIntOrDefault for a missing or unusable t; for
				// example, "5" hides the notice after 5000 ms.
				int duration = AppHelper.parseIntOrDefault(durationStr, 60);

				// 时长为0时公告常驻
				if (duration == 0) {
					return;
				}

				noticeTimer = new Timer();
				noticeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								noticeLayout.setVisibility(View.GONE);
							}
						});
					}
				}, duration * 1000);
			}
		} catch (Exception e) {
		}
	}

	// 添加一条消息
	public void addTextMessage(String senderName, String msgText) {
		// Always type 0, so these messages count toward unread.
		TCChatEntity dmMsg = new TCChatEntity();
		dmMsg.setSenderName(senderName);
		dmMsg.setContent(msgText);
		dmMsg.setType(0);
		addChatEntity(dmMsg);
	}

	// 连麦请求
	public void onLinkMicRequest(String userID, String userName, String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			String applyUserId = jsonObject.optString("d");
			// Only a request addressed to this viewer shows the prompt, and the camera toggle is
			// reset to on each time.
			if (zhiboItem.im_id.equals(applyUserId)) {
				linkMicContainer.setVisibility(View.VISIBLE);
				cameraOn = true;
				cameraSwitchView.setImageResource(R.drawable.setting_switch_on);
			}
		} catch (Exception e) {

		}
	}

	// 展示撒花动画
	public void showScatterFlower() {
		// The flower view is created once under the tag "sahua"; later calls restart the same
		// view.
		RelativeLayout layout = findViewById(R.id.root);
		ScatterFlowerView scatterFlowerView = (ScatterFlowerView) layout.findViewWithTag("sahua");
		if (scatterFlowerView == null) {
			scatterFlowerView = new ScatterFlowerView(this, R.drawable.zhibo_sahuaicon);
			scatterFlowerView.setTag("sahua");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layout.addView(scatterFlowerView, params);
		}
		scatterFlowerView.start();
	}

	// 展示点赞动画
	public void showHeartAnimation() {
		if (heartLayout != null) {
			heartLayout.addHeart();
		}
		// The count rises even if the heart layout is missing.
		increaseLikeCount();
	}

	/**
	 * Holds the activity through a WeakReference, so a late response neither keeps a destroyed
	 * activity alive nor touches it.
	 */
	private static class PullDataHandler extends Handler {
		private WeakReference<ZhiboPlayActivity> activityRef;

		private PullDataHandler(ZhiboPlayActivity activity) {
			activityRef = new WeakReference<ZhiboPlayActivity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			ZhiboPlayActivity activity = activityRef.get();
			// A collected activity makes the message a no-op.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case 29:// 获取直播相关数据
				HttpGetZbPullDataResponse response = (HttpGetZbPullDataResponse) msg.obj;
				// On failure, the server's message is shown if present, otherwise the generic
				// network error; the tip's OK leaves the room.
				if (response != null && response.isSuccess()) {
					// From here on zhiboItem is the server copy, so the pull URL, IM fields and
					// live status used by enterRoom come from this response, not from the intent
					// extra.
					activity.zhiboItem = response.getData(); // 获取其中包含的可播地址
					try {
						// A non-numeric watch_num or like_num throws here and skips the notice and
						// intro setup below, but enterRoom still runs after the catch.
						activity.watchNum = Long.parseLong(activity.zhiboItem.watch_num);
						activity.likeCount = Integer.parseInt(activity.zhiboItem.like_num);
						ShareHelper.setCountText(activity.likeNumView, activity.likeCount);

						if (!TextUtils.isEmpty(activity.zhiboItem.live_notice)) {
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("m",activity.zhiboItem.live_notice);
								// t of "0" makes the initial notice stay until a later notice
								// replaces it.
								jsonObject.put("t",String.valueOf(0));
								activity.showNotice(jsonObject.toString());
							} catch (Exception e) {

							}
						}

						// An empty introduction hides the whole scroll area instead of showing a
						// blank page.
						if (TextUtils.isEmpty(activity.zhiboItem.introduce)) {
							activity.introScroll.setVisibility(View.GONE);
						} else {
							activity.introScroll.setVisibility(View.VISIBLE);
							activity.introView.setText(activity.zhiboItem.introduce);
						}
					} catch (Exception e) {

					}

					// Runs whether or not the counts and notice setup above succeeded.
					activity.enterRoom();

					AppLogger.logLive("pulldata end suc");
				} else {
					activity.hideLoading();
					String tip = activity.getString(R.string.network_error);
					if (response != null && !TextUtils.isEmpty(response.getMessage())) {
						tip = response.getMessage();
					}
					activity.tipDialog.setMessage(tip);
					activity.tipDialog.show();

					AppLogger.logLive("pulldata end fail:" + tip);
				}
				break;
			default:
				break;
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping outside the web panel closes it, just as the JS "closeWindow" handler does.
		case R.id.h5_otherarea:
			h5Layout.setVisibility(View.GONE);
			break;
		case R.id.flay_product: {// H5弹出框
			h5Layout.setVisibility(View.VISIBLE);// 显示H5框
			// The millisecond timestamp gives every open a distinct URL, and cookies are synced
			// before loading so the page shares the app session.
			String url = AppHelper.getServerUrl() + "/h5fw/#/_react_/liveGoodList/" + zhiboItem.live_id + "?t=" + (new Date()).getTime();
			AppHelper.syncCookies(this, webView, url);
			webView.loadUrl(url);
			break;
		}
		case R.id.iv_barrage:
			// Turning barrage off hides the chat list and any enter/exit hint; turning it on shows
			// only the list.
			if (barrageEnabled) {
				barrageEnabled = false;
				barrageView.setImageResource(R.drawable.zhibo_danmu_off);
				msgListView.setVisibility(View.INVISIBLE);
				comeView.setVisibility(View.GONE);
			} else {
				barrageEnabled = true;
				barrageView.setImageResource(R.drawable.zhibo_danmu_on);
				msgListView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_share:// 分享消息
			// Reports the share to the server before opening the share flow.
			sendInteractMessage("1", null);
			ShareHelper.shareToWeChat(this, zhiboItem);
			break;
		case R.id.flay_like:// 点赞
			if (heartLayout != null) {
				// The heart animates on every tap; the server report, room message and counter
				// change only when the limiter allows.
				heartLayout.addHeart();
			}
			if (likeLimiter == null) {
				likeLimiter = new RateLimiter();
				likeLimiter.configure(2, 1);
			}
			if (likeLimiter.tryAcquire()) {
				sendInteractMessage("2", "1");
				liveRoom.sendRoomCustomMsg(String.valueOf(4), "", null);
				increaseLikeCount();
			}

			break;
		case R.id.iv_promotion:
			Intent promotionIntent = new Intent(this, H5ContentActivity.class);
			// Opens the promotion page in a separate activity, with isFromApp=1 and no timestamp.
			promotionIntent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/liveGoodPromotion/" + zhiboItem.live_id + "?isFromApp=1");
			startActivity(promotionIntent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.tv_linkmic_accept:// 接收连麦
			// A tile tagged with this viewer's IM ID is created first with its loading indicator,
			// and the onAccept callback later looks up that same tile.
			linkMicContainer.setVisibility(View.GONE);
			View linkMicItem = linkMicLayout.findViewWithTag(zhiboItem.im_id);
			if (linkMicItem == null) {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View view = inflater.inflate(R.layout.zhibo_linkmic_item, null);
				view.setTag(zhiboItem.im_id);

				TextView name = view.findViewById(R.id.tv_linkmic_name);
				name.setText(zhiboItem.im_name);

				linkMicLayout.addView(view);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				params.setMargins(0, 0, 0, AppHelper.dpToPx(context, 12));
			}
			liveRoom.requestJoinAnchor(zhiboItem.customer_data, new IMLVBLiveRoomListener.RequestJoinAnchorCallback() {
				@Override
				public void onAccept() {
					final View view = linkMicLayout.findViewWithTag(zhiboItem.im_id);
					if (view != null) {
						view.findViewById(R.id.iv_linkmic_load).setVisibility(View.GONE);
						// The preview starts only after the anchor accepts; the camera toggle
						// chosen before acceptance decides the second argument.
						liveRoom.startLocalPreview(true, !cameraOn, view.findViewById(R.id.txvideo_linkmic));
						liveRoom.setCameraMuteImage(R.drawable.zhibo_pause_linkmic);

						// Pushes to accelerate_push_url. Success reveals the close button; failure
						// tears down the preview through quitLinkMic.
						liveRoom.joinAnchor(zhiboItem.accelerate_push_url, new IMLVBLiveRoomListener.JoinAnchorCallback() {
							@Override
							public void onSuccess() {
								view.findViewById(R.id.iv_linkmic_close).setVisibility(View.VISIBLE);
								view.findViewById(R.id.iv_linkmic_close).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A new confirm dialog is built on each tap of the close
										// button, and its confirm quits the link mic.
										linkMicCloseDialog = new ConfirmDialog(context, "", getString(R.string.zhibo_linkmic_close), ConfirmDialog.TYPE_DOUBLE, new ConfirmDialog.ConfirmDialogListener() {
											@Override
											public void onClick(View v) {
												switch (v.getId()) {
												case R.id.button1:// 确定
													linkMicCloseDialog.dismiss();
													quitLinkMic();
													break;
												case R.id.button2:// 取消
													linkMicCloseDialog.dismiss();
													break;
												default:
													break;
												}
											}
										});
										linkMicCloseDialog.show();
									}
								});
							}

							@Override
							public void onError(int errCode, String errInfo) {
								quitLinkMic();
								Toast.makeText(ZhiboPlayActivity.this, "连麦失败：" + errInfo, Toast.LENGTH_LONG).show();
							}
						});
					}

				}

				@Override
				public void onReject(String reason) {
					Toast.makeText(ZhiboPlayActivity.this, reason, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onTimeOut() {
					// Timeout and error both clear all tiles and send command 13 to the room.
					linkMicLayout.removeAllViews();
					liveRoom.sendRoomCustomMsg(String.valueOf(13), "", null);
					Toast.makeText(ZhiboPlayActivity.this, "连麦超时", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(int errCode, String errInfo) {
					linkMicLayout.removeAllViews();
					liveRoom.sendRoomCustomMsg(String.valueOf(13), "", null);
					Toast.makeText(ZhiboPlayActivity.this, "连麦错误:" + errCode + "&& errInfo:" + errInfo, Toast.LENGTH_LONG).show();
				}
			});

			break;
		case R.id.tv_linkmic_reject:// 拒绝连麦
			linkMicContainer.setVisibility(View.GONE);
			break;
		case R.id.iv_linkmic_opencamera:
			// Only flips the flag and icon; it takes effect the next time the local preview
			// starts.
			if (cameraOn) {
				cameraOn = false;
				cameraSwitchView.setImageResource(R.drawable.setting_switch_off);
			} else {
				cameraOn = true;
				cameraSwitchView.setImageResource(R.drawable.setting_switch_on);
			}

			break;
		case R.id.iv_menuclick: {// 菜单入口
			// Builds the target from the server URL plus menuInfo's URL, then reports the menu ID
			// through submitTask.
			Intent intent = new Intent(context, H5ContentActivity.class);
			String url = menuInfo.getUrl();
			if (!TextUtils.isEmpty(url)) {
				// The timestamp is appended with & or ? depending on whether a query already
				// exists: "/a?b=1" becomes "/a?b=1&t=<millis>". An empty URL stays empty, leaving
				// just the server address.
				if (url.contains("?")) {
					url = url + "&t=" + (new Date()).getTime();
				} else {
					url = url + "?t=" + (new Date()).getTime();
				}
			}
			intent.putExtra("url", AppHelper.getServerUrl() + url);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			AppHelper.submitTask(handler, menuInfo.getId());
			break;
		}
		case R.id.tv_menuname:
			// Collapsing hides only the arrow; the name stays visible so it can be tapped to
			// reopen the menu.
			if (menuOpen) {
				menuArrowView.setVisibility(View.GONE);
				menuNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toopen, 0);
				menuOpen = false;
			} else {
				menuArrowView.setVisibility(View.VISIBLE);
				menuNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.zhibo_menu_toclose, 0);
				menuOpen = true;
			}
			break;
		case R.id.iv_exit:// 退出按钮
			handleExit();
			break;
		case R.id.iv_end_exit:
			handleExit();
			break;
		case R.id.tv_message_input:
			// The input dialog is shown full width and sends through its OnSendListener.
			ShareHelper.showFullWidthDialog(this, inputDialog);
			break;
		case R.id.tv_unread:
			clearUnread();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back follows the same exit path as the exit buttons, so it asks for confirmation while
		// live.
		handleExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before a content view is set, which is why these window
		// calls come ahead of super.onCreate.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏模式
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	// 获得焦点时进入沉浸式全屏
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Re-applied on every focus gain, because the system bars can return after dialogs or
			// other windows take focus.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The pusher is touched only after room entry; before that, the shared room may not be set
		// up for it.
		if (roomEntered && liveRoom != null) {
			liveRoom.resumePusher();
		}
		// If the goods panel is open on return, the page is asked through "reloadByApp" to
		// refresh, for example after a purchase flow elsewhere.
		if (h5Layout.getVisibility() == View.VISIBLE) {
			webView.callHandler("reloadByApp", "", new JsCallback() {
				@Override
				public void onCallBack(String responseData) {

				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (roomEntered && liveRoom != null) {
			liveRoom.pausePusher();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results to the permission helper, which then calls back into the granted or
		// denied methods.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// May repeat an exit already made by leaveRoom; exitRoom swallows exceptions, so a second
		// call does not crash teardown.
		exitRoom();
		anchorVideoView.onDestroy();
		MLVBLiveRoom.destroySharedInstance();

		// Cancelling the timers stops pending hide tasks from posting to views after destruction.
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}

		if (cartTimer != null) {
			cartTimer.cancel();
			cartTimer = null;
		}
		if (enterTimer != null) {
			enterTimer.cancel();
			enterTimer = null;
		}
	}

	/**
	 * needWait shows loading while the exit message is in flight; finishActivity decides whether
	 * to close or keep the current screen, as in showLiveEnded.
	 */
	private void leaveRoom(boolean needWait, final boolean finishActivity) {
		if (roomEntered) {
			if (needWait) {
				showLoading("");// 等待离开直播间
			}
			// Command 3 tells other viewers to count this user out. The room is exited whether the
			// send succeeds or fails.
			liveRoom.sendRoomCustomMsg(String.valueOf(3), "", new IMLVBLiveRoomListener.SendRoomCustomMsgCallback() {
				@Override
				public void onError(int errCode, String errInfo) {
					hideLoading();
					exitRoom();
					if (finishActivity) {
						finish();
					}
				}

				@Override
				public void onSuccess() {
					hideLoading();
					exitRoom();
					if (finishActivity) {
						finish();
					}
				}
			});
		} else {
			// Without room entry there is no one to notify, so the room is exited at once.
			exitRoom();
			if (finishActivity) {
				finish();
			}
		}
	}

	private void exitRoom() {
		try {
			// Called without a callback, and any exception is discarded, so this is safe to call
			// from every teardown path.
			liveRoom.exitRoom(null);
		} catch (Exception e) {
		}
	}

}
