package resources;

import com.wellavan.dhcloud.R;

/**
 * The pay module's dialog and picker view ids.
 */
public final class Ids {
    public static final int amountText = R.id.amountText;
    public static final int closeButton = R.id.closeButton;
    public static final int codeButtonLayout = R.id.codeButtonLayout;
    public static final int codeButtonText = R.id.codeButtonText;
    public static final int codeInput = R.id.codeInput;
    public static final int couponText = R.id.couponText;
    public static final int discountText = R.id.discountText;
    public static final int negativeButton = R.id.negativeButton;
    public static final int negativeText = R.id.negativeText;
    public static final int orderNoText = R.id.orderNoText;
    public static final int payAmountText = R.id.payAmountText;
    public static final int phoneText = R.id.phoneText;
    public static final int pickerCancel = R.id.pickerCancel;
    public static final int pickerCancelArea = R.id.pickerCancelArea;
    public static final int pickerConfirm = R.id.pickerConfirm;
    public static final int pickerPanel = R.id.pickerPanel;
    public static final int pickerTitle = R.id.pickerTitle;
    public static final int pickerWheel = R.id.pickerWheel;
    public static final int positiveButton = R.id.positiveButton;
    public static final int positiveText = R.id.positiveText;
    public static final int productNameText = R.id.productNameText;
    public static final int refundText = R.id.refundText;
    public static final int remarkText = R.id.remarkText;
    public static final int submitButton = R.id.submitButton;
    public static final int totalAmountText = R.id.totalAmountText;
}
