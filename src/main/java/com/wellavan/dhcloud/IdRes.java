package com.wellavan.dhcloud;

/**
 * The e-sign screens' view ids.
 */
public final class IdRes {
    public static final int et_name = R.id.et_name;
    public static final int et_id_number = R.id.et_id_number;
    public static final int et_mobile = R.id.et_mobile;
    public static final int et_email = R.id.et_email;
    public static final int btn_identity = R.id.btn_identity;
    public static final int web_view = R.id.web_view;
}
