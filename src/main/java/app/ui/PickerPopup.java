/*
 * Shows a full-screen bottom popup with a title and a WheelPicker over the given items, then
 * reports the outcome to the public listener field. Each show call inflates a new layout, builds a
 * new wheel at the given position and replaces popupWindow. Confirm passes the wheel's selected
 * position with the value given to show, while both cancel controls pass that value to onCancel;
 * every path dismisses the popup.
 */
package app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

import java.util.ArrayList;

public class PickerPopup {
	private Activity activity;
	private ArrayList<String> items;
	private View contentView;
	/**
	 * Must be set before the user taps a control, since every handler calls it without a null
	 * check.
	 */
	public PickerListener listener;
	private WheelPicker pickerWheel;
	private String selectedValue;
	private PopupWindow popupWindow;

	public PickerPopup(Activity activity, ArrayList<String> content) {
		this.activity = activity;
		this.items = content;
	}

	public void show(String title, String value, int currentPosition) {
		DebugLog.log("showPopwindow position = " + currentPosition);
		LayoutInflater inflater = LayoutInflater.from(activity);
		contentView = inflater.inflate(R.layout.picker_popup, null);

		RelativeLayout cancel = (RelativeLayout) contentView
				.findViewById(R.id.pickerCancelArea);
		RelativeLayout parent = (RelativeLayout) contentView
				.findViewById(R.id.pickerPanel);
		TextView titleText = (TextView) contentView.findViewById(R.id.pickerTitle);

		// 设置当期选择的值
		this.selectedValue = value;

		titleText.setText(title);
		// A no-op handler makes the panel consume its own taps.
		parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancel(selectedValue);
				popupWindow.dismiss();
			}
		});

		ScreenMetrics screenMetrics = new ScreenMetrics(activity);
		// 新建一个picker控件
		pickerWheel = new WheelPicker(contentView);
		pickerWheel.screenHeight = screenMetrics.getHeight();
		pickerWheel.setItems(items, currentPosition);

		// The popup is anchored to the activity's root content view, the first child of
		// android.R.id.content.
		ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
		View rootView = vg.getChildAt(0);

		// 获取确定和取消按钮
		final TextView picker_quxiao = (TextView) contentView
				.findViewById(R.id.pickerCancel);
		final TextView picker_queding = (TextView) contentView
				.findViewById(R.id.pickerConfirm);

		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.pickerCancel) {
					PickerPopup.this.listener.onCancel(selectedValue);
				} else if (id == R.id.pickerConfirm) {
					DebugLog.log("picker_queding = " + pickerWheel.getSelectedItem() + " Position = "
							+ pickerWheel.getSelectedPosition());
					// The value passed is the one given to show, not the wheel's current item.
					PickerPopup.this.listener.onConfirm(pickerWheel.getSelectedPosition(), selectedValue);
				}
				popupWindow.dismiss();
			}
		};

		picker_quxiao.setOnClickListener(listener);
		picker_queding.setOnClickListener(listener);

		// Sized to the full display so its background covers the screen; it stays unfocusable but
		// accepts touches outside.
		popupWindow = new PopupWindow(contentView, screenWidth, screenHeight);

		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);

		// A partly transparent ARGB color fills the popup's background.
		ColorDrawable cd = new ColorDrawable(0x30000000);
		popupWindow.setBackgroundDrawable(cd);

		// 在底部显示
		popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
