/*
 * Bottom popup offering camera and album rows plus a cancel button. The dismiss listener tells a
 * real choice from a cancel through itemChosen. closeSheet sets that flag before dismissing, while
 * the cancel button, an outside tap or the back key dismiss without it and so trigger onCancel.
 * Item clicks only call the ItemClickListener; the caller then closes the sheet with closeSheet.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellavan.dhcloud.R;

/**
 * 底部弹出的选择框: 拍照 / 从相册选择 / 取消; 不选择就关闭 (取消或点击外部) 时回调 onCancel
 */
public class ActionSheetDialog extends PopupWindow {

    public interface OnCancelListener {
        void onCancel();
    }

    public interface ItemClickListener {
        void onCameraClick();

        void onAlbumClick();
    }

    private final Activity activity;
    private final LinearLayout itemsLayout;
    private OnCancelListener cancelListener;
    private boolean itemChosen;

    public ActionSheetDialog(Activity activity) {
        // Focusable, so the back key and outside touches can dismiss the popup.
        super(LayoutInflater.from(activity).inflate(R.layout.dialog_action_sheet, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        // A background drawable is needed on older Android versions for outside touches to dismiss
        // the popup; a transparent one keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        itemsLayout = getContentView().findViewById(R.id.action_sheet_items);
        getContentView().findViewById(R.id.action_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // itemChosen is never reset, so after closeSheet this instance will not report a
                // cancel again.
                if (!itemChosen && cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /** items[0] 为拍照, items[1] 为相册 */
    public void setItems(String[] items, final ItemClickListener listener) {
        // Clears earlier rows so repeated calls replace the items rather than append to them.
        itemsLayout.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_action_sheet, itemsLayout, false);
            item.setText(items[i]);
            // Captured as a final copy so each row's listener keeps its own index.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0 maps to the camera and every other index to the album, so a third
                    // item would also call onAlbumClick.
                    if (index == 0) {
                        listener.onCameraClick();
                    } else {
                        listener.onAlbumClick();
                    }
                }
            });
            itemsLayout.addView(item);
        }
    }

    /** 选择后关闭, 不回调 onCancel */
    public void closeSheet() {
        itemChosen = true;
        dismiss();
    }
}
