/*
 * Collects a person's name, ID number, mobile and email, creates a signing account on the backend
 * and then opens the identity verification flow for it. The button handler validates the form and
 * sends message 1 to the main-thread handler, which calls createAccount; its worker thread sends
 * message 2 with the new account id. Message 2 stores that id in preferences under account_id and
 * calls fetchIndivIdentityUrl, whose worker thread starts IdentityURLActivity with request code 1.
 * When that activity returns RESULT_OK with divAuth "true", this activity passes the same result
 * on to its own caller and finishes, and message 0 carries worker-thread error text for a toast.
 */
package com.wellavan.dhcloud.esign;

import model.ApiResponse;
import model.AccountInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.utils.TextHelper;
import com.wellavan.dhcloud.utils.PrefsUtils;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersonInfoActivity extends Activity {

    private EditText nameInput;
    private EditText idNumberInput;
    private EditText mobileInput;

    private EditText emailInput;

    /**
     * Message codes: 0 carries error text to show, 1 carries an AccountInfo to submit, and 2
     * carries the account id returned by the backend.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // switch...case
            switch (msg.what) {
                case 0:
                {
                    // Worker threads send their error text through this case so that the toast is
                    // shown on the main thread.
                    String response = (String) msg.obj;
                    Toast.makeText(PersonInfoActivity.this, response, Toast.LENGTH_SHORT).show();
                    break;
                }
                case 1:
                {
                    AccountInfo accountInfo = (AccountInfo)msg.obj;
                    // createAccount only builds the request on this thread; the network call runs
                    // on a thread of its own.
                    PersonInfoActivity.this.createAccount(accountInfo);
                    break;
                }
                case 2:
                {
                    String accountId = (String)msg.obj;
                    // Stored before the verification URL is requested, so the account id is kept
                    // even if that later request fails.
                    PrefsUtils.setStoreText(PersonInfoActivity.this, "account_id", accountId);
                    fetchIndivIdentityUrl(accountId);
                    break;
                }
            }
        }
    };

    // 通用接口: createAccount  创建账号
    public void createAccount(AccountInfo accountInfo) {
        // The outer catch covers only building the request body. Failures inside the worker thread
        // are printed and shown as a toast, and the flow stops after account creation.
        try {
            JSONObject param = new JSONObject();
            // thirdPartyUserId holds the mobile number taken from the form; see the button
            // handler.
            param.put("thirdPartyUserId", accountInfo.getThirdPartyUserId());
            param.put("name", accountInfo.getName());
            param.put("idType", accountInfo.getIdType());
            param.put("idNumber", accountInfo.getIdNumber());
            param.put("mobile", accountInfo.getMobile());
            param.put("email", accountInfo.getEmail());
            final String reqBodyData = param.toString();
            // Logs only the field names, so the personal values in the body stay out of the log.
            Log.d("reqBodyData", String.valueOf(param.keySet()));

            // 请求头
            final Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Accept", "*/*");
            headers.put("Content-Type", "application/json; charset=UTF-8");
            // 开启新线程

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String responseBody = HttpClientUtil.sendPOST(
                                getString(R.string.esign_api_url) + "createAccount",
                                reqBodyData, headers, "UTF-8");

                        System.out.println("\n请求返回信息： " + responseBody);
                        if(responseBody != null) {
                            ApiResponse apiResponse = JSON.parseObject(responseBody, ApiResponse.class);
                            if(apiResponse != null && apiResponse.getData() != null) {
                                String accountId = (String)apiResponse.getData().get("accountId");
                                // An empty or missing accountId ends the flow quietly: no message
                                // is sent and the user sees no toast.
                                if(!TextHelper.isEmpty(accountId)){
                                    Message message = Message.obtain();
                                    message.what = 2;
                                    message.obj = accountId;
                                    handler.sendMessage(message);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // obtainMessage with code 0 and the text as obj reaches the same case 0
                        // toast as a hand-built message.
                        handler.obtainMessage(0, "服务器异常，请稍后再试").sendToTarget();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            String eMessage = MessageFormat.format("请求签名鉴权方式调用接口出现异常: {0}", e.getMessage());
            System.out.println(eMessage);
        }
    }

    // 通用接口: fetchIndivAuthUrl  请求个人实名认证方式
    public void fetchIndivIdentityUrl(String accountId) {
        // As with account creation, errors in the worker thread are printed and shown as a toast,
        // and no verification screen opens.
        try {
            JSONObject param = new JSONObject();
            // The account id arrives through message 2 from createAccount's response.
            param.put("accountId", accountId);
            final String reqBodyData = param.toString();
            Log.d("reqBodyData", reqBodyData);

            // 请求头
            final Map<String, String> headers = new LinkedHashMap<>();
            headers.put("Accept", "*/*");
            headers.put("Content-Type", "application/json; charset=UTF-8");
            // 开启新线程

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String responseBody = HttpClientUtil.sendPOST(
                                getString(R.string.esign_api_url) + "fetchIndivAuthUrl",
                                reqBodyData, headers, "UTF-8");

                        // This untyped parse serves only the log line below; the ApiResponse parse
                        // further down decides the outcome.
                        JSON jsonObject = JSON.parseObject(responseBody);
                        System.out.println("\n请求返回信息： " + jsonObject.toString());
                        if(responseBody != null) {
                            ApiResponse apiResponse = JSON.parseObject(responseBody, ApiResponse.class);
                            if(apiResponse != null && apiResponse.getData() != null) {
                                String url = (String)apiResponse.getData().get("url");
                                String shortLink = (String)apiResponse.getData().get("shortLink");
                                // flowId is the value IdentityURLActivity polls with; shortLink is
                                // passed along but only logged there.
                                String flowId = (String)apiResponse.getData().get("flowId");
                               // Without a url no verification screen opens and the user gets no
                               // message.
                               if(!TextHelper.isEmpty(url)){
                                    Intent intent = new Intent(PersonInfoActivity.this, IdentityURLActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("shortLink", shortLink);
                                    intent.putExtra("flowId", flowId);
                                    intent.putExtra("accountId", accountId);

                                    // Request code 1 is the value onActivityResult checks, so
                                    // changing it here needs the same change there.
                                    PersonInfoActivity.this.startActivityForResult(intent,1);
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.obtainMessage(0, "服务器异常，请稍后再试").sendToTarget();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            String eMessage = MessageFormat.format("请求签名鉴权方式调用接口出现异常: {0}", e.getMessage());
            System.out.println(eMessage);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other outcome, including a cancel from closeWebview or the back button, leaves this
        // form open so the user can try again.
        if(requestCode ==1 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {

                String identity = intent
                        .getStringExtra("divAuth");
                // Builds a new result rather than forwarding the received intent, so the caller
                // gets only the divAuth extra.
                if(!TextHelper.isEmpty(identity) && identity.equals("true")){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("divAuth","true");
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }

            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        nameInput = (EditText) findViewById(R.id.et_name);
        // The name field is always read-only, so the name can only come from the name extra; with
        // no extra it stays empty and validation blocks submission.
        nameInput.setEnabled(false);
        idNumberInput  = (EditText) findViewById(R.id.et_id_number);

        mobileInput = (EditText) findViewById(R.id.et_mobile);
        emailInput = (EditText) findViewById(R.id.et_email);

        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String idNumber = intent.getStringExtra("idNumber");
        String mobile = intent.getStringExtra("mobile");
        String email = intent.getStringExtra("email");

        if(!TextHelper.isEmpty(name)){
            nameInput.setText(name);
        }

        if(!TextHelper.isEmpty(idNumber)){
            idNumberInput.setText(idNumber);
        }

        if(!TextHelper.isEmpty(mobile)){
            mobileInput.setText(mobile);
        }

        if(!TextHelper.isEmpty(email)){
            emailInput.setText(email);
            // Email is locked only when it was prefilled; otherwise the user may type one or leave
            // it empty.
            emailInput.setEnabled(false);
        }
        Button identityButton = (Button) findViewById(R.id.btn_identity);
        identityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order name, ID number, mobile, and only the first missing
                // field is reported; email is optional.
                if(nameInput.getText() == null || TextHelper.isEmpty(nameInput.getText().toString())){
                    Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                }else if(idNumberInput.getText() == null || TextHelper.isEmpty(idNumberInput.getText().toString())){
                    Toast.makeText(getApplicationContext(), "身份证号码不能为空", Toast.LENGTH_SHORT).show();
                }else if(mobileInput.getText() == null || TextHelper.isEmpty(mobileInput.getText().toString())){
                    Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    AccountInfo accountInfo = new AccountInfo();
                    // The mobile number doubles as the third-party user id, so two submissions
                    // with the same mobile send the same id.
                    accountInfo.setThirdPartyUserId(mobileInput.getText().toString());
                    accountInfo.setName(nameInput.getText().toString());
                    accountInfo.setIdType("CRED_PSN_CH_IDCARD"); // 固定为身份证号
                    accountInfo.setIdNumber(idNumberInput.getText().toString());
                    accountInfo.setMobile(mobileInput.getText().toString());
                    // Email may be an empty string here, because it is never validated.
                    accountInfo.setEmail(emailInput.getText().toString());

                    // 启动线程调用创建账号
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = accountInfo;
                    // Goes through the handler rather than calling createAccount directly, so
                    // createAccount runs on the main thread after this click handler has returned.
                    handler.sendMessage(message);

                }
            }
        });
    }

}
