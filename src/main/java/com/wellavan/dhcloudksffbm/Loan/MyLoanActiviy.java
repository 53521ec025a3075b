/*
 * Lists the dealer's loans from the "listMyloan" endpoint and opens the loan web page for a tapped
 * entry. onCreate builds the list and adapter, reads appKey and dealerCode from the Intent and
 * starts the single load. A server-side refusal or a network failure is posted to PayBus as a
 * PayResult, and the screen then closes.
 */
package com.wellavan.dhcloudksffbm.Loan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.LoanAdapter;

import app.finance.model.LoanInfo;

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

public class MyLoanActiviy extends Activity implements HttpCallback {
    LoadingDialog loadingDialog;
    private LoanAdapter adapter;
    private String appKey,dealerCode;

    ListView listView;
    /**
     * The same list instance is given to the adapter and read by the click handler, so refilling
     * it in place keeps rows and positions aligned.
     */
    ArrayList<LoanInfo> loanList;

    private void loadLoanList() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.put("appKey",appKey);
        params.put("dealerCode",dealerCode);
        DebugLog.log("params = "+params.describe());
        HttpUtil.get(getString(R.string.loan_api_url) + "listMyloan", params, "listMyloan", this);
    }


    @Override
    public void onSuccess(HttpResponse<String> responseInfo, String tag) {
        // Dismissed first so the dialog closes whichever branch follows.
        loadingDialog.dismiss();
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            DebugLog.log("responseInfo" + responseInfo.result);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                if (tag.equals("listMyloan")) {
                    // Cleared before refilling so a repeated load does not duplicate rows.
                    loanList.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        LoanInfo info = new LoanInfo();
                        info.fromJson(jsonObj);
                        DebugLog.log("allFinance :"+info.toString());
                        loanList.add(info);
                    }


                    // Hands the adapter the refilled list and redraws the rows.
                    adapter.setItems(loanList);
                    adapter.notifyDataSetChanged();

                }
            } else {
                // A server-side failure is forwarded to PayBus with statusCode from "extra" and
                // the top-level message, and then the screen closes. A reply without "extra"
                // throws JSONException, and only its trace is printed.
                JSONObject json = jsonObject.getJSONObject("extra");
                PayResult error = new PayResult();
                error.code = json.getString("statusCode");
                error.message = jsonObject.getString("message");
                PayBus.instance.postResult(error);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String msg, String tag) {
        loadingDialog.dismiss();
        // Network failures are reported with a fixed code and message, then the screen closes like
        // the server-error path.
        PayResult error = new PayResult();
        error.code = "E006";
        error.message = "网络连接异常!";
        PayBus.instance.postResult(error);
        finish();
    }

    public void onClick(View view) {
        // Only the back button is handled; other views routed here do nothing.
        if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_loan);
        listView = (ListView)findViewById(R.id.listView);
        loanList = new ArrayList<>();
        // The adapter starts empty and fills when loadLoanList's reply arrives.
        adapter = new LoanAdapter(this,loanList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        DebugLog.log(appKey+","+dealerCode);
        loadLoanList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into loanList because the adapter was built on that
                // list; the product id and dealerCode select the web page that is opened.
                LoanInfo info = loanList.get(position);
                WebLinks.openUrl(MyLoanActiviy.this, getString(R.string.loan_h5_url),info.getProductId() , dealerCode);
            }

        });
    }
}
