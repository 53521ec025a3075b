package com.wellavan.dhcloud;

/**
 * The e-sign screens' layouts.
 */
public final class LayoutRes {
    public static final int activity_person_info = R.layout.activity_person_info;
    public static final int activity_identity_url = R.layout.activity_identity_url;
}
