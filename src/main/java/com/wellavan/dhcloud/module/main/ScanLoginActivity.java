/*
 * Shows a confirmation screen for a scanned QR code and, on confirm, sends that code to the
 * server, then reports the result and closes. initData creates the handler and reads the code, and
 * both are read later when the login button is tapped. The button builds a request with them and
 * hands it to the retry executor, whose reply reaches ScanLoginHandler. The handler toasts success
 * or failure and finishes the activity either way, while cancel and back simply finish.
 */
package com.wellavan.dhcloud.module.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpScanLoginResponse;

import java.lang.ref.WeakReference;

import app.request.RetryRequestExecutor;
import app.request.QrScanLoginRequest;

/**
 * 扫码登录
 */
public class ScanLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView hintText;
    private Button loginButton;
    private Button cancelButton;

    /**
     * Read from the intent extra "qrcode"; it is null if the caller left that extra out, and it is
     * passed on unchanged.
     */
    private String qrCode;

    private ScanLoginHandler handler;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_scanlogin;
    }

    @Override
    public void initData() {
        handler = new ScanLoginHandler(this);
        qrCode = getIntent().getStringExtra("qrcode");
    }

    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.scanlogin_img_back);
        backImage.setOnClickListener(this);

        hintText = (TextView) findViewById(R.id.scanlogin_text_hint);
        hintText.setText(getString(R.string.pc_login_confirm));

        loginButton = (Button) findViewById(R.id.scanlogin_btn_login);
        loginButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.scanlogin_btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.scanlogin_btn_login:{
                // Each tap builds and sends a new request; the button stays enabled, so repeated
                // taps send repeated requests.
                QrScanLoginRequest request = new QrScanLoginRequest(this.handler, this.qrCode);
                RetryRequestExecutor.getInstance().execute(request);
                break;
            }
            case R.id.scanlogin_btn_cancel:
            case R.id.scanlogin_img_back:{
                finish();
                break;
            }
        }
    }

    /**
     * Static nested class holding the activity only weakly, so a pending reply does not keep a
     * closed activity alive; once the reference is cleared, messages are dropped.
     */
    private static class ScanLoginHandler extends Handler {

        private WeakReference<ScanLoginActivity> activityRef;

        private ScanLoginHandler(ScanLoginActivity activity){
            this.activityRef = new WeakReference<ScanLoginActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ScanLoginActivity activity = this.activityRef.get();
            if(activity == null){
                return;
            }
            switch (msg.what){
                // Only what 11 is handled, and other codes are ignored. A null reply or one not
                // reporting success shows the failure toast, and both branches finish the
                // activity.
                case 11:{
                    HttpScanLoginResponse response = (HttpScanLoginResponse) msg.obj;
                    if(response != null && response.isSuccess()){
                        Toast.makeText(activity, activity.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }else{
                        Toast.makeText(activity, activity.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }
}
