/*
 * Carries the supplier account the user works under, read from the login response and given to the
 * home screen, together with its menus and system parameters. Most members are plain accessors.
 * getMenuInfo is the exception: it returns a filtered copy of the menus and, as a side effect,
 * rebuilds the static allMenusMap index shared by every instance. Code that reads allMenusMap
 * depends on getMenuInfo having been called first on the supplier whose menus it wants indexed.
 */
package com.wellavan.dhcloud.module.login.bean;

import app.util.AppHelper;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SelectedSupplier implements Serializable {
    private static final long serialVersionUID = 6934252067663453991L;

    private String customId;
    private String tenantId;
    private String customCode;
    private String customName;
    private String supplierId;
    private String supplierName;
    private String mainBrand;
    private String isDMS;
    private String isMain;
    private String salerName;
    private String salerMobile;
    private String mainMobile;
    private int type; // 账户类型
    private String tenantName;
    private String tenantUid;
    private String directSales;
    private String region;
    private String tenantUserName;
    private String multipleTenant;
    /**
     * Raw list as it was set; reading it through getMenuInfo filters it by version.
     */
    private ArrayList<MenuInfo> menuInfo;
    private ArrayList<SysParms> sysParms;
    private String hashCodeForMenuAndParm;
    /**
     * Maps menu id to entry for the whole process and is filled only by getMenuInfo, so its
     * contents come from whichever instance called that method last.
     */
    public static HashMap<String, MenuInfo> allMenusMap = new HashMap<String, MenuInfo>();


    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getCustomCode() {
        return customCode;
    }

    public void setCustomCode(String customCode) {
        this.customCode = customCode;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getMainBrand() {
        return mainBrand;
    }

    public void setMainBrand(String mainBrand) {
        this.mainBrand = mainBrand;
    }

    public String getIsDMS() {
        return isDMS;
    }

    public void setIsDMS(String isDMS) {
        this.isDMS = isDMS;
    }

    public String getIsMain() {
        return isMain;
    }

    public void setIsMain(String isMain) {
        this.isMain = isMain;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerMobile() {
        return salerMobile;
    }

    public void setSalerMobile(String salerMobile) {
        this.salerMobile = salerMobile;
    }

    public String getMainMobile() {
        return mainMobile;
    }

    public void setMainMobile(String mainMobile) {
        this.mainMobile = mainMobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getDirectSales() {
        return directSales;
    }

    public void setDirectSales(String directSales) {
        this.directSales = directSales;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getTenantUserName() {
        return tenantUserName;
    }

    public void setTenantUserName(String tenantUserName) {
        this.tenantUserName = tenantUserName;
    }

    public String getMultipleTenant() {
        return multipleTenant;
    }

    public void setMultipleTenant(String multipleTenant) {
        this.multipleTenant = multipleTenant;
    }

    public String getTenantUid() {
        return this.tenantUid;
    }

    public void setTenantUid(String tenantUid) {
        this.tenantUid = tenantUid;
    }

    public ArrayList<MenuInfo> getMenuInfo() {
        // A null list returns a fresh empty list and leaves allMenusMap untouched, so entries from
        // an earlier call remain.
        if (menuInfo != null) {
            // Works on a copy, so filtering never shrinks the stored list; the MenuInfo objects
            // themselves are shared with it.
            ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>(menuInfo);
            allMenusMap.clear();
            // Walking backwards means a removal only shifts entries already visited. Every entry
            // with a non-empty id is indexed, including ones removed below. With duplicate ids the
            // earliest entry in the list wins, because it is put last: for ids A, B, A the map
            // keeps the first A.
            for (int i = menuInfos.size() - 1; i >= 0; i--) {
                MenuInfo menuInfo = menuInfos.get(i);
                if (!TextUtils.isEmpty(menuInfo.getId())) {
                    allMenusMap.put(menuInfo.getId(), menuInfo);
                }
                if (!TextUtils.isEmpty(menuInfo.getMaxver())) {
                    // An entry is dropped when compareVersion(app version, maxver) is positive; an
                    // empty maxver never drops it.
                    String versionName = AppHelper.getAppVersion();
                    if (AppHelper.compareVersion(versionName, menuInfo.getMaxver())>0) {
                        menuInfos.remove(menuInfo);
                    }
                }
            }
            return menuInfos;
        } else {
            return new ArrayList<MenuInfo>();
        }
    }

    public void setMenuInfo(ArrayList<MenuInfo> menuInfo) {
        this.menuInfo = menuInfo;
    }

    /**
     * Returned as stored and may be null, unlike getMenuInfo.
     */
    public ArrayList<SysParms> getSysParms() {
        return sysParms;
    }

    public void setSysParms(ArrayList<SysParms> sysParms) {
        this.sysParms = sysParms;
    }

    public String getHashCodeForMenuAndParm() {
        return hashCodeForMenuAndParm;
    }

    public void setHashCodeForMenuAndParm(String hashCodeForMenuAndParm) {
        this.hashCodeForMenuAndParm = hashCodeForMenuAndParm;
    }

}
