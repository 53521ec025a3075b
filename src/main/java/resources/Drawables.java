package resources;

import com.wellavan.dhcloud.R;

/**
 * The code dialog's submit button backgrounds.
 */
public final class Drawables {
    public static final int submitDisabled = R.color.pay_off;
    public static final int submitEnabled = R.color.pay_on;
}
