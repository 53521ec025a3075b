/*
 * Collects a person's name, an 18-character ID number, a validity period and, when the launch type
 * is 2, a change reason, then posts the name and ID number base64-encoded to the loan API's
 * upload/cerInfo endpoint. A text watcher on each input and the agree toggle re-run checkInput,
 * which disables the next button and shows a prompt until every check passes. On next, type 0
 * sends an "L" request and any other type sends an "R" request. A successful response closes the
 * screen, a server-reported failure toasts the server's message, and a network failure toasts a
 * generic error. appKey and dealerCode come from the launching intent and are sent with each
 * upload.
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

import app.finance.model.EmptyResult;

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
 * 拍摄身份证验证界面
 */

//通过type:0,1,2状态来判断修改哪项属性内容
public class PhotographIDCardAcitivity extends Activity implements HttpCallback {
    private Button backButton;
    private EditText idNumberEdit,nameEdit,validPeriodEdit,reasonEdit;
    private AlertDialog.Builder dialogBuilder;
    private EmptyResult emptyResult;
    LoadingDialog loadingDialog;
    /**
     * Launch mode read from the intent extra "type" (default 0): 0 selects the "L" upload,
     * anything else the "R" upload, and 2 also requires and sends a change reason.
     */
    private int type;
    private String appKey;
    private String dealerCode;
    TextView nextText;
    Button agreeButton;
    RelativeLayout nextLayout,reasonLayout;

    /**
     * Stores the loading dialog in the field so that onSuccess or onFailure for this request can
     * dismiss it; the certificate type "1" is base64-encoded like the user's values.
     */
    private void uploadLegalInfo(){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("type","L");
        params.put("certTypeLeg", WebLinks.encodeBase64("1"));
        params.put("certCodeLeg",WebLinks.encodeBase64(idNumberEdit.getText().toString()));
        params.put("custNameLeg",WebLinks.encodeBase64(nameEdit.getText().toString()));
        DebugLog.log("params = " + params.describe());
        HttpUtil.post(getString(R.string.loan_api_url) + "upload/cerInfo" , params , "uploadCerInfo", this);
    }

    private void uploadRealInfo(){

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        params.put("type","R");
        params.put("certTypeReal", WebLinks.encodeBase64("1"));
        params.put("certCodeReal",WebLinks.encodeBase64(idNumberEdit.getText().toString())); //身份证号
        params.put("custNameReal",WebLinks.encodeBase64(nameEdit.getText().toString()));
        // Only type 2 adds the reason, and unlike the other fields it is sent as plain text
        // without base64 encoding.
        if(type==2){
            params.put("reasonForLice", reasonEdit.getText().toString()); //修改原因

        }
        DebugLog.log("params = " + params.describe());

        // The "uploadCerInfo" tag is what onSuccess compares before closing the screen.
        HttpUtil.post(getString(R.string.loan_api_url) + "upload/cerInfo" , params , "uploadCerInfo", this);
    }
    @Override
    public void onSuccess(HttpResponse< String > responseInfo, String tag) {
        // Dismisses the dialog created by the upload method that issued this request.
        loadingDialog.dismiss();
        try {
            // 接口请求结果，true或者false
            JSONObject responseObj = new JSONObject(responseInfo.result);
            DebugLog.log("responseInfo" + responseInfo.result);

            // A missing "success" or "message" key throws JSONException, which is only logged, so
            // the screen stays open with no toast.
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
     * Checks run in a fixed order (name, ID, ID length, validity period, reason for type 2,
     * agreement), and the first failure sets its prompt and disables the next button. For example,
     * a filled name with a 17-character ID shows "身份证号必须18位！". A value of exactly "无" is rejected
     * the same as an empty one.
     */
    public void checkInput() {
        // 姓名
        if(nameEdit.getText().toString().length() <= 0 || nameEdit.getText().toString().equals("无")) {
            nextText.setText("请输入姓名！");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }

        // 身份证号
        if(idNumberEdit.getText().toString().length() <= 0 || idNumberEdit.getText().toString().equals("无")) {
            nextText.setText("请输入身份证号！");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }

        // Only the length is checked, not which characters the ID contains.
        if(idNumberEdit.getText().toString().length() != 18) {
            nextText.setText("身份证号必须18位！");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }

        // 有效期限
        if(validPeriodEdit.getText().toString().length() <= 0 || validPeriodEdit.getText().toString().equals("无")) {
            nextText.setText("请输入有效期限！");
            nextLayout.setBackgroundResource(R.color.pay_off);
            nextLayout.setEnabled(false);
            return;
        }

        if(type==2) {
            if (reasonEdit.getText().toString().length() <= 0) {
                nextText.setText("请填写修改原因");
                nextLayout.setBackgroundResource(R.color.pay_off);
                nextLayout.setEnabled(false);
                return;
            }
        }

        // The agree button's selected state serves as the consent checkbox; onCreate starts it
        // selected.
        if (!agreeButton.isSelected()) {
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
     * One instance is attached to each input so that every edit re-validates the whole form.
     */
    class IdCardInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //你想监听的EditText的内容的变化
            checkInput();
        }
    }


    /**
     * The msg argument is ignored; the user always sees the same generic server-error toast.
     */
    @Override
    public void onFailure(String msg, String tag) {
        loadingDialog.dismiss();
        ToastUtil.show(this, "服务器异常，请稍后再试");
    }

    public void onClick(View v) {
        int buttonId = v.getId();
        // Because checkInput disables the next layout while any check fails, this branch runs only
        // once the form is valid.
        if (buttonId == R.id.next) {
            // 点击了"下一步"
            if(type==0)
                uploadLegalInfo();
            else
                uploadRealInfo();

        } else if (buttonId == R.id.clause) {
            // 点击了"条款说明"
            Intent intent = new Intent(this, ClauseActivity.class);
            startActivity(intent);
        } else if(buttonId == R.id.agree) {
            // Flips consent and re-validates so the button state follows the toggle at once.
            agreeButton.setSelected(!agreeButton.isSelected());
            checkInput();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉窗口标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photograph_id_card);
        backButton = (Button)this.findViewById(R.id.back);
        idNumberEdit = (EditText)this.findViewById(R.id.idNumber);
        nameEdit = (EditText)this.findViewById(R.id.custName);
        validPeriodEdit = (EditText) this.findViewById(R.id.validPeriod);
        agreeButton = (Button) this.findViewById(R.id.agree);
        agreeButton.setSelected(true);
        dialogBuilder = new AlertDialog.Builder(this);

        nextLayout = (RelativeLayout)this.findViewById(R.id.next);
        nextText = (TextView) this.findViewById(R.id.nextText);
        reasonLayout = (RelativeLayout)this.findViewById(R.id.reasonLayout);
        reasonEdit = (EditText) this.findViewById(R.id.reason);

        idNumberEdit.addTextChangedListener(new IdCardInputWatcher());
        nameEdit.addTextChangedListener(new IdCardInputWatcher());
        validPeriodEdit.addTextChangedListener(new IdCardInputWatcher());
        reasonEdit.addTextChangedListener(new IdCardInputWatcher());

        type = getIntent().getIntExtra("type",0);
        DebugLog.log("type :"+type);

        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The reason row is made visible only for type 2; other types keep the layout's default
        // visibility.
        if(type==2) {
            reasonLayout.setVisibility(View.VISIBLE);

        }

        Intent intent = this.getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        emptyResult = new EmptyResult();
        // Runs after type is read, because the reason check depends on it; this gives the button
        // its initial disabled state and first prompt.
        checkInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
