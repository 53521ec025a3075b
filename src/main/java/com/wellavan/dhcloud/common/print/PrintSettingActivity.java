/*
 * Lists paired and newly discovered Bluetooth printers, connects to the one the user taps, sends a
 * test print, stores the chosen paper type and the connected printer, and closes with a result.
 * initData registers the discovery receiver, then initView builds the header and the paper-type
 * popup, installs the connection listener and starts the permission check. Once permissions are
 * granted, startBluetoothFlow loads paired devices and starts discovery, or first asks for
 * Bluetooth to be enabled. The receiver and loadBondedDevices both feed addDevice. The listener
 * callbacks update connected and connectedLabel, and finishWithResult reports connected to the
 * caller.
 */
package com.wellavan.dhcloud.common.print;

import app.keyvalue.KeyValueStore;
import app.util.StringUtils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import adapter.DeviceListAdapter;
import model.PrinterDevice;
import print.PrintManager;

public class PrintSettingActivity extends BaseActivity implements View.OnClickListener,
		PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener {

	private static final int BLUETOOTH_CALL = 2184;

	private ListView deviceListView;
	/**
	 * Shared with deviceAdapter. Row positions in the ListView are one higher than indexes here
	 * because of the header view.
	 */
	private ArrayList<PrinterDevice> deviceList;
	private DeviceListAdapter deviceAdapter;

	private ImageView scanLoadingIv;
	private TextView currentPrinterNameTv;
	private LinearLayout currentPrinterLayout;

	private TextView typePickerTv;
	private PopupWindow typePickerPopup;
	private View popupContentView;
	private TextView type58Tv, type80Tv;
	private ImageView arrowIv;
	private LinearLayout typePickerLayout;

	private View headerView;

	private ConfirmDialog connectFailDialog;

	private BluetoothDevice selectedDevice = null;
	/**
	 * Written as address(name), so the click handler can test a row with startsWith(address).
	 */
	private String connectedLabel = "";         // 记录 "address(name)"，用于判断已连接
	private String pairedAddress;               // 当前连接的设备地址
	private String pairedName;                  // 当前连接的设备名称
	private String testPrintText = "这里打印测试信息,蓝牙打印机连接成功!\n\n";
	/**
	 * Sent back as the "isSuccess" extra by finishWithResult.
	 */
	private boolean connected = false;          // 本次进入后的连接状态

	@Override
	public int getLayoutId() {
		return R.layout.print_setting_layout;
	}

	@Override
	public void initData() {
		// The list and adapter are built before the receiver is registered, because onReceive
		// reads deviceList.
		deviceList = new ArrayList<PrinterDevice>();
		deviceAdapter = new DeviceListAdapter(this, deviceList);

		// 注册蓝牙扫描广播
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver handles both actions, one registration per filter. onDestroy unregisters
		// it.
		registerReceiver(discoveryReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);
	}

	@Override
	public void initView() {
		// 标题栏
		findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

		// 列表
		deviceListView = (ListView) findViewById(R.id.print_setting_lv);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header added in initView, so a tap on the first printer row
				// (position 1) maps to deviceList index 0.
				if (position == 0) {
					return;
				}
				scanLoadingIv.setVisibility(View.GONE);
				int index = position - 1;
				String address = deviceList.get(index).address;
				// The test print is sent only when the stored label matches this address,
				// Bluetooth is on and the manager reports STATE_CONNECTED. In every other case the
				// app connects again.
				if (connectedLabel != null && connectedLabel.startsWith(address)
						&& DHApplication.printManager.isBluetoothEnabled()
						&& DHApplication.printManager.getState() == PrintManager.STATE_CONNECTED) {
					// 已连接该打印机，直接测试打印
					if (!TextUtils.isEmpty(testPrintText)) {
						// Text is encoded as GBK for the printer.
						DHApplication.printManager.printText(testPrintText, "GBK");
					}
				} else {
					// 未连接则发起连接，统一显示"正在连接..."
					selectedDevice = DHApplication.printManager.getRemoteDevice(address);
					DHApplication.printManager.connect(selectedDevice);
					// The label and paired fields are set before the connection is confirmed. The
					// failure callbacks clear the label, and onConnected stores the address and
					// name.
					connectedLabel = address + "(" + deviceList.get(index).name + ")";
					showLoading("正在连接...");
					pairedName = deviceList.get(index).name;
					pairedAddress = address;
				}
			}
		});

		headerView = View.inflate(context, R.layout.print_setting_head_layout, null);
		scanLoadingIv = headerView.findViewById(R.id.print_scan_loading);
		currentPrinterNameTv = headerView.findViewById(R.id.print_current_pt_name);
		currentPrinterLayout = headerView.findViewById(R.id.print_current_pt);
		typePickerTv = headerView.findViewById(R.id.print_type_picker);
		arrowIv = headerView.findViewById(R.id.print_arrow_iv);
		typePickerLayout = headerView.findViewById(R.id.print_type_picker_ll);
		typePickerTv.setOnClickListener(this);

		// The header is added before setAdapter, which is the order older ListView versions
		// require.
		deviceListView.addHeaderView(headerView);
		deviceListView.setAdapter(deviceAdapter);

		// PopupWindow 初始化
		popupContentView = LayoutInflater.from(this).inflate(R.layout.print_type_picker_pop, null);
		typePickerPopup = new PopupWindow(popupContentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background together with outside touch lets a tap outside the popup dismiss
		// it. The dismiss listener then turns the arrow back down.
		typePickerPopup.setBackgroundDrawable(new BitmapDrawable());
		typePickerPopup.setOutsideTouchable(true);
		typePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				arrowIv.setImageResource(R.drawable.sanjiao_xia);
			}
		});
		type80Tv = popupContentView.findViewById(R.id.print_type_80);
		type58Tv = popupContentView.findViewById(R.id.print_type_58);
		type80Tv.setOnClickListener(this);
		type58Tv.setOnClickListener(this);

		// Stored value 0 selects the 80 option and 1 selects the 58 option. Any other value keeps
		// the 80 text and leaves both option colours unchanged.
		typePickerTv.setText(type80Tv.getText());
		// 从 KeyValueStore 恢复上次选择的纸张类型
		long printType = KeyValueStore.readLong("selected_print_type", 0L);
		if (printType == 0) {
			typePickerTv.setText(type80Tv.getText());
			type58Tv.setTextColor(Color.parseColor("#1a1a1a"));
			type80Tv.setTextColor(Color.parseColor("#ff9008"));
		} else if (printType == 1) {
			typePickerTv.setText(type58Tv.getText());
			type80Tv.setTextColor(Color.parseColor("#1a1a1a"));
			type58Tv.setTextColor(Color.parseColor("#ff9008"));
		}

		// 设置打印连接回调
		setupPrinterCallback();

		// Runs last, so the connection listener and views are ready before scanning can start.
		permissionJudge();
	}

	@OnPermissionGranted(BLUETOOTH_CALL)
	private void permissionJudge() {
		String[] perm;
		// From Android 12 (API 31, S) the Bluetooth scan, connect and advertise runtime
		// permissions are requested along with location. Older versions request only the location
		// pair.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			perm = new String[]{
					"android.permission.BLUETOOTH_SCAN",
					"android.permission.BLUETOOTH_CONNECT",
					"android.permission.BLUETOOTH_ADVERTISE",
					"android.permission.ACCESS_COARSE_LOCATION",
					"android.permission.ACCESS_FINE_LOCATION"
			};
		} else {
			perm = new String[]{
					"android.permission.ACCESS_COARSE_LOCATION",
					"android.permission.ACCESS_FINE_LOCATION"
			};
		}

		// If every permission is already held, scanning starts at once. Otherwise the helper shows
		// the rationale and asks for them.
		if (PermissionHelper.hasPermissions(this, perm)) {
			startBluetoothFlow();
		} else {
			PermissionHelper.requestPermissions(new PermissionRequest.PermissionRequestBuilder(this, BLUETOOTH_CALL, perm)
					.setRationale(R.string.update_001)
					.setTheme(R.style.PermissionAlertDialog)
					.build());
		}
	}

	private void startBluetoothFlow() {

		// Location being off only triggers a toast; the flow continues anyway.
		if (!StringUtils.isLocationEnabled(this)) {
			Toast.makeText(this, getString(R.string.locservice_notopen), Toast.LENGTH_SHORT).show();
		}
		StringUtils.init(this, "\n");

		if (DHApplication.printManager.isBluetoothEnabled()) {
			loadBondedDevices();
		} else {
			// Request code 1000 is matched in onActivityResult, which loads the devices after the
			// user enables Bluetooth.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1000);
		}
	}

	private void loadBondedDevices() {
		Set<BluetoothDevice> bondedDeviceSet = DHApplication.printManager.getBondedDevices();
		// Paired devices are tagged type 1, and discovered unpaired ones type 0 in the receiver.
		// addDevice skips any address already listed.
		if (bondedDeviceSet != null && bondedDeviceSet.size() > 0) {
			for (BluetoothDevice device : bondedDeviceSet) {
				PrinterDevice pd = new PrinterDevice();
				pd.name = device.getName();
				pd.address = device.getAddress();
				pd.bondState = device.getBondState();
				pd.type = 1;
				addDevice(pd);
			}
		}
		// Any running discovery is cancelled before a new one starts, and the scan indicator is
		// shown until ACTION_DISCOVERY_FINISHED hides it.
		if (DHApplication.printManager.cancelDiscovery()) {
			scanLoadingIv.setVisibility(View.GONE);
		}
		DHApplication.printManager.startDiscovery();
		scanLoadingIv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to PermissionHelper, which calls the callbacks implemented below on
		// this activity.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A permanent denial shows a toast and closes the screen. A plain denial calls
		// permissionJudge again, so the request repeats until it is granted or permanently denied.
		if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
			Toast.makeText(this, getString(R.string.bluetooth_permission_hint), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			permissionJudge();
		}
	}

	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {
		// Declining the rationale closes the screen, the same as a permanent denial.
		Toast.makeText(this, getString(R.string.bluetooth_permission_hint), Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK loads devices. If the user refuses to enable Bluetooth, the list stays
		// empty.
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
			loadBondedDevices();
		}
	}

	@Override
	public void onBackPressed() {
		// Both the system back key and the title-bar back button close through finishWithResult,
		// so the caller always gets the isSuccess extra.
		finishWithResult();
	}

	private void onBackClick(View view) {
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.print_type_picker:
				if (!typePickerPopup.isShowing()) {
					// The popup is sized to the picker row's current width each time it opens, and
					// the arrow points up while it shows.
					typePickerPopup.setWidth(typePickerLayout.getWidth());
					typePickerPopup.setOutsideTouchable(true);
					typePickerPopup.showAsDropDown(typePickerLayout);
					arrowIv.setImageResource(R.drawable.sanjiao_shang);
					typePickerPopup.setFocusable(true);
				}
				break;
			case R.id.print_type_58:
				typePickerTv.setText(type58Tv.getText());
				type80Tv.setTextColor(Color.parseColor("#1a1a1a"));
				type58Tv.setTextColor(Color.parseColor("#ff9008"));
				if (typePickerPopup.isShowing()) {
					typePickerPopup.dismiss();
				}
				// 1 is the stored value for the 58 option, read back in initView.
				KeyValueStore.writeLong("selected_print_type", 1L);
				break;
			case R.id.print_type_80:
				typePickerTv.setText(type80Tv.getText());
				type58Tv.setTextColor(Color.parseColor("#1a1a1a"));
				type80Tv.setTextColor(Color.parseColor("#ff9008"));
				if (typePickerPopup.isShowing()) {
					typePickerPopup.dismiss();
				}
				// 0 is the stored value for the 80 option, which is also the default when nothing
				// has been saved.
				KeyValueStore.writeLong("selected_print_type", 0L);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection listener is cleared as well, so that StringUtils no longer calls back
		// into this destroyed activity.
		unregisterReceiver(discoveryReceiver);
		StringUtils.setConnectionListener(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 发现新设备广播
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Paired devices are skipped here because loadBondedDevices already lists them.
				// Unpaired ones are checked by address before they are added.
				if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
					boolean isFound = false;
					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).address.equals(bluetoothDevice.getAddress())) {
							isFound = true;
						}
					}
					if (!isFound) {
						PrinterDevice pd = new PrinterDevice();
						pd.name = bluetoothDevice.getName();
						pd.address = bluetoothDevice.getAddress();
						pd.bondState = bluetoothDevice.getBondState();
						pd.type = 0;
						addDevice(pd);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// Hides the scan indicator once discovery ends.
				scanLoadingIv.setVisibility(View.GONE);
			}
		}
	};

	public void addDevice(PrinterDevice printerDevice) {
		boolean isFound = false;
		// Compares addresses with equals, so each address appears once no matter how often it is
		// reported.
		for (int i = 0; deviceList != null && i < deviceList.size(); i++) {
			if (deviceList.get(i).address.equals(printerDevice.address)) {
				isFound = true;
				break;
			}
		}
		if (!isFound && deviceList != null) {
			deviceList.add(printerDevice);
			// The adapter gets the same list it already holds, then is told to redraw.
			deviceAdapter.setData(deviceList);
			deviceAdapter.notifyDataSetChanged();
			refreshView();
		}
	}

	public void refreshView() {
		// The Handler is created on the UI thread, so the invalidate runs on the main looper after
		// the current work.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getWindow().getDecorView().invalidate();
			}
		});
	}


	public void setupPrinterCallback() {
		StringUtils.setConnectionListener(new StringUtils.PrinterConnectionListener() {
			@Override
			public void onWaitingConnect() {
				connected = false;
				Log.d("PrintSettingActivity", "等待连接...");
			}

			@Override
			public void onConnected() {
				// On success the test page prints, the address and name are saved (a null name is
				// stored as an empty string), and the screen closes with isSuccess true.
				connected = true;
				dismissLoading();
				DHApplication.printManager.printText(testPrintText, "GBK");
				// 持久化连接信息
				if (!TextUtils.isEmpty(pairedAddress)) {
					KeyValueStore.writeString("print_paired_address", pairedAddress);
					KeyValueStore.writeString("print_paired_name", pairedName != null ? pairedName : "");
				}
				// Closes with the "isSuccess" result (true here) that the caller reads.
				finishWithResult();
			}

			@Override
			public void onConnectionLost() {
				connected = false;
				connectedLabel = "";
				// Losing the link hides the current-printer header row and clears the label, so
				// the next tap on that printer reconnects instead of printing.
				currentPrinterLayout.setVisibility(View.GONE);
				refreshView();
				Toast.makeText(context, getString(R.string.ZKGJ001252), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onConnectFailed() {
				connected = false;
				dismissLoading();
				connectedLabel = "";
				currentPrinterLayout.setVisibility(View.GONE);
				refreshView();
				// Checking isShowing keeps the shared dialog from being shown twice when failures
				// repeat.
				if (!connectFailDialog.isShowing()) {
					connectFailDialog.show();
				}
			}

			@Override
			public void onDisconnected() {
				connected = false;
			}

			@Override
			public void onPrintFailed() {
				connected = false;
				dismissLoading();
				currentPrinterLayout.setVisibility(View.GONE);
				refreshView();
				connectedLabel = "";
				if (!connectFailDialog.isShowing()) {
					connectFailDialog.show();
				}
			}

			@Override
			public void onPreviouslyConnected() {
				// Rebuilds the label from the stored address and name; for example, address AA and
				// name P give AA(P). If the launching intent has back set to true, the screen
				// closes at once with isSuccess true.
				dismissLoading();
				currentPrinterLayout.setVisibility(View.VISIBLE);
				connected = true;
				pairedAddress = KeyValueStore.readString("print_paired_address", "");
				pairedName = KeyValueStore.readString("print_paired_name", "");
				if (pairedAddress != null) {
					connectedLabel = pairedAddress + "(" + pairedName + ")";
				}
				if (!TextUtils.isEmpty(connectedLabel)) {
					currentPrinterNameTv.setText(connectedLabel);
				}
				if (getIntent() != null && getIntent().getBooleanExtra("back", false)) {
					finishWithResult();
				}
			}
		});

		// Created after the listener in the same method. Its single button restarts discovery,
		// shows the scan indicator and closes the dialog.
		connectFailDialog = new ConfirmDialog(context, getString(R.string.ZKGJ002419), "打印失败，请检查是否连接到正确的蓝牙打印机。",
				ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClick(View v) {
				DHApplication.printManager.startDiscovery();
				scanLoadingIv.setVisibility(View.VISIBLE);
				connectFailDialog.dismiss();
			}
		});
	}

	public void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("isSuccess", connected);
		// The result code is always RESULT_CANCELED, so callers must read the "isSuccess" extra
		// rather than the result code.
		setResult(RESULT_CANCELED, intent);
		this.finish();
	}
}
