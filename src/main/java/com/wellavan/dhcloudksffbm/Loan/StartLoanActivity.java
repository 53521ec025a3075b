/*
 * Shows the finance products returned by the loan API's listAllFinanceProduct endpoint and reloads
 * them every time the screen resumes. When the response's extra.complete is false, the list is
 * hidden and a panel leading to MyInformaitionActivity is shown; when it is true, the shared
 * products list is rebuilt and the adapter refreshed. Tapping a product opens the loan web page
 * through WebLinks.openUrl if the product is complete with status "01", or the information screen
 * if it is not complete. Server-reported failures and network failures post a PayResult on PayBus
 * and close the screen.
 */
package com.wellavan.dhcloudksffbm.Loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.adapter.LoanOfferAdapter;

import app.finance.model.FinanceProduct;

import app.ui.DebugLog;
import app.ui.HttpCallback;
import app.ui.HttpUtil;
import app.ui.LoadingDialog;
import app.ui.WebLinks;

import com.wellavan.dhcloud.R;

import db.PayBus;
import db.PayResult;

import http.HttpResponse;
import http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请贷款界面
 */
public class StartLoanActivity extends Activity implements HttpCallback {
    private ListView productListView;
    private LoanOfferAdapter adapter;
    /**
     * The same list instance is handed to the adapter in onCreate and refilled in onSuccess; the
     * item click handler reads it by position, so its order must match what the adapter shows.
     */
    ArrayList<FinanceProduct> products;
    LoadingDialog loadingDialog;
    private RelativeLayout incompleteLayout;
    private String appKey,dealerCode;
    /**
     * Dismisses any earlier dialog first, because onResume calls this again each time the screen
     * returns to the front.
     */
    private void loadFinanceProducts(){
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        loadingDialog.show();

        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        DebugLog.log("params = " + params.describe());
        HttpUtil.get( getString(R.string.loan_api_url) + "listAllFinanceProduct"  , params , "AllFinance", this);
    }

    @Override
    public void onSuccess(HttpResponse<String> responseInfo, String tag) {
        loadingDialog.dismiss();
        try {
            // 接口请求结果，true或者false
            JSONObject responseObj = new JSONObject(responseInfo.result);

            DebugLog.log("responseInfo" + responseInfo.result);
            boolean success = responseObj.getBoolean("success");
            if (success) {
                if (tag.equals("AllFinance")) {
                    JSONObject jsonObject = responseObj.getJSONObject("extra");
                    // If extra has no "complete" key, neither branch runs and the views keep
                    // whatever state they had before.
                    if(jsonObject.has("complete")) {
                        DebugLog.log("complete :"+jsonObject.getBoolean("complete"));
                        boolean complete = jsonObject.getBoolean("complete");
                        if(!complete) {
                            incompleteLayout.setVisibility(View.VISIBLE);
                            productListView.setVisibility(View.GONE);
                        } else {
                            incompleteLayout.setVisibility(View.GONE);
                            productListView.setVisibility(View.VISIBLE);
                            // Clearing before refilling keeps repeated resumes from duplicating
                            // products.
                            products.clear();

                            JSONArray jsonArray = responseObj.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject productJson = jsonArray.getJSONObject(i);
                                FinanceProduct allFinance = new FinanceProduct();
                                allFinance.fromJson(productJson);
                                DebugLog.log("allFinance :"+ allFinance.toString());
                                products.add(allFinance);
                            }

                            adapter.setItems(products);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            } else {
                // Server-reported failure: statusCode from extra and message from the top level
                // are posted on PayBus, and the screen closes. A missing extra or statusCode
                // throws and is only logged, leaving the screen open.
                JSONObject jsonObject = responseObj.getJSONObject("extra");
                PayResult errorInfo = new PayResult();
                errorInfo.code = jsonObject.getString("statusCode");
                errorInfo.message = responseObj.getString("message");
                PayBus.instance.postResult(errorInfo);
                finish();
            }
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * 网络连接错误
     */
    @Override
    public void onFailure(String msg, String tag) {
        // The network failure is reported with the fixed code "E006" and a fixed message, and the
        // screen is then closed.
        loadingDialog.dismiss();

        PayResult errorInfo = new PayResult();
        errorInfo.code = "E006";
        errorInfo.message = "网络连接异常!";
        PayBus.instance.postResult(errorInfo);

        finish();
    }

    public void onClick(View v) {
        int buttonId = v.getId();

        // Back closes the screen; the incomplete panel opens the information screen with the same
        // appKey and dealerCode.
        if (buttonId == R.id.back) {
            finish();
        } else if(buttonId == R.id.incompleteInfo) {
            Intent intent = new Intent(this, MyInformaitionActivity.class);
            intent.putExtra("appKey",appKey);
            intent.putExtra("dealerCode",dealerCode);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // 去掉窗口标题
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.activity_start_loan);
        productListView = (ListView)this.findViewById(R.id.productList);
        incompleteLayout = (RelativeLayout)this.findViewById(R.id.incompleteInfo);
        products = new ArrayList<FinanceProduct>();
        adapter = new LoanOfferAdapter(this, products);
        productListView.setAdapter(adapter);
        // The list is still empty here; products appear after onResume's request returns.
        adapter.notifyDataSetChanged();

        final Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        DebugLog.log(appKey + "," + dealerCode);

        // Position indexes the shared products list directly, so it relies on the adapter showing
        // items in list order.
        productListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FinanceProduct financeProduct = products.get(position);
                if(financeProduct.isComplete()) {
                    // A complete product with any status other than "01" does nothing when tapped;
                    // for example, status "02" opens no page.
                    if (financeProduct.getFinanceStatus().equals("01")) { // 申请
                        WebLinks.openUrl(StartLoanActivity.this,getString(R.string.loan_h5_url),financeProduct.getProductId(),dealerCode);
                    }
                } else {
                    Intent intent = new Intent(StartLoanActivity.this, MyInformaitionActivity.class);
                    intent.putExtra("appKey",appKey);
                    intent.putExtra("dealerCode",dealerCode);
                    startActivity(intent);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        loadFinanceProducts();
    }
}
