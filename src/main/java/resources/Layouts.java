package resources;

import com.wellavan.dhcloud.R;

/**
 * The pay module's dialog and picker layouts.
 */
public final class Layouts {
    public static final int codeInputDialog = R.layout.code_input_dialog;
    public static final int confirmDialog = R.layout.pay_confirm_dialog;
    public static final int loadingDialog = R.layout.loading_dialog;
    public static final int pickerPopup = R.layout.picker_popup;
}
