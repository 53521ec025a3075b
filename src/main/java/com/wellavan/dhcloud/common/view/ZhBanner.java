/*
 * Renders the combination-promotion strip on the shared mzbanner layout, with a fixed type label
 * and title and with the layout's view-detail button and arrow hidden. setItem rebuilds a
 * horizontal row with one card per combination promotion, showing its name, image and, when
 * showPrice is "1", a styled price. Tapping a card opens H5ContentActivity on a URL built from
 * typePath, subPath and that card's promotion id. showPrice is read during setItem, and the path
 * fields only at tap time.
 */
package com.wellavan.dhcloud.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import app.image.ImageLoader;

import java.util.ArrayList;

/**
 * Unlike the timed banner, this one has no countdown and no cap on the number of cards.
 */
public class ZhBanner extends LinearLayout {

    // 组件
    private TextView titleView;
    private LinearLayout contentLayout;

    // 商品元素集合
    public ArrayList<View> productViews = new ArrayList<>();
    // 组合促销数据
    private ZhPromotionItem promotion;

    // 促销页路径
    public String typePath;
    // 促销页子路径
    public String subPath;

    // 是否显示价格
    public String showPrice;

    // 构造函数
    public ZhBanner(Context context) {
        this(context, null);
    }
    public ZhBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ZhBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All constructors converge here, so the header views are ready before setItem runs.
        initView();
    }

    // 初始化view
    public void initView() {
        View.inflate(getContext(), getLayout(), this);

        // The type label is set once here; setItem never changes it.
        TextView typeView = (TextView) findViewById(R.id.mzbanner_type);
        typeView.setText(getContext().getString(R.string.type_zh));

        titleView = (TextView) findViewById(R.id.mzbanner_title);

        // 其它按钮隐藏
        findViewById(R.id.mzbanner_viewdetail).setVisibility(View.GONE);
        // This banner has no use for the shared layout's detail button and arrow, so both stay
        // hidden.
        findViewById(R.id.mzbanner_arrow).setVisibility(View.GONE);

        // 商品内容
        contentLayout = (LinearLayout) findViewById(R.id.mzbanner_content);
    }

    protected int getLayout() {
        return R.layout.mzbanner_layout;
    }

    /**
     * 实时更新促销展示
     * @param item
     */
    public void setItem(ZhPromotionItem item) {
        // A null item leaves the previous content in place.
        if(item == null) {
            return;
        }

        this.promotion = item;

        // 标题
        titleView.setText(getContext().getString(R.string.zh_products));

        // 商品列表
        ArrayList<ZhPromotionItem.ZhPromotionInfo> products = promotion.getZhPromotions();
        // A null list leaves the old cards. An empty list clears the row and adds nothing.
        if(products != null) {
            // 把原来的元素都清掉
            productViews = new ArrayList<>();
            // The old views are dropped from the row; productViews was just replaced by a new
            // list.
            contentLayout.removeAllViews();
            for (int i = 0; i < products.size(); i++) {
                // 循环添加图文标识
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_mzproduct, null);
                // Inflated without a parent, so the params set on this inner layout size the card:
                // 152 by 190 dp.
                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.pager_item_mzproduct_lay);
                // 设置图文大小
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppHelper.dpToPx(BaseApplication.getInstance(), 152.0F), AppHelper.dpToPx(BaseApplication.getInstance(), 190.0F));
                // 12 dp before the first card and 8 dp between later ones.
                if(i == 0) {
                    lp.setMargins(AppHelper.dpToPx(BaseApplication.getInstance(), 12.0F),0,0,0);
                } else {
                    lp.setMargins(AppHelper.dpToPx(BaseApplication.getInstance(), 8.0F),0,0,0);
                }
                itemLayout.setLayoutParams(lp);
                // 各种控件
                RelativeLayout allRlay = (RelativeLayout) view.findViewById(R.id.pager_item_mzproduct_allRlay);
                ImageView productPicIv = (ImageView) view.findViewById(R.id.pager_item_mzproduct_picIv);
                TextView productNameTv = (TextView) view.findViewById(R.id.pager_item_mzproduct_nameTv);
                TextView priceTv = (TextView) view.findViewById(R.id.pager_item_mzproduct_priceTv);
                // 对象
                final ZhPromotionItem.ZhPromotionInfo product = products.get(i);
                // 隐藏查看全部
                allRlay.setVisibility(View.GONE);
                // The item layout's view-all area is always hidden here, since this banner has no
                // display cap.
                productPicIv.setVisibility(View.VISIBLE);
                productNameTv.setVisibility(View.VISIBLE);
                // 设置商品名称
                productNameTv.setText(product.getName());
                // 设置能显示售价
                if("1".equals(showPrice)) {
                    // 设置售价区间
                    String priceString = "¥ " + product.getPrice();
                    String unitString = product.getUnit_name();
                    SpannableString msp = null;
                    // Same span scheme as the timed banner: for "¥ 9.90", the yen sign gets 11sp
                    // and ".90", from index 3, gets 12sp.
                    if(TextUtils.isEmpty(unitString)) {
                        msp = new SpannableString(priceString);
                        // 货币符号字号
                        msp.setSpan(new AbsoluteSizeSpan(11, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int firstPosition = priceString.indexOf(".");
                        if (firstPosition != -1) {
                            msp.setSpan(new AbsoluteSizeSpan(12, true), firstPosition, priceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {  // 有单位名称时添加颜色
                        // With the unit "kg", "¥ 9.90/kg" gets 12sp from 3 to 9, and the color and
                        // normal-style spans cover "/kg" from 6 to 9.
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
                        // The suggested-price icon follows the app-wide static flag in
                        // BaseActivity.
                        priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.jianyi, 0, 0, 0);
                    } else {
                        priceTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                    }
                    priceTv.setVisibility(View.VISIBLE);
                } else {
                    // With prices off, only the price view collapses; there is no original-price
                    // view in this card.
                    priceTv.setVisibility(View.GONE);
                }
                // 图片地址
                String productPic = product.getPicture();
                String pictureUrl;
                // Gives one slash between the base URL and the picture path whether or not the
                // path starts with one.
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
                        // The promotion id comes from the item captured at bind time, while
                        // typePath and subPath are read when the card is tapped.
                        String detailUrl = AppHelper.getServerUrl() + typePath + "/"
                                + subPath + "/" + product.getPromotion_id() + "?isFromApp=1";
                        Intent intent = new Intent(getContext(), H5ContentActivity.class);
                        intent.putExtra("url", detailUrl);
                        getContext().startActivity(intent);
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        }
                    }
                });

                // 添加主元素
                productViews.add(view);
                contentLayout.addView(view);

                // 最后一个商品后结束
                if(i == products.size() - 1) {
                    // Stops after the final entry, as the loop bound also would.
                    break;
                }
            }

            // 最后补一个宽空格子
            if(productViews.size() > 0) {
                // Shows the last card's padding child to leave trailing space at the row's end.
                // This is skipped when no card was added.
                View paddingView = productViews.get(productViews.size() - 1).findViewById(R.id.pager_item_mzproduct_padding);
                paddingView.setVisibility(View.VISIBLE);
            }
        }
    }


}
