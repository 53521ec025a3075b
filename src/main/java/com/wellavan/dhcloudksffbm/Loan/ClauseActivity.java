/*
 * Shows the static clause layout without a title bar. requestWindowFeature must run before
 * setContentView, or Android throws.
 */
package com.wellavan.dhcloudksffbm.Loan;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.wellavan.dhcloud.R;

/**
 * 条款说明
 */
public class ClauseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_clause);
    }
}
