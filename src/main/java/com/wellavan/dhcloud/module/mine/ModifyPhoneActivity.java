/*
 * Shows the stored mobile number and leads into changing it: the back arrow closes the page, and
 * the modify link opens ModifyPhoneVerifyCodeActivity with a slide transition. The number is read
 * once in initData and shown by initView.
 */
package com.wellavan.dhcloud.module.mine;

import app.util.AppHelper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    // views
    private ImageView backImage;
    private TextView numText;
    private TextView modifyText;

    // params
    private String mobile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modifyphone;
    }

    @Override
    public void initData() {
        // Read once here; the page won't show a later change until it is created again.
        mobile = AppHelper.getMobile();
    }

    @Override
    public void initView() {
        backImage = (ImageView) findViewById(R.id.modifyPhone_img_back);
        backImage.setOnClickListener(this);
        numText = (TextView) findViewById(R.id.modifyPhone_text_num);
        // Uses the value initData loaded, so initData must run before initView.
        numText.setText(mobile);
        modifyText = (TextView) findViewById(R.id.modifyPhone_text_modify);
        modifyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.modifyPhone_img_back:
            finish();
            break;
        // 修改
        case R.id.modifyPhone_text_modify:
            Intent intent = new Intent(this, ModifyPhoneVerifyCodeActivity.class);
            startActivity(intent);
            // Called right after startActivity so the new page slides in from the right while this
            // one slides out left.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        default:
            break;
        }
    }
}
