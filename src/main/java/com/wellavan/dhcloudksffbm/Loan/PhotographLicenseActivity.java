/*
 * Collects a legal person, an enterprise name and a registration number, and posts them
 * base64-encoded as a type "E" request to the loan API's upload/cerInfo endpoint. A text watcher
 * on each of the three inputs and the agree toggle re-run checkInput, which keeps the next button
 * disabled with a prompt until everything is filled and consent is selected. A successful response
 * closes the screen, a server-reported failure toasts the server's message, and a network failure
 * toasts a generic error. appKey and dealerCode are taken from the launching intent and sent with
 * the upload.
 */
package com.wellavan.dhcloudksffbm.Loan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DebugLog;
import app.ui.HttpCallback;
import app.ui.HttpUtil;
import app.ui.LoadingDialog;
import app.ui.ToastUtil;
import app.ui.WebLinks;

import com.wellavan.dhcloud.R;


import http.HttpResponse;
import http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 营业执照拍摄和识别的界面
 */
public class PhotographLicenseActivity extends Activity implements HttpCallback {
    private Button backButton;
    private AlertDialog.Builder dialogBuilder;
    LoadingDialog loadingDialog;
    private EditText legalPersonEdit,licenseNumberEdit,enterpriseNameEdit;
    private Button agreeButton;
    private TextView nextText;
    private RelativeLayout nextLayout;

    private String appKey,dealerCode;

    /**
     * The dialog is kept in a field so that whichever callback answers this request can dismiss
     * it.
     */
    private void uploadLicenseInfo(){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("type", "E"); // 营业执照
        params.put("enterName",WebLinks.encodeBase64(enterpriseNameEdit.getText().toString()));
        params.put("licNo", WebLinks.encodeBase64(licenseNumberEdit.getText().toString()));
        params.put("enterCustName",WebLinks.encodeBase64(legalPersonEdit.getText().toString()));
        DebugLog.log("params = " + params.describe());
        HttpUtil.post(getString(R.string.loan_api_url) + "upload/cerInfo" , params , "uploadCerInfo", this);
    }

    @Override
    public void onSuccess(HttpResponse<String> responseInfo, String tag) {
        // A missing "success" or "message" key throws JSONException, which is only logged, leaving
        // the screen open with no feedback.
        loadingDialog.dismiss();
        try {
            // 接口请求结果，true或者false
            JSONObject responseObj = new JSONObject(responseInfo.result);
            DebugLog.log("responseInfo" + responseInfo.result);

            boolean success = responseObj.getBoolean("success");
            if (success) {
                if (tag.equals("uploadCerInfo")) {
                    finish();
                }
            } else {
                String msg = responseObj.getString("message");
                ToastUtil.show(this, msg);
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Validation stops at the first failure in this order: legal person, enterprise name,
     * registration number, consent. For example, with the legal person filled and both other
     * fields empty, the prompt reads "请输入企业名称". A value of exactly "无" counts as missing.
     */
    public void checkInput() {

        if(legalPersonEdit.getText().toString().length() <= 0 || legalPersonEdit.getText().toString().equals("无")) {
            nextText.setText("请输入企业法人");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }
        if(enterpriseNameEdit.getText().toString().length() <= 0 || enterpriseNameEdit.getText().toString().equals("无")) {
            nextText.setText("请输入企业名称");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }
        if(licenseNumberEdit.getText().toString().length() <= 0 || licenseNumberEdit.getText().toString().equals("无")) {
            nextText.setText("请输入注册号");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }
        if(!agreeButton.isSelected()) {
            nextText.setText("您需要确认条款！");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }
        nextText.setText("下一步");
        nextLayout.setBackgroundResource(R.color.pay_on);
        nextLayout.setEnabled(true);

    }

    /**
     * Shared by all three inputs so that any edit re-validates the whole form.
     */
    class LicenseInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkInput();

        }
    }

    @Override
    public void onFailure(String msg, String tag) {
        // The msg argument is ignored in favour of a fixed server-error toast.
        loadingDialog.dismiss();
        ToastUtil.show(this, "服务器异常，请稍后再试");
    }

    public void onClick(View v) {
        int buttonId = v.getId();
        // The next layout is disabled while checkInput fails, so this upload branch runs only for
        // a valid form.
        if (buttonId == R.id.next) {
            // 点击了"下一步"
            uploadLicenseInfo();
        } else if (buttonId == R.id.clause) {
            // 点击了"条款说明"
            Intent intent = new Intent(this, ClauseActivity.class);
            startActivity(intent);
        } else if(buttonId == R.id.agree) {
            // Toggles consent and re-validates immediately so the button reflects the new state.
            agreeButton.setSelected(!agreeButton.isSelected());
            checkInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photograph_license);
        backButton = (Button)this.findViewById(R.id.back);
        legalPersonEdit = (EditText)this.findViewById(R.id.legalPerson);
        licenseNumberEdit = (EditText)this.findViewById(R.id.licenseNumber);
        enterpriseNameEdit = (EditText)this.findViewById(R.id.enterpriseName);
        agreeButton = (Button) this.findViewById(R.id.agree);
        // Consent starts selected, so the first check fails only on empty fields.
        agreeButton.setSelected(true);
        nextLayout = (RelativeLayout)this.findViewById(R.id.next);
        nextText = (TextView) this.findViewById(R.id.nextText);

        legalPersonEdit.addTextChangedListener(new LicenseInputWatcher());
        licenseNumberEdit.addTextChangedListener(new LicenseInputWatcher());
        enterpriseNameEdit.addTextChangedListener(new LicenseInputWatcher());

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        dialogBuilder = new AlertDialog.Builder(this);

        Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        // Sets the initial disabled state and prompt before the user types anything.
        checkInput();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
