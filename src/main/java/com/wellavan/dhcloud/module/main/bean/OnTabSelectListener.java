/*
 * Two callbacks that each take a tab position, one for selection and one for reselection.
 */
package com.wellavan.dhcloud.module.main.bean;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
