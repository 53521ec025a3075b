/*
 * Renders one timed promotion as a horizontal strip: a title, an optional countdown to the
 * promotion's end, and a row of product cards inflated from a per-item layout. The constructors
 * inflate the container layout and cache its child views. The host then sets the public path and
 * price-visibility fields and calls setPromotion, which fills the title, starts a CountDownTimer
 * and rebuilds the card row. Product taps and the view-detail button open H5ContentActivity on a
 * URL built from the server URL, those path fields and the promotion data. The host calls
 * cancelCountDown to stop the ticking timer.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.util.AppHelper;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import app.image.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The public String fields are read at different times: showSalePrice while setPromotion builds
 * the cards, and the three path fields only when a card or the view-detail button is clicked.
 */
public class TjBanner extends LinearLayout {

    // 倒计时
    private CountDownTimer countDownTimer;

    // 组件
    private TextView titleView;
    /**
     * Visible only when the promotion asks for a countdown and its end time is still ahead. Every
     * other branch of setPromotion hides it.
     */
    private LinearLayout countdownLayout;
    /**
     * Receives the formatted remaining seconds on each timer tick.
     */
    private TextView countdownTimeView;
    private TextView viewDetailButton;
    /**
     * Horizontal container that is emptied and refilled on each setPromotion call that carries a
     * product list.
     */
    private LinearLayout contentLayout;
    // 商品元素集合
    public ArrayList<View> productViews = new ArrayList<>();

    // 促销数据
    private TjPromotionItem.TjPromotionInfo promotion;

    // 促销页路径
    public String appPath;
    // 商品详情路径
    public String detailPath;
    // 促销页子路径
    public String promotionSubPath;

    // 是否显示价格
    public String showSalePrice;

