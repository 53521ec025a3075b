/*
 * Displays a paged live-market list with pull-to-refresh and load-more. pageIndex is the shared
 * cursor: refresh resets it to 1, load-more increments it before sending, and an activity result
 * with request code 1002 resets it and reloads with the spinner. Each request carries the handler,
 * so replies reach ZhiboMarketHandler. On success it replaces the list for page 1 or appends for
 * later pages. On failure it steps the page back and shows an error, and after either outcome it
 * ends both list states.
 */
package com.wellavan.dhcloud.module.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.xRecyclerView;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbMarketListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import adapter.ZhiboItemAdapter;
import app.request.PostRequestExecutor;
import app.request.ZbMarketListRequest;

/**
 * 直播商城列表
 */
public class ZhiboMarketActivity  extends BaseActivity implements View.OnClickListener{

    private xRecyclerView recyclerView;
    private ZhiboItemAdapter adapter;
    private ArrayList<ZhiboItem> itemList;

    /**
     * One-based page number sent with every request; the handler reads it when the reply arrives
     * to decide whether to clear the list first.
     */
    private int pageIndex = 1;

    private ZhiboMarketHandler handler;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_zbmarket;
    }

    @Override
    public void initData() {
        handler = new ZhiboMarketHandler(this);
    }

    @Override
    public void initView() {
        findViewById(R.id.zhibomarket_img_back).setOnClickListener(this);

        // Only mutated in place after this point, never reassigned; the handler clears and appends
        // to it and then notifies the adapter.
        itemList = new ArrayList<>();
        recyclerView = (xRecyclerView) findViewById(R.id.zhibomarket_rv);
        adapter = new ZhiboItemAdapter(this, itemList);
        recyclerView.setAdapter(adapter);
        recyclerView.setListener(new xRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                requestZhiboList(false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before sending: a load-more from page 2 sends page 3, and if that
                // reply fails the handler drops pageIndex back to 2, so the next load-more asks
                // for page 3 again.
                pageIndex++;
                requestZhiboList(false);
            }
        });

        //初始化列表数据
        requestZhiboList(true);
    }

    /**
     * needShowLoading only controls the spinner; the list gestures pass false, while the first
     * load and the 1002 reload pass true.
     */
    private void requestZhiboList(boolean needShowLoading) {
        if(needShowLoading){
            showLoading("");
        }

        ZbMarketListRequest request = new ZbMarketListRequest(handler, pageIndex);
        PostRequestExecutor.getInstance().execute(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 1002 reloads from page 1, whatever resultCode or data are.
        if(requestCode == 1002){
            pageIndex = 1;
            requestZhiboList(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.zhibomarket_img_back:{
                finish();
                break;
            }
        }
    }

    /**
     * Holds the activity weakly and drops replies once it is gone; only message code 27 is
     * handled.
     */
    private static class ZhiboMarketHandler extends Handler
    {
        private WeakReference<ZhiboMarketActivity> activityRef;

        private ZhiboMarketHandler(ZhiboMarketActivity activity){
            this.activityRef = new WeakReference<ZhiboMarketActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ZhiboMarketActivity activity = this.activityRef.get();
            if(activity == null){
                return;
            }

            switch (msg.what){
                case 27:{
                    // Loading is hidden for every reply, including replies to requests that never
                    // showed it.
                    activity.hideLoading();

                    HttpGetZbMarketListResponse response = (HttpGetZbMarketListResponse) msg.obj;
                    if(response != null && response.isSuccess()){
                        HttpGetZbMarketListResponse.ZbMarketInfo zbMarketInfo = response.getData();
                        // Page 1 replaces the list: after a refresh, the old rows are cleared
                        // before the new ones are added; later pages append.
                        if(activity.pageIndex == 1){
                            activity.itemList.clear();
                        }
                        ArrayList<ZhiboItem> list = zbMarketInfo.getList();
                        // A missing inner list is treated as empty, so that page adds no rows but
                        // still notifies the adapter.
                        if(list == null){
                            list = new ArrayList<>(0);
                        }
                        activity.itemList.addAll(list);
                        activity.adapter.notifyDataSetChanged();
                    }else{
                        // Steps back only above page 1, so a failed first load or refresh leaves
                        // pageIndex at 1.
                        if(activity.pageIndex > 1){
                            activity.pageIndex--;
                        }
                        // The server message is preferred; a null or empty one falls back to the
                        // generic network error string.
                        String errorMsg="";
                        if(response != null){
                            errorMsg = response.getMessage();
                        }
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = activity.getString(R.string.network_error);
                        }
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }

                    // Both completion calls run on every code-27 reply, success or failure,
                    // regardless of which gesture started the request.
                    activity.recyclerView.refreshComplete();
                    activity.recyclerView.loadMoreComplete();
                    break;
                }
            }
        }
    }
}
