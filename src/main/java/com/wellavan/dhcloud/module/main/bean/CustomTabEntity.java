/*
 * Contract for a bottom tab: a title plus one icon int for each selection state.
 */
package com.wellavan.dhcloud.module.main.bean;

/**
 * 底部标签项
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
