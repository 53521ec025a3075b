/*
 * Shows a dealer's account-opening record fetched from the loan API and lets the user fill it in.
 * From here the user opens photo screens for the legal-person ID, the real-name ID and the
 * business licence, picks a region, and submits. Every request shows a LoadingDialog and answers
 * through onSuccess or onFailure with a string tag that picks the branch. Picking a region chains
 * loadProvinces, a picker, onConfirm, loadCities, a picker, loadDistricts, a picker and
 * uploadRegion, with the three index fields carrying the choices between these callbacks. onResume
 * reloads the dealer record each time the screen comes back, so changes made on the photo screens
 * appear here.
 */
package com.wellavan.dhcloudksffbm.Loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.finance.model.RealNameInfo;

import app.ui.DebugLog;
import app.ui.HttpCallback;
import app.ui.HttpUtil;
import app.ui.LoadingDialog;
import app.ui.PickerListener;
import app.ui.PickerPopup;
import app.ui.ToastUtil;

import com.wellavan.dhcloud.R;


import http.HttpResponse;
import http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInformaitionActivity extends Activity implements HttpCallback, PickerListener {
    /**
     * Read from the launching Intent in onCreate and sent with every request; they stay null if
     * the extras are missing.
     */
    private String appKey,dealerCode;
    TextView tvTitle,tvDealerName,tvRegion,tvCompanyType,tvCompanyName,tvCompanyNo,tvIdCardName,tvIdCardNo,tvIdCardType,tvMobile,tvLicenseName,tvLicenseNo,tvLicenseAddress;
    LinearLayout layoutTop,layoutAgree,layoutCompanyInfo,layoutIdCardInfo,layoutLicenseInfo;
    RelativeLayout layoutCompany,layoutIdCardEmpty,layoutLicenseEmpty,layoutRegion,layoutRegionTop;
    Button btnAgree,btnSubmit;
    LoadingDialog loadingDialog;
    /**
     * Null until a "DealerMain" response is parsed, and reset to null before each reload;
     * refreshView and the submit check both treat null as no data yet.
     */
    RealNameInfo dealerInfo;
    TextView tvTitleLeft,tvTitleRight,tvDealerCode,tvUploadHint;

    /**
     * Parallel lists: the same index in a codes list and its names list refers to the same region.
     * The picker shows the names, and the position it returns indexes the codes.
     */
    ArrayList<String> provinceCodes,provinceNames,cityCodes,cityNames,districtCodes,districtNames;
    /**
     * Position chosen at each region level, or -1 when that level has not been picked in the
     * current round; onCancel and uploadRegion calls read them.
     */
    int provinceIndex,cityIndex,districtIndex;
    /**
     * Only read by refreshView, where it picks the highlight colour for the empty-region prompt;
     * it defaults to false.
     */
    boolean hasRegion;

    /**
     * Unlike the other loaders, this dismisses any open dialog first, because onResume and the
     * "uploadRegion" reply may start it while another dialog is showing.
     */
    private void loadDealerMain() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.get(getString(R.string.loan_api_url) + "loadDealerMain", params, "DealerMain", this);
    }

    /**
     * Fetches the cities under a province code; an empty reply uploads the province alone instead
     * of showing a picker.
     */
    private void loadCities(String regionCode) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("regionCode",regionCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.get(getString(R.string.loan_api_url) + "listCity", params, "listCity", this);
    }

    /**
     * Fetches the districts under a city code; an empty reply uploads province and city without a
     * district.
     */
    private void loadDistricts(String regionCode) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("regionCode",regionCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.get(getString(R.string.loan_api_url) + "listDistrict", params, "listDistrict", this);
    }

    private void loadProvinces() {
        // Resets all three indices so choices from an earlier round cannot leak into onCancel or
        // the upload codes.
        provinceIndex = -1;
        cityIndex =-1;
        districtIndex=-1;
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.get(getString(R.string.loan_api_url) + "listProvince", params, "listProvince", this);
    }

    /**
     * Sends only appKey and dealerCode; the region and certificates are already stored through
     * other calls. A successful reply closes the screen.
     */
    private void saveDealerMeanInfo() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.post(getString(R.string.loan_api_url) + "saveDealerMeanInfo", params, "saveDealerMeanInfo", this);
    }

    /**
     * With no dealer record every section is hidden and the region text is cleared. Otherwise each
     * of the three sections shows either its info layout or its empty prompt, depending on the
     * matching complete flag.
     */
    private void refreshView() {
        if(dealerInfo==null){
            layoutCompany.setVisibility(View.GONE);
            layoutIdCardEmpty.setVisibility(View.GONE);
            layoutLicenseEmpty.setVisibility(View.GONE);
            layoutCompanyInfo.setVisibility(View.GONE);
            layoutIdCardInfo.setVisibility(View.GONE);
            layoutLicenseInfo.setVisibility(View.GONE);
            tvRegion.setText("");
        }else{
            tvDealerName.setText(dealerInfo.getDealerName());
            tvDealerCode.setText(dealerCode);
            if(dealerInfo.isLegComplete()){
                layoutCompanyInfo.setVisibility(View.VISIBLE);
                layoutCompany.setVisibility(View.GONE);
                // Certificate type code "1" is shown as the ID-card label; any other code is shown
                // as received.
                if(dealerInfo.getCertTypeLeg().equals("1")){
                    tvCompanyType.setText("身份证");
                }else{
                    tvCompanyType.setText(dealerInfo.getCertTypeLeg());
                }

                tvCompanyName.setText(dealerInfo.getCustNameLeg());
                tvCompanyNo.setText(dealerInfo.getCertCodeLeg());
            }else{
                layoutCompanyInfo.setVisibility(View.GONE);
                layoutCompany.setVisibility(View.VISIBLE);
            }

            if(dealerInfo.isRealComplete()){
                layoutIdCardInfo.setVisibility(View.VISIBLE);
                layoutIdCardEmpty.setVisibility(View.GONE);
                if(dealerInfo.getCertTypeReal().equals("1")){
                    tvIdCardType.setText("身份证");
                }else{
                    tvIdCardType.setText(dealerInfo.getCertTypeReal());
                }

                tvIdCardName.setText(dealerInfo.getCustNameReal());
                tvIdCardNo.setText(dealerInfo.getCertCodeReal());
                tvMobile.setText(dealerInfo.getCustMobile());
            }else{
                layoutIdCardInfo.setVisibility(View.GONE);
                layoutIdCardEmpty.setVisibility(View.VISIBLE);
            }

            if(dealerInfo.isEnterComplete()){
                layoutLicenseInfo.setVisibility(View.VISIBLE);
                layoutLicenseEmpty.setVisibility(View.GONE);
                tvLicenseName.setText(dealerInfo.getEnterName());
                tvLicenseNo.setText(dealerInfo.getLicNo());
                tvLicenseAddress.setText(dealerInfo.getEnterCustName());
            }else{
                layoutLicenseInfo.setVisibility(View.GONE);
                layoutLicenseEmpty.setVisibility(View.VISIBLE);
            }

            // Joins the non-empty region names with no separator, e.g. province "A", city "B" and
            // an empty district give "AB".
            String region ="";
            if(dealerInfo.getProvincesName().length()>0){
                region +=dealerInfo.getProvincesName();
            }

            if(dealerInfo.getCityName().length()>0){
                region +=dealerInfo.getCityName();
            }

            if(dealerInfo.getDistrictName().length()>0){
                region +=dealerInfo.getDistrictName();
            }

            if(region.length()>0){
                tvRegion.setText(region);
                tvRegion.setTextColor(getResources().getColor(R.color.pay_text));
            }else{
                tvRegion.setText("请选择您的所在区域");
                if(hasRegion){
                    tvRegion.setTextColor(getResources().getColor(R.color.pay_text_highlight));
                }else{
                    tvRegion.setTextColor(getResources().getColor(R.color.pay_text));
                }
            }
        }
    }

    /**
     * Levels not chosen are sent as empty strings, e.g. a province with no cities gives ("p", "",
     * ""). A successful reply reloads the dealer record.
     */
    private void uploadRegion(String provinceId,String cityId,String districtId) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("provincesCode",provinceId);
        params.put("cityCode",cityId);
        params.put("districtCode",districtId);
        DebugLog.log("params = "+params.describe());
        HttpUtil.post(getString(R.string.loan_api_url) + "upload/region", params, "uploadRegion", this);
    }

    @Override
    public void onSuccess(HttpResponse<String> responseInfo, String tag) {
        // Dismisses the latest dialog for every tag, even when the reply later fails to parse.
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            DebugLog.log("responseInfo" + responseInfo.result);
            // A reply without "success" throws JSONException, which is caught below, so the screen
            // simply stays as it was.
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                // Tags must match exactly the strings given to HttpUtil.get or post. A
                // response with an unknown tag is ignored.
                if(tag.equals("DealerMain")){
                    // A fresh RealNameInfo replaces the old one, filled from the "data" object.
                    dealerInfo = new RealNameInfo();
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    dealerInfo.fromJson(dataObj);
                    DebugLog.log("myInfo :"+dealerInfo.toString());
                    refreshView();
                }else if(tag.equals("saveDealerMeanInfo")){
                    finish();
                }else if(tag.equals("listProvince")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    provinceCodes.clear();
                    provinceNames.clear();
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        provinceCodes.add(jsonObj.getString("regionCode"));
                        provinceNames.add(jsonObj.getString("regionName"));
                    }
                    DebugLog.log("provincesNameAr"+provinceNames.toString());
                    DebugLog.log("provincesCodeAr"+provinceCodes.toString());
                    // The picker opens at position 0 with key "provinces"; the choice returns
                    // through onConfirm with that key.
                    PickerPopup pickerPopup = new PickerPopup(this,provinceNames);
                    pickerPopup.listener = this;
                    pickerPopup.show("选择省份","provinces",0);
                }else if(tag.equals("listCity")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    cityCodes.clear();
                    cityNames.clear();
                    // provinceIndex was set in onConfirm before loadCities ran, so it indexes
                    // provinceCodes here.
                    if(jsonArray.length()<=0){
                        // No cities: the province alone is the region
                        uploadRegion(provinceCodes.get(provinceIndex),"","");
                    }else{
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            cityCodes.add(jsonObj.getString("regionCode"));
                            cityNames.add(jsonObj.getString("regionName"));
                        }
                        DebugLog.log("cityCodeAr"+cityCodes.toString());
                        DebugLog.log("cityNameAr"+cityNames.toString());
                        PickerPopup pickerPopup = new PickerPopup(this,cityNames);
                        pickerPopup.listener = this;
                        pickerPopup.show("选择市区","city",0);
                    }
                }else if(tag.equals("listDistrict")){
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    districtCodes.clear();
                    districtNames.clear();
                    if(jsonArray.length()<=0){
                        // No districts: province and city make the region
                        uploadRegion(provinceCodes.get(provinceIndex),cityCodes.get(cityIndex),"");
                    }else{
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            districtCodes.add(jsonObj.getString("regionCode"));
                            districtNames.add(jsonObj.getString("regionName"));
                        }

                        DebugLog.log("districtCodeAr"+districtCodes.toString());
                        DebugLog.log("districtNameAr"+districtNames.toString());
                        PickerPopup pickerPopup = new PickerPopup(this,districtNames);
                        pickerPopup.listener = this;
                        pickerPopup.show("选择区域","district",0);
                    }
                }else if(tag.equals("uploadRegion")){
                    // Clearing dealerInfo before refreshView hides every section until the
                    // reloaded record arrives.
                    dealerInfo = null;
                    loadDealerMain();
                    refreshView();
                }
            } else {
                // A failed reply shows the server's message as a toast.
                String msg = jsonObject.getString("message");
                // An invalid token is not shown to the user
                if(!msg.equals("Invalid Deal Token!")){
                    ToastUtil.show(this, jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfirm(int i, String tag) {
        DebugLog.log("position = "+i+"key =  "+tag);
        // The picker keys are "provinces", "city" and "district", and none ends with another, so
        // each confirm runs exactly one branch. Picking position 2 in the province picker sets
        // provinceIndex to 2 and loads the cities of provinceCodes[2].
        if(tag.endsWith("provinces")){
            provinceIndex = i;
            loadCities(provinceCodes.get(i));
        }
        if(tag.endsWith("city")){
            cityIndex = i;
            loadDistricts(cityCodes.get(i));
        }
        if(tag.endsWith("district")){
            districtIndex = i;
            // All three levels are chosen here, so the full set of codes is uploaded.
            uploadRegion(provinceCodes.get(provinceIndex),cityCodes.get(cityIndex),districtCodes.get(districtIndex));
        }
    }


    // Picker closed without a choice: upload the levels picked so far
    @Override
    public void onCancel(String key) {
        // The key is ignored; what is uploaded depends on how far the chain got. Cancelling the
        // district picker after province 3 and city 1 uploads provinceCodes[3], cityCodes[1] and
        // "". Cancelling the province picker leaves provinceIndex at -1, so nothing is sent.
        if(cityIndex!=-1&&provinceIndex!=-1){
            uploadRegion(provinceCodes.get(provinceIndex),cityCodes.get(cityIndex),"");
        }else if(provinceIndex!=-1){
            uploadRegion(provinceCodes.get(provinceIndex),"","");
        }
    }

    @Override
    public void onFailure(String msg, String tag) {
        // Every tag gets the same generic toast, and no state is reset, so the user can retry from
        // the same screen.
        loadingDialog.dismiss();
        ToastUtil.show(this, "服务器异常，请稍后再试");
    }

    /**
     * The legal-person tiles open the ID photo screen with type 0, and the real-name tiles with
     * type 2 when that data is complete or 1 otherwise. The licence tiles open the licence screen,
     * and the agree row toggles btnAgree's selected state, which submit reads.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.layoutCompany || id == R.id.layoutCompanyInfo) {
            Intent i = new Intent(this,PhotographIDCardAcitivity.class);
            i.putExtra("type",0);
            i.putExtra("appKey",appKey);
            i.putExtra("dealerCode",dealerCode);
            startActivity(i);
        } else if (id == R.id.layoutIdCardEmpty || id == R.id.layoutIdCardInfo) {
            Intent idi = new Intent(this,PhotographIDCardAcitivity.class);
            if(dealerInfo.isRealComplete()){
                idi.putExtra("type",2);
            }else{
                idi.putExtra("type",1);
            }
            idi.putExtra("appKey",appKey);
            idi.putExtra("dealerCode",dealerCode);
            startActivity(idi);
        } else if (id == R.id.layoutLicenseEmpty || id == R.id.layoutLicenseInfo) {
            Intent li = new Intent(this,PhotographLicenseActivity.class);
            li.putExtra("appKey",appKey);
            li.putExtra("dealerCode",dealerCode);
            startActivity(li);
        } else if (id == R.id.layoutAgree || id == R.id.btnAgree) {
            btnAgree.setSelected(!btnAgree.isSelected());
        } else if (id == R.id.btnSubmit) {
            // Submit checks run in this order: legal-person info, agreement, then province. The
            // first failure shows a toast and stops.
            if(dealerInfo==null||!dealerInfo.isLegComplete()){
                ToastUtil.show(this, "您需要上传法人信息！");
                return;
            }

            if(!btnAgree.isSelected()){
                ToastUtil.show(this, "您需要确认条款！");
                return;
            }

            // Only the province code is required; city and district may be empty.
            if(dealerInfo.getProvincesCode()==null||dealerInfo.getProvincesCode().length()<=0){
                ToastUtil.show(this, "您需要选择所在区域！");
                return;
            }

            saveDealerMeanInfo();
        } else if (id == R.id.btnSelectRegion) {
            // Starts the region chain from the province list.
            loadProvinces();
        } else if (id == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No request is made here; onResume, which follows onCreate, does the first load.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_information);
        layoutCompany = (RelativeLayout)findViewById(R.id.layoutCompany);
        layoutIdCardEmpty = (RelativeLayout)findViewById(R.id.layoutIdCardEmpty);
        layoutLicenseEmpty = (RelativeLayout)findViewById(R.id.layoutLicenseEmpty);
        layoutRegionTop = (RelativeLayout)findViewById(R.id.layoutRegionTop);

        layoutCompanyInfo = (LinearLayout)findViewById(R.id.layoutCompanyInfo);
        layoutIdCardInfo = (LinearLayout)findViewById(R.id.layoutIdCardInfo);
        layoutLicenseInfo = (LinearLayout)findViewById(R.id.layoutLicenseInfo);
        tvDealerName = (TextView)findViewById(R.id.tvDealerName);
        tvDealerCode = (TextView)findViewById(R.id.tvDealerCode);
        tvRegion = (TextView)findViewById(R.id.tvRegion);
        tvCompanyType  = (TextView)findViewById(R.id.tvCompanyType);
        tvCompanyName  = (TextView)findViewById(R.id.tvCompanyName);
        tvCompanyNo  = (TextView)findViewById(R.id.tvCompanyNo);
        tvIdCardType = (TextView)findViewById(R.id.tvIdCardType);
        tvIdCardName  = (TextView)findViewById(R.id.tvIdCardName);
        tvIdCardNo  = (TextView)findViewById(R.id.tvIdCardNo);
        tvMobile  = (TextView)findViewById(R.id.tvMobile);
        tvLicenseName = (TextView)findViewById(R.id.tvLicenseName);
        tvLicenseNo  = (TextView)findViewById(R.id.tvLicenseNo);
        tvLicenseAddress  = (TextView)findViewById(R.id.tvLicenseAddress);
        layoutRegion = (RelativeLayout)findViewById(R.id.layoutRegion);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        layoutTop = (LinearLayout)findViewById(R.id.layoutTop);
        layoutAgree = (LinearLayout)findViewById(R.id.layoutAgree);
        btnAgree = (Button)findViewById(R.id.btnAgree);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        tvTitleLeft = (TextView)findViewById(R.id.tvTitleLeft);
        tvTitleRight = (TextView)findViewById(R.id.tvTitleRight);
        tvUploadHint = (TextView)findViewById(R.id.tvUploadHint);

        tvTitle.setText("开户填报");
        layoutTop.setVisibility(View.VISIBLE);
        layoutRegion.setVisibility(View.GONE);
        tvUploadHint.setText("请上传证件");
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleRight.setVisibility(View.VISIBLE);
        layoutRegionTop.setVisibility(View.VISIBLE);
        // The lists must exist before any list reply, since onSuccess clears and refills them.
        provinceCodes = new ArrayList<>();
        provinceNames = new ArrayList<>();
        cityCodes = new ArrayList<>();
        cityNames = new ArrayList<>();
        districtCodes = new ArrayList<>();
        districtNames = new ArrayList<>();
        Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on each return from the photo screens, so the record is
        // always reloaded.
        super.onResume();
        dealerInfo = null;
        loadDealerMain();
        refreshView();
    }
}
