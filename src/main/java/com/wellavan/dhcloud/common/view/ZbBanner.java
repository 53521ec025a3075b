/*
 * Shows up to three live-stream cards and a view-more link that opens ZhiboMarketActivity. The
 * constructors inflate the layout and cache each card's container, cover, state badge, time and
 * viewer-count views. setItem hides all three cards, then shows and binds one card per list entry,
 * up to three, through bindLiveCard. bindLiveCard sets the card's click target and cover image and
 * switches its badge and text by live status.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.main.ZhiboMarketActivity;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import live.ZhiboNavigator;
import app.image.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZbBanner extends LinearLayout {

    // 组件
    private ImageView arrowImageView;
    private TextView viewMoreButton;

    // 第一张直播卡片
    private ImageView card1CoverImageView;
    private ImageView card1StateImageView;
    private TextView card1TimeView;
    private TextView card1CountView;
    private View card1View;
    // 第二张直播卡片
    private ImageView card2CoverImageView;
    private ImageView card2StateImageView;
    private TextView card2TimeView;
    private TextView card2CountView;
    private View card2View;
    // 第三张直播卡片
    private ImageView card3CoverImageView;
    private ImageView card3StateImageView;
    private TextView card3TimeView;
    private TextView card3CountView;
    private View card3View;

    // 构造函数
    public ZbBanner(Context context) {
        this(context, null);
    }
    public ZbBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ZbBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors end here, so the cached views exist before setItem is called.
        initView();
    }

    // 初始化view
    public void initView() {
        View.inflate(getContext(), getLayout(), this);

        arrowImageView = findViewById(R.id.zbbanner_ivarrow);
        viewMoreButton = (TextView) findViewById(R.id.zbbanner_viewmore);
        viewMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转直播市场页面
                openLiveMarket();
            }
        });

        // Each card has the same five views in parallel fields, so bindLiveCard can take any
        // card's set.
        card1View = findViewById(R.id.zbbanner_cv1);
        card1CoverImageView = findViewById(R.id.zbbanner_iv1_cover);
        card1StateImageView = findViewById(R.id.zbbanner_iv1_state);
        card1TimeView = findViewById(R.id.zbbanner_tv1_time);
        card1CountView = findViewById(R.id.zbbanner_tv1_count);

        card2View = findViewById(R.id.zbbanner_cv2);
        card2CoverImageView = findViewById(R.id.zbbanner_iv2_cover);
        card2StateImageView = findViewById(R.id.zbbanner_iv2_state);
        card2TimeView = findViewById(R.id.zbbanner_tv2_time);
        card2CountView = findViewById(R.id.zbbanner_tv2_count);

        card3View = findViewById(R.id.zbbanner_cv3);
        card3CoverImageView = findViewById(R.id.zbbanner_iv3_cover);
        card3StateImageView = findViewById(R.id.zbbanner_iv3_state);
        card3TimeView = findViewById(R.id.zbbanner_tv3_time);
        card3CountView = findViewById(R.id.zbbanner_tv3_count);
    }

    protected int getLayout() {
        return R.layout.zbbanner_layout;
    }

    public void setItem(HttpGetZbIndexListResponse.ZbIndexInfo zbIndexInfo) {
        if(zbIndexInfo != null) {
            // 先隐藏所有房间
            int liveCount = zbIndexInfo.getList().size();
            // getList() must be non-null. INVISIBLE rather than GONE keeps the empty slots' space,
            // so the row does not shift when fewer than three streams come back.
            card1View.setVisibility(View.INVISIBLE);
            card2View.setVisibility(View.INVISIBLE);
            card3View.setVisibility(View.INVISIBLE);

            // Example: a list of two shows cards 1 and 2 and leaves card 3 invisible. Entries past
            // the third are ignored.
            if(liveCount >= 1) {
                // 第一家直播
                final ZhiboItem item1 = zbIndexInfo.getList().get(0);
                card1View.setVisibility(View.VISIBLE);
                bindLiveCard(item1, card1View, card1CoverImageView, card1StateImageView, card1TimeView, card1CountView);
            }

            if(liveCount >= 2) {
                // 第二家直播
                final ZhiboItem item2 = zbIndexInfo.getList().get(1);
                card2View.setVisibility(View.VISIBLE);
                bindLiveCard(item2, card2View, card2CoverImageView, card2StateImageView, card2TimeView, card2CountView);
            }

            if(liveCount >= 3) {
                // 第三家直播
                final ZhiboItem item3 = zbIndexInfo.getList().get(2);
                card3View.setVisibility(View.VISIBLE);
                bindLiveCard(item3, card3View, card3CoverImageView, card3StateImageView, card3TimeView, card3CountView);
            }
         }
    }

    private void bindLiveCard(final ZhiboItem item, View card, ImageView coverIv, ImageView stateIv, TextView timeTv, TextView countTv) {
        // Each bind sets a new listener, replacing any from an earlier call, and it captures this
        // item.
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZhiboNavigator.openZhiboPlay(getContext(), item);
            }
        });

        // 加载图片
        ImageLoader.with(getContext())
                .load(item.cover_picture)
                .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.banner_default))
                .into(coverIv);

        // 根据直播状态切换状态图与时间图
        if("1".equals(item.live_status)) {
            // Status "1" shows the badge and the formatted watch count and hides the time.
            stateIv.setVisibility(View.VISIBLE);
            timeTv.setVisibility(View.GONE);
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(String.format(getContext().getString(R.string.zhibo_persons), item.watch_num));
        } else if("0".equals(item.live_status)) {
            // Status "0" shows the reserve time and hides the badge and count.
            stateIv.setVisibility(View.GONE);
            timeTv.setVisibility(View.VISIBLE);
            countTv.setVisibility(View.GONE);
            try {
                // Reformats the reserve time from the year-first minute pattern to month-day and
                // time, dropping the year. If parsing fails, the time view keeps whatever text it
                // had.
                Date startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.reserve_time);
                DateFormat df = new SimpleDateFormat("MM-dd HH:mm");
                timeTv.setText(String.format(getContext().getString(R.string.zhibo_starttime), df.format(startDate)));
            } catch (Exception e) {

            }
        } else {
            // Any other status hides the card again after setItem made it visible. Its cover and
            // listener are already set.
            card.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 点击查看更多响应
     */
    private void openLiveMarket() {
        // Opens the market screen, with the slide transition applied only when the context is an
        // Activity.
        Intent intent = new Intent(getContext(), ZhiboMarketActivity.class);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
