package db;

import com.wellavan.dhcloud.R;

/**
 * The pay screens' dialog style.
 */
public final class StyleIds {
    public static final int dialog = R.style.PayDialog;
}
