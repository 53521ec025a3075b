package db;

import com.wellavan.dhcloud.R;

/**
 * The pay and loan screens' colours (also the placeholder bank icons).
 */
public final class ColorIds {
    public static final int buttonDisabled = R.color.pay_off;
    public static final int buttonEnabled = R.color.pay_on;
    public static final int radioChecked = R.color.pay_on;
    public static final int radioUnchecked = R.color.pay_off;
    public static final int btnBackgroundPrimary = R.color.pay_on;
    public static final int btnBackgroundSecondary = R.color.pay_off;
    public static final int textNormal = R.color.pay_text;
    public static final int textHighlight = R.color.pay_text_highlight;
    public static final int bankIcon01000000 = R.color.pay_bank;
    public static final int bankIcon01020000 = R.color.pay_bank;
    public static final int bankIcon01030000 = R.color.pay_bank;
    public static final int bankIcon01040000 = R.color.pay_bank;
    public static final int bankIcon01050000 = R.color.pay_bank;
    public static final int bankIcon03010000 = R.color.pay_bank;
    public static final int bankIcon03020000 = R.color.pay_bank;
    public static final int bankIcon03030000 = R.color.pay_bank;
    public static final int bankIcon03040000 = R.color.pay_bank;
    public static final int bankIcon03050000 = R.color.pay_bank;
    public static final int bankIcon03060000 = R.color.pay_bank;
    public static final int bankIcon03070000 = R.color.pay_bank;
    public static final int bankIcon03080000 = R.color.pay_bank;
    public static final int bankIcon03090000 = R.color.pay_bank;
    public static final int bankIcon03100000 = R.color.pay_bank;
    public static final int bankIcon04470000 = R.color.pay_bank;
}
