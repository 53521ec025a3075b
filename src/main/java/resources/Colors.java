package resources;

import com.wellavan.dhcloud.R;

/**
 * The code dialog's resend button colours.
 */
public final class Colors {
    public static final int codeButtonDisabled = R.color.pay_off;
    public static final int codeButtonEnabled = R.color.pay_on;
}