    // 构造函数
    public TjBanner(Context context) {
        this(context, null);
    }
    public TjBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TjBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The other two constructors delegate here, so the cached child views are ready whichever
        // constructor the inflater or code uses.
        initView();
    }

    // 初始化view
    public void initView() {
        // Inflates into this LinearLayout itself, so the findViewById calls below search the newly
        // attached children. A subclass overriding getLayout must keep these ids.
        View.inflate(getContext(), getLayout(), this);

        titleView = (TextView) findViewById(R.id.tjbanner_title);
        countdownLayout = (LinearLayout) findViewById(R.id.tjbanner_countdown);
        countdownTimeView = (TextView) findViewById(R.id.tjbanner_countdown_time);
        viewDetailButton = findViewById(R.id.tjbanner_viewdetail);
        // The click reads the promotion field, which only holds data after setPromotion has stored
        // one.
        viewDetailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转H5页面
                openPromotionPage();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.tjbanner_content);
    }

    protected int getLayout() {

        return R.layout.tjbanner_layout;
    }

    /**
     * 实时更新促销展示
     * @param promotion
     */
    public void setPromotion(TjPromotionItem.TjPromotionInfo promotion, String serverTime) {
        // A null promotion leaves everything as it was, including earlier content and any running
        // timer.
        if(promotion == null) {
            return;
        }

        this.promotion = promotion;

        // 标题
        titleView.setText(promotion.getName());

        // 是否展示剩余时长
        if("1".equals(promotion.getDisplay_countdown())) {
            // Any failure in this block lands in the catch and just hides the countdown. This
            // includes an end time that is null or does not match the pattern.
            try {
                String endTimeString = this.promotion.getEnd_time();
                // Minute precision, parsed in the device's default time zone.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date endTime = timeFormat.parse(endTimeString);
                long endTimeMillis = endTime.getTime();
                // 取服务器开始时间，取不到取当前机器时间
                long fromTime = AppHelper.parseLongOrDefault(serverTime, System.currentTimeMillis());
                if (fromTime < endTimeMillis) { // 活动还在进行
                    countdownLayout.setVisibility(View.VISIBLE);

                    // Counts down the gap between the start time and the end time, ticking once a
                    // second. Example: a gap of 90,500 ms gives a first tick of about 90,500,
                    // which the integer division turns into 90 seconds for formatDuration.
                    countDownTimer = new CountDownTimer(endTimeMillis - fromTime, 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if(countdownTimeView != null) {
                                // 显示剩余时间
                                countdownTimeView.setText(AppHelper.formatDuration(millisUntilFinished / 1000L));
                            }
                        }

                        // Nothing runs at the end, so the last ticked text stays on screen.
                        @Override
                        public void onFinish() {
                            // 计时结束
                        }
                    };
                    countDownTimer.start();
                } else {  // 活动已停止，隐藏剩余时间控件
                    // The end time is not after fromTime, so there is nothing left to count.
                    countdownLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                countdownLayout.setVisibility(View.GONE);
            }
        } else {
            countdownLayout.setVisibility(View.GONE);
        }

        // 商品列表
        ArrayList<TjPromotionItem.TjProduct> products = promotion.getProducts();
        if(products != null) {
            // 把原来的元素都清掉
            productViews = new ArrayList<>();
            // A new list object replaces the old one rather than clearing it, so a reference kept
            // to the previous list still holds the old views.
            contentLayout.removeAllViews();
            for (int i = 0; i < products.size(); i++) {
                // 循环添加图文标识
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_tjproduct, null);
                // Inflated with no parent, so the params set below on this inner layout decide the
                // card's size.
                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.pager_item_tjproduct_lay);
                // 设置图文大小
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppHelper.dpToPx(BaseApplication.getInstance(), 152.0F), AppHelper.dpToPx(BaseApplication.getInstance(), 206.0F));
                // Each card is 152 by 206 dp, converted to pixels for the screen. The first card
                // gets a 12 dp inset from the strip edge, and later cards get 8 dp gaps.
                if(i == 0) {
                    lp.setMargins(AppHelper.dpToPx(BaseApplication.getInstance(), 12.0F),0,0,0);
                } else {
                    lp.setMargins(AppHelper.dpToPx(BaseApplication.getInstance(), 8.0F),0,0,0);
                }
                itemLayout.setLayoutParams(lp);
                // 各种控件
                RelativeLayout allRlay = (RelativeLayout) view.findViewById(R.id.pager_item_tjproduct_allRlay);
                ImageView productPicIv = (ImageView) view.findViewById(R.id.pager_item_tjproduct_picIv);
                TextView productNameTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_nameTv);
                TextView productHintTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_hintTv);
                TextView origPriceTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_origPriceTv);
                TextView priceTv = (TextView) view.findViewById(R.id.pager_item_tjproduct_priceTv);
                // 对象
                final TjPromotionItem.TjProduct product = products.get(i);
                // 如果超过了展示数量
                if(i >= 8) {
                    // At most eight products are shown. The entry at index 8 becomes a single
                    // view-all tile with its product widgets hidden, and the loop stops there, so
                    // a list of 20 gives 8 cards plus the tile.
                    allRlay.setVisibility(View.VISIBLE);
                    productPicIv.setVisibility(View.GONE);
                    productNameTv.setVisibility(View.GONE);
                    productHintTv.setVisibility(View.GONE);
                    origPriceTv.setVisibility(View.GONE);
                    priceTv.setVisibility(View.GONE);
                    // 点击跳转H5页面
                    view.setTag(null);
                    // The tile's null tag and its own listener both lead to the promotion page.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openPromotionPage();
                        }
                    });
                    // 查看更多之后不再添加商品
                    productViews.add(view);
                    // The tile is the last child added, so the trailing padding step after the
                    // loop applies to it.
                    contentLayout.addView(view);
                    break;
                }
                // 隐藏查看全部
                allRlay.setVisibility(View.GONE);
                productPicIv.setVisibility(View.VISIBLE);
                productNameTv.setVisibility(View.VISIBLE);
                productHintTv.setVisibility(View.VISIBLE);
                origPriceTv.setVisibility(View.VISIBLE);
                // 设置商品名称，有规格时附加规格
                if(!TextUtils.isEmpty(product.getSpec())) {
                    // The spec is appended after a single space when present.
                    productNameTv.setText(product.getName() + " " + product.getSpec());
                } else {
                    productNameTv.setText(product.getName());
                }
                // 设置商品提示信息
                if(TextUtils.isEmpty(product.getHint())) {
                    // The hint is shown in parentheses only when it is non-empty.
                    productHintTv.setVisibility(View.GONE);
                } else {
                    productHintTv.setVisibility(View.VISIBLE);
                    productHintTv.setText("(" + product.getHint() + ")");
                }
                // 设置能显示售价
                if("1".equals(showSalePrice)) {
                    // 设置原价
                    origPriceTv.setText("¥ " + product.getPrice());
                    // The original price is drawn struck through next to the sale price.
                    origPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    origPriceTv.setVisibility(View.VISIBLE);
                    // 设置售价区间
                    String priceString = "¥ " + product.getSale_price();
                    String unitString = product.getUnit_name();
                    SpannableString msp = null;
                    // Example without a unit: for "¥ 12.50", the yen sign at index 0 gets 11sp and
                    // the span from the dot at index 4 to the end (".50") gets 12sp. The whole
                    // digits keep the TextView's own size. A price with no dot gets only the yen
                    // span.
                    if(TextUtils.isEmpty(unitString)) {
                        msp = new SpannableString(priceString);
                        // 货币符号字号
                        msp.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int firstPosition = priceString.indexOf(".");
                        if (firstPosition != -1) {
                            msp.setSpan(new AbsoluteSizeSpan(12, true), firstPosition, priceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {  // 有单位名称时添加颜色
                        // Example with the unit "box": the text is "¥ 12.50/box", length 11. The
                        // 12sp span runs from 4 to 11, covering ".50/box". The color and
                        // normal-style spans run from 7 to 11, covering "/box".
                        msp = new SpannableString(priceString + "/" + unitString);
                        // 货币符号字号
                        msp.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int firstPosition = priceString.indexOf(".");
                        if (firstPosition != -1) {
                            msp.setSpan(new AbsoluteSizeSpan(12, true), firstPosition, priceString.length() + unitString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), priceString.length(), priceString.length() + unitString.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        msp.setSpan(new StyleSpan(Typeface.NORMAL), priceString.length(), priceString.length() + unitString.length() + 1,  Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    priceTv.setText(msp);
                    // 设置价格图标
                    if(BaseActivity.showSuggestLabel) {
                        // BaseActivity.showSuggestLabel is a static flag shared app-wide. When it
                        // is set, the jianyi drawable sits at the start of the price text.
                        priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.jianyi, 0, 0, 0);
                    } else {
                        priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                    }
                    priceTv.setVisibility(View.VISIBLE);
                } else {
                    // With prices off, both price views collapse while the name and image stay.
                    origPriceTv.setVisibility(View.GONE);
                    priceTv.setVisibility(View.GONE);
                }
                // 点击跳转H5页面
                String productId = product.getPd_id();
                // The tag holds the product id plus query parameters that the click handler
                // appends to detailPath when tapped.
                view.setTag(productId + "?isFromApp=1&tjPromotion=" + this.promotion.getMin_price_id());
                String productPic = product.getPicture();
                String pictureUrl;
                // Gives exactly one slash between the image base URL and the picture path, so
                // "/a.jpg" and "a.jpg" produce the same URL.
                if (!TextUtils.isEmpty(productPic) && productPic.startsWith("/")) {
                    pictureUrl = AppHelper.getImageUrl() + productPic;
                } else {
                    pictureUrl = AppHelper.getImageUrl() + "/" + productPic;
                }

                // 设置推品图片
                ImageLoader.with(getContext())
                        .load(pictureUrl)
                        .placeholder(ContextCompat.getDrawable(getContext(), R.drawable.menu_nopic))
                        .into(productPicIv);

                // 响应点击
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null tag sends the tap to the promotion page. Any other tag becomes
                        // the tail of the product detail URL.
                        if(v.getTag() == null) {
                            // 有查看更多时跳转至H5页
                            openPromotionPage();
                        } else {
                            // Example: the tag "P1?isFromApp=1&tjPromotion=M1" yields the server
                            // URL, then detailPath, then "/P1?isFromApp=1&tjPromotion=M1".
                            String detailUrl = AppHelper.getServerUrl() + detailPath + "/" + v.getTag();
                            Intent intent = new Intent(getContext(), H5ContentActivity.class);
                            intent.putExtra("url", detailUrl);
                            getContext().startActivity(intent);
                            // The slide transition is applied only when the context is an
                            // Activity, since only an Activity has overridePendingTransition.
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                            }
                        }
                    }
                });

                // 添加主元素
                productViews.add(view);
                contentLayout.addView(view);

                // 最后一个商品后结束
                if(i == products.size() - 1) {
                    // Stops after the final product, as the loop bound also would.
                    break;
                }
            }

            // 最后补一个宽空格子
            if(productViews.size() > 0) {
                // Reveals the padding child of whichever view was added last, card or view-all
                // tile, leaving trailing space in the strip. An empty product list adds no views,
                // so this is skipped.
                View paddingView = productViews.get(productViews.size() - 1).findViewById(R.id.pager_item_tjproduct_padding);
                paddingView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openPromotionPage() {
        // Joins the server URL, appPath, promotionSubPath and the stored promotion's min price id
        // with slashes and adds isFromApp=1. The promotion must already have been set by
        // setPromotion.
        String detailUrl = AppHelper.getServerUrl() + appPath + "/" + promotionSubPath
                + "/" + promotion.getMin_price_id() + "?isFromApp=1";
        Intent intent = new Intent(getContext(), H5ContentActivity.class);
        intent.putExtra("url", detailUrl);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * 停止计时器
     */
    public void cancelCountDown() {
        // Cancels and clears the stored timer, so repeated calls do nothing. The countdown text
        // keeps its last value.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
