package resources;

import com.wellavan.dhcloud.R;

/**
 * The pay module's dialog styles.
 */
public final class Styles {
    public static final int confirmDialog = R.style.PayDialog;
    public static final int loadingDialog = R.style.PayDialog;
}
