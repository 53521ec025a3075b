/*
 * Uploads the app's zipped log files after the user confirms in a two-button dialog. uploadLog
 * shows a loading indicator and then, on a new thread, zips the logs and hands the result to
 * UploadLogRequest through RetryRequestExecutor, with the activity's handler as reply target. On
 * message 22 the handler hides the loading indicator and shows a single-button result dialog whose
 * text depends on msg.obj. The confirmation and result dialogs share the submitDialog field.
 */
package com.wellavan.dhcloud.module.mine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import app.request.RetryRequestExecutor;
import app.request.UploadLogRequest;
import app.util.AppHelper;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private TextView uploadText;

    private ConfirmDialog submitDialog;

    /**
     * Initialised with the no-argument constructor while the activity is constructed on the main
     * thread, so its messages run on the main Looper and may touch views.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 22:
                    hideLoading();
                    // Replaces the confirmation dialog in the same field; its message is
                    // overwritten below, depending on the flag.
                    submitDialog = new ConfirmDialog(UploadLogActivity.this, "",
                            UploadLogActivity.this.getString(R.string.res_msg_tip),
                            ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {

                                @Override
                                public void onClick(View view) {
                                    if (view.getId() == R.id.button3) {
                                        submitDialog.dismiss();
                                    }
                                }
                            });

                    String flag = (String) msg.obj;
                    // Only the exact string "1" selects the success text; any other value,
                    // including null, shows the failure text.
                    if ("1".equals(flag)) {
                        submitDialog.setMessage(UploadLogActivity.this.getString(R.string.upload_log_suc));
                    } else {
                        submitDialog.setMessage(UploadLogActivity.this.getString(R.string.upload_log_fail));
                    }

                    submitDialog.show();
                    break;
            }
        }
    };

    /**
     * button1 dismisses the dialog and then starts the upload; button2 only dismisses it.
     */
    private void showSubmitDialog() {
        submitDialog = new ConfirmDialog(this, "",
                getString(R.string.upload_log_submit_hint), ConfirmDialog.TYPE_DOUBLE,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(View view) {

                        switch (view.getId()) {
                            case R.id.button1:
                                submitDialog.dismiss();
                                uploadLog();
                                break;
                            case R.id.button2:
                                submitDialog.dismiss();
                                break;
                        }
                    }
                });

        submitDialog.setPositiveText(getString(R.string.ok));
        submitDialog.setNegativeText(getString(R.string.cancel));

        submitDialog.show();
    }

    private void uploadLog() {
        showLoading("");

        // Zipping and request submission run on this background thread, not the UI thread, while
        // the loading indicator stays shown until message 22 arrives.
        new Thread() {
            public void run() {
                // Attaches a Looper to this new thread before the request is built.
                Looper.prepare();

                // The String returned by zipLogFiles is passed unchecked into the request.
                String logFile = AppHelper.zipLogFiles();
                UploadLogRequest uploadLogRequest = new UploadLogRequest(handler, logFile);
                RetryRequestExecutor.getInstance().execute(uploadLogRequest);
            }
        }.start();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadlog;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        backImage = findViewById(R.id.uploadlog_img_back);
        backImage.setOnClickListener(this);
        uploadText = findViewById(R.id.uploadlog_text_upload);
        uploadText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.uploadlog_img_back:
                finish();
                break;
            case R.id.uploadlog_text_upload:
                showSubmitDialog();
                break;
        }
    }

}
