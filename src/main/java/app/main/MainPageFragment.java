/*
 * Builds the home screen for one supplier. initData takes the supplier from the arguments or from
 * the cached selection, and creates the handler. initView binds the views, shows the name and
 * menus, and shows the cached banners when asked; refreshPage then starts one request per section
 * that the shop decorations allow. Every response arrives on MainPageHandler, which hands the
 * parsed data to MainActivity, and MainActivity calls the setters here. Assets and the shop window
 * take two rounds: first a list, then one request per asset or one product query for all window
 * ids.
 */
package app.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.TjBanner;
import com.wellavan.dhcloud.common.view.ZbBanner;
import com.wellavan.dhcloud.common.view.ZhBanner;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.main.ScanLoginActivity;
import com.wellavan.dhcloud.module.main.bean.AssetItem;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.PriceRangeFieldItem;
import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetAssetListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMzPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZhPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloud.module.thirdpart.marqueeview.MarqueeView;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.config.AppPaths;
import app.fragment.LayoutFragment;
import app.image.ImageLoader;
import app.keyvalue.KeyValueEntry;
import app.request.AssetListRequest;
import app.request.AssetValRequest;
import app.request.BannerRequest;
import app.request.HotProductRequest;
import app.request.MenuRequest;
import app.request.MjPromotionRequest;
import app.request.MzPromotionRequest;
import app.request.NoticeListRequest;
import app.request.OwnerVoucherCountRequest;
import app.request.ProductListRequest;
import app.request.RelStrategyRequest;
import app.request.ShopWindowRequest;
import app.request.TjPromotionRequest;
import app.request.ZbIndexRequest;
import app.request.ZhPromotionRequest;
import app.request.PostRequestExecutor;
import app.request.RetryRequestExecutor;
import app.util.AppHelper;
import app.util.CacheUtil;
import app.util.LoginUtil;
import app.util.StringUtils;

/**
 * 首页: 供应商名称, 扫一扫, 消息, 轮播图, 资讯, 菜单, 优惠券, 资产, 促销, 直播, 橱窗与热销商品;
 * 各栏目按供应商的商户装饰 (AppHelper.getShopDecorations) 显示, 数据经 MainActivity 的 onXxxLoaded 送回本页
 */
public class MainPageFragment extends LayoutFragment implements View.OnClickListener {

    // 促销与商品详情的H5路径
    private static final String APP_PATH = "/h5fw/#/_react_";
    /**
     * The product detail route under APP_PATH, given to tjBanner.
     */
    private static final String DETAIL_PATH = APP_PATH + "/goodsDetail";

    /**
     * Set in initData and replaced by onSupplierChanged. The handler also writes fresh menus into
     * it.
     */
    private SelectedSupplier selectedSupplier;
    /**
     * Comes from the "cachelogin" argument. When true, initView shows the last cached banners
     * before the live request answers.
     */
    private boolean cachedLogin;
    private MainPageHandler handler;
    /**
     * Turns true only after initView has bound the views and sent the first requests. isReady
     * exposes it, because the setters need bound views.
     */
    private boolean ready;

    private TextView supplierText;
    private TextView keywordText;
    private View unreadView;
    private LinearLayout bannerLayout;
    private MarqueeView marqueeView;
    private PageGridView<MenuInfo> menuGridView;
    private TextView couponText;
    private LinearLayout assetLayout;
    private TjBanner tjBanner;
    private ZhBanner zhBanner;
    private TextView mzText;
    private TextView mjText;
    private TextView relStrategyText;
    private ZbBanner zbBanner;
    private LinearLayout shopWindowLayout;
    private LinearLayout hotLayout;

    /**
     * Backs the menu grid. Item clicks index into this list, so it must match what menuGridView
     * shows; setMenus keeps the two in step.
     */
    private ArrayList<MenuInfo> menus = new ArrayList<>();
    /**
     * Asset names by row index, which setAssetValue uses to rebuild each row's text.
     */
    private ArrayList<AssetItem> assets = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainpage;
    }

    @Override
    protected void initData() {
        // Whoever creates the fragment must set the arguments, because getArguments() is used
        // without a null check.
        selectedSupplier = (SelectedSupplier) getArguments().getSerializable("supplier_info");
        if (selectedSupplier == null) {
            // 页面按类名打开首页时没有 supplier_info: 用当前会话选定并缓存的供应商
            HttpSelectSupplierResponse cached = new Gson().fromJson(
                    CacheUtil.read(AppPaths.dataDir + "supplier", getActivity()), HttpSelectSupplierResponse.class);
            // If the cache holds no object, selectedSupplier stays null.
            selectedSupplier = cached == null ? null : cached.getData();
        }
        cachedLogin = getArguments().getBoolean("cachelogin", false);
        // Created here, before initView, because refreshPage passes it to every request.
        handler = new MainPageHandler(this);
    }

    @Override
    protected void initView() {
        supplierText = (TextView) rootView.findViewById(R.id.mainpage_tv_supplier);
        keywordText = (TextView) rootView.findViewById(R.id.mainpage_tv_keyword);
        unreadView = rootView.findViewById(R.id.mainpage_v_unread);
        rootView.findViewById(R.id.mainpage_iv_scan).setOnClickListener(this);
        rootView.findViewById(R.id.mainpage_rl_message).setOnClickListener(this);
        bannerLayout = (LinearLayout) rootView.findViewById(R.id.mainpage_ll_banner);
        marqueeView = (MarqueeView) rootView.findViewById(R.id.mainpage_marquee);
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View textView) {
                NoticeItem.Notice notice = (NoticeItem.Notice) textView.getTag();
                // 返回时刷新资讯 (请求码 20)
                openPage(APP_PATH + "/noticeDetail/" + notice.getId() + "?isFromApp=1", 20);
            }
        });
        // An unchecked cast of the layout's grid to its generic type.
        menuGridView = (PageGridView<MenuInfo>) rootView.findViewById(R.id.mainpage_menus);
        menuGridView.setOnItemClickListener(new PageGridView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // openMenu receives the entry at the clicked position in menus.
                StringUtils.openMenu(getActivity(), menus.get(position));
            }
        });
        couponText = (TextView) rootView.findViewById(R.id.mainpage_tv_coupon);
        couponText.setOnClickListener(this);
        assetLayout = (LinearLayout) rootView.findViewById(R.id.mainpage_ll_asset);
        tjBanner = (TjBanner) rootView.findViewById(R.id.mainpage_tjbanner);
        // tjBanner builds its links from these settings, so they are set before any promotion is
        // given to it.
        tjBanner.appPath = APP_PATH;
        tjBanner.detailPath = DETAIL_PATH;
        tjBanner.promotionSubPath = "tjPromotion";
        tjBanner.showSalePrice = "1";
        zhBanner = (ZhBanner) rootView.findViewById(R.id.mainpage_zhbanner);
        zhBanner.typePath = APP_PATH;
        zhBanner.subPath = "zhPromotion";
        zhBanner.showPrice = "1";
        mzText = (TextView) rootView.findViewById(R.id.mainpage_tv_mz);
        mjText = (TextView) rootView.findViewById(R.id.mainpage_tv_mj);
        relStrategyText = (TextView) rootView.findViewById(R.id.mainpage_tv_relstrategy);
        zbBanner = (ZbBanner) rootView.findViewById(R.id.mainpage_zbbanner);
        shopWindowLayout = (LinearLayout) rootView.findViewById(R.id.mainpage_ll_shopwindow);
        hotLayout = (LinearLayout) rootView.findViewById(R.id.mainpage_ll_hot);

        // 首页显示的名称按参数 mendian.homepage.show: 供应商, 客户或 csp 名称
        setSupplierName(AppHelper.getDisplayName(selectedSupplier));
        // The menus come from the supplier first, and MenuRequest replaces them once it answers.
        setMenus(selectedSupplier.getMenuInfo());
        if (cachedLogin) {
            // 缓存登录时先显示上次的轮播图
            try {
                // A missing or unreadable cache throws here and is skipped. The live banner
                // request sent by refreshPage replaces whatever is shown.
                HttpGetBannerResponse cached = new Gson().fromJson(CacheUtil.read(AppPaths.dataDir + "banner", getActivity()), HttpGetBannerResponse.class);
                setBanner(cached.getData());
            } catch (Exception e) {
            }
        }
        refreshPage();
        // Set last, after the first round of requests has been sent.
        ready = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Colors the action bar on the view that super built, then returns that same view.
        AppHelper.styleActionBar(getActivity(), view, Color.parseColor("#EB464A"));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mainpage_iv_scan:
                // 扫描结果经 EventBus 回到 MainActivity
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("from", "from_main");
                startActivity(intent);
                break;
            case R.id.mainpage_rl_message:
                // Request code 1002 brings the result back to MainActivity when the message page
                // closes.
                openPage("/vue/message/messageList?isFromApp=1", 1002);
                break;
            case R.id.mainpage_tv_coupon:
                LoginUtil.openCoupons(getActivity());
                break;
            default:
                break;
        }
    }

    /** 以请求码打开H5页面, 返回时由 MainActivity.onActivityResult 转给 refreshNotices, refreshMenus 或 refreshAssets */
    private void openPage(String url, int requestCode) {
        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
        // Absolute http or https links are used as they are; anything else is a path joined to the
        // server URL. Example: "/vue/message/messageList?isFromApp=1" becomes the server URL
        // followed by that path.
        intent.putExtra("url", url.startsWith("http://") || url.startsWith("https://") ? url : AppHelper.getServerUrl() + url);
        // Started on the activity, so the result reaches MainActivity.onActivityResult and not
        // this fragment.
        getActivity().startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * An empty decoration map shows every section; otherwise only the keys present are shown.
     * Example: with only the keys banner and menu, the notice marquee is hidden and never
     * requested.
     */
    private boolean shows(String decorationId) {
        return AppHelper.getShopDecorations().isEmpty() || AppHelper.getShopDecorations().containsKey(decorationId);
    }

    private MainActivity host() {
        return (MainActivity) getActivity();
    }

    /**
     * 按商户装饰请求首页各栏目, 不显示的栏目隐藏
     */
    public void refreshPage() {
        String supplierId = selectedSupplier.getSupplierId();
        // The banner, notice, menu and asset areas are shown or hidden now, before any data
        // arrives.
        bannerLayout.setVisibility(shows("banner") ? View.VISIBLE : View.GONE);
        if (shows("banner")) {
            RetryRequestExecutor.getInstance().execute(new BannerRequest(handler));
        }
        marqueeView.setVisibility(shows("notice") ? View.VISIBLE : View.GONE);
        if (shows("notice")) {
            PostRequestExecutor.getInstance().execute(new NoticeListRequest(handler, 1));
        }
        menuGridView.setVisibility(shows("menu") ? View.VISIBLE : View.GONE);
        if (shows("menu")) {
            RetryRequestExecutor.getInstance().execute(new MenuRequest(handler));
        }
        // The coupon count is fetched whatever the decorations say, and setCouponCount hides the
        // text when the count is not positive.
        PostRequestExecutor.getInstance().execute(new OwnerVoucherCountRequest(handler));
        assetLayout.setVisibility(shows("asset") ? View.VISIBLE : View.GONE);
        if (shows("asset")) {
            RetryRequestExecutor.getInstance().execute(new AssetListRequest(handler));
        }
        // These sections are hidden first and shown only by their setter when the data is
        // non-empty. A supplier with no promotions therefore leaves them hidden after a switch.
        tjBanner.setVisibility(View.GONE);
        if (shows("tj")) {
            PostRequestExecutor.getInstance().execute(new TjPromotionRequest(handler, 1, supplierId));
        }
        zhBanner.setVisibility(View.GONE);
        if (shows("zh")) {
            PostRequestExecutor.getInstance().execute(new ZhPromotionRequest(handler, 1, supplierId));
        }
        mzText.setVisibility(View.GONE);
        if (shows("mz")) {
            PostRequestExecutor.getInstance().execute(new MzPromotionRequest(handler, 1, supplierId));
        }
        mjText.setVisibility(View.GONE);
        if (shows("mj")) {
            PostRequestExecutor.getInstance().execute(new MjPromotionRequest(handler, 1, supplierId));
        }
        relStrategyText.setVisibility(View.GONE);
        // Gated by the static BaseActivity flag rather than by a decoration key.
        if (BaseActivity.zyOrderRelStrategy) {
            PostRequestExecutor.getInstance().execute(new RelStrategyRequest(handler));
        }
        zbBanner.setVisibility(View.GONE);
        if (shows("live")) {
            RetryRequestExecutor.getInstance().execute(new ZbIndexRequest(handler));
        }
        shopWindowLayout.setVisibility(View.GONE);
        if (shows("shopwindow")) {
            PostRequestExecutor.getInstance().execute(new ShopWindowRequest(handler, supplierId));
        }
        hotLayout.setVisibility(View.GONE);
        if (shows("hot")) {
            PostRequestExecutor.getInstance().execute(new HotProductRequest(handler, 1, supplierId));
        }
    }

    public void onSupplierChanged(SelectedSupplier supplier) {
        selectedSupplier = supplier;
        setSupplierName(AppHelper.getDisplayName(supplier));
        setMenus(supplier.getMenuInfo());
        // The menus were just taken from the new supplier, so the pending menu refresh flag is
        // cleared.
        AppHelper.setMenuNeedRefresh(false);
        refreshPage();
    }

    /**
     * The supplier now shown, including any menus the handler has stored in it.
     */
    public SelectedSupplier getSelectedSupplier() {
        return selectedSupplier;
    }

    public boolean isReady() {
        return ready;
    }

    public void setSupplierName(String supplierName) {
        supplierText.setText(supplierName);
    }

    public void setKeyword(String keyword) {
        keywordText.setText(keyword);
    }

    public void setUnreadVisible(boolean visible) {
        unreadView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setMenus(ArrayList<MenuInfo> menus) {
        // The field and the grid are updated together so that click positions stay valid.
        this.menus = menus;
        menuGridView.setData(menus);
    }

    public void setNotice(NoticeItem item) {
        marqueeView.updateNotices(item.getRows());
    }

    public void setBanner(HttpGetBannerResponse.BannerInfo bannerInfo) {
        // Old images are removed first, so the cached banners and the live ones don't pile up.
        bannerLayout.removeAllViews();
        if (bannerInfo.getNotices() == null) {
            return;
        }
        for (final BannerItem banner : bannerInfo.getNotices()) {
            ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null cover becomes empty, and a "/" is inserted only when the cover lacks one.
            // Example: "a.png" becomes the image URL plus "/a.png", while "/a.png" is appended as
            // it is.
            String cover = banner.getCover() == null ? "" : banner.getCover();
            ImageLoader.with(getActivity()).load(AppHelper.getImageUrl() + (cover.startsWith("/") ? "" : "/") + cover)
                    .placeholder(ContextCompat.getDrawable(getActivity(), R.drawable.banner_default))
                    .into(image);
            image.setContentDescription(banner.getTitle());
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banners with no detail link do nothing on tap.
                    String url = StringUtils.formatUrl(banner.getUrlDetail());
                    if (!TextUtils.isEmpty(url)) {
                        openPage(url, 0);
                    }
                }
            });
            // Each banner is 300dp wide and fills the row's height.
            bannerLayout.addView(image, new LinearLayout.LayoutParams(AppHelper.dpToPx(getActivity(), 300), LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setCouponCount(long count) {
        // A zero or negative count hides the text instead of showing a zero count.
        if (count > 0) {
            couponText.setText(getString(R.string.mainpage_coupon_count, count));
            couponText.setVisibility(View.VISIBLE);
        } else {
            couponText.setVisibility(View.GONE);
        }
    }

    /** 逐项查询资产数值, 结果按下标填入 */
    public void setAssets(ArrayList<AssetItem> dataList) {
        // The rows are rebuilt with names only. Each AssetValRequest carries its row index i, so
        // answers that arrive in any order fill the right row.
        assets = dataList;
        assetLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            TextView row = new TextView(getActivity());
            row.setPadding(AppHelper.dpToPx(getActivity(), 12), AppHelper.dpToPx(getActivity(), 6), 0, AppHelper.dpToPx(getActivity(), 6));
            row.setText(dataList.get(i).getName());
            assetLayout.addView(row);
            PostRequestExecutor.getInstance().execute(new AssetValRequest(handler, dataList.get(i).getUrl(), i));
        }
    }

    private void setAssetValue(AssetValRequest request) {
        // Drops replies without data, and replies whose index falls past the current rows.
        // Example: after a rebuild to 2 rows, a late reply for index 2 is ignored.
        if (request.assetValResponse != null && request.assetValResponse.getData() != null
                && request.index < assetLayout.getChildCount()) {
            ((TextView) assetLayout.getChildAt(request.index)).setText(
                    assets.get(request.index).getName() + "：" + request.assetValResponse.getData().getValue());
        }
    }

    public void setTjPromotion(TjPromotionItem item) {
        // 计时器由使用者停止, 换新的促销前先停掉旧的
        tjBanner.cancelCountDown();
        // Only the first promotion row is shown. With no rows the banner stays hidden, as
        // refreshPage left it.
        if (item.getRows() != null && !item.getRows().isEmpty()) {
            tjBanner.setPromotion(item.getRows().get(0), null);
            tjBanner.setVisibility(View.VISIBLE);
        }
    }

    public void setZhPromotion(ZhPromotionItem item) {
        // Shown only when there is at least one promotion. setItem receives the whole item.
        if (item.getZhPromotions() != null && !item.getZhPromotions().isEmpty()) {
            zhBanner.setItem(item);
            zhBanner.setVisibility(View.VISIBLE);
        }
    }

    public void setMzPromotion(MzPromotionItem item) {
        showPromotions(mzText, getString(R.string.mainpage_mz), item.getRows());
    }

    public void setMjPromotion(MjPromotionItem item) {
        showPromotions(mjText, getString(R.string.mainpage_mj), item.getRows());
    }

    private void showPromotions(TextView view, String type, ArrayList<MzPromotionItem.Promotion> promotions) {
        // An empty list leaves the view as refreshPage set it, which is hidden.
        if (promotions == null || promotions.isEmpty()) {
            return;
        }
        // The names follow the type label, two spaces apart. Example: label L with promotions A
        // and B gives "L  A  B".
        StringBuilder text = new StringBuilder(type);
        for (MzPromotionItem.Promotion promotion : promotions) {
            text.append("  ").append(promotion.getName());
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }

    public void setRelStrategy(HttpGetRelStrategyResponse.RelStrategyInfo relStrategyInfo) {
        // With no price range fields, the text stays hidden.
        if (relStrategyInfo.getPriceRangeField() == null || relStrategyInfo.getPriceRangeField().isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder(getString(R.string.mainpage_pricerange));
        for (PriceRangeFieldItem field : relStrategyInfo.getPriceRangeField()) {
            text.append("  ").append(field.getName());
        }
        relStrategyText.setText(text);
        relStrategyText.setVisibility(View.VISIBLE);
    }

    /** 保存字段设置后重新查询策略; 失败时提示 */
    public void onSaveUserField(HttpSaveUserFieldResponse response) {
        // Code "1" means success. A failure without a message shows nothing.
        if ("1".equals(response.getCode())) {
            PostRequestExecutor.getInstance().execute(new RelStrategyRequest(handler));
        } else if (!TextUtils.isEmpty(response.getMessage())) {
            Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void setZbIndex(HttpGetZbIndexListResponse.ZbIndexInfo zbIndexInfo) {
        // Shown only when the list has entries, as with the other promotion sections.
        if (zbIndexInfo.getList() != null && !zbIndexInfo.getList().isEmpty()) {
            zbBanner.setItem(zbIndexInfo);
            zbBanner.setVisibility(View.VISIBLE);
        }
    }

    public void setHotProduct(HotProductItem hotProductItem) {
        setHotProductList(hotProductItem.getRows());
    }

    public void setHotProductList(ArrayList<HotProductItem.Product> dataList) {
        showProducts(hotLayout, getString(R.string.mainpage_hot), dataList);
    }

    /** 橱窗商品 */
    public void setShopWindow(HotProductItem productItem) {
        showProducts(shopWindowLayout, getString(R.string.mainpage_shopwindow), productItem.getRows());
    }

    private void showProducts(LinearLayout layout, String title, ArrayList<HotProductItem.Product> products) {
        // The layout is cleared first. Unlike the promotion texts, an empty list also hides the
        // section here.
        layout.removeAllViews();
        if (products == null || products.isEmpty()) {
            layout.setVisibility(View.GONE);
            return;
        }
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#333333"));
        layout.addView(titleView);
        for (HotProductItem.Product product : products) {
            TextView row = new TextView(getActivity());
            // Spec and unit are optional. Example: name Rice, no spec, price 12.5 and unit bag
            // give "Rice   ¥12.5/bag", with three spaces because the empty spec still keeps its
            // separator.
            row.setText(product.getName() + " " + (product.getSpec() == null ? "" : product.getSpec())
                    + "  ¥" + product.getSale_price() + (TextUtils.isEmpty(product.getUnit_name()) ? "" : "/" + product.getUnit_name()));
            layout.addView(row);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /** 首页菜单上的订单角标 */
    public void setOrderCount(int orderCount) {
        for (MenuInfo menu : menus) {
            // Matches menus by a URL fragment and sets their count. The same list is then handed
            // back to the grid so the badges redraw.
            if (menu.getUrl() != null && menu.getUrl().contains("_react_/order")) {
                menu.count = orderCount;
            }
        }
        menuGridView.setData(menus);
    }

    /** 扫码登录: 确认页 */
    public void onQrLogin(String uuid) {
        Intent intent = new Intent(getActivity(), ScanLoginActivity.class);
        // The scanned uuid goes to the confirm page as the "qrcode" extra.
        intent.putExtra("qrcode", uuid);
        startActivity(intent);
    }

    /** 其他扫描结果: 网址打开页面, 否则显示内容 */
    public void onScanResult(String content) {
        // Links open with request code 0.
        if (content.startsWith("http://") || content.startsWith("https://")) {
            openPage(content, 0);
        } else {
            // Plain text is shown in MainActivity's message dialog.
            host().showMessageDialog(content);
        }
    }

    // 从资讯页返回
    public void refreshNotices() {
        PostRequestExecutor.getInstance().execute(new NoticeListRequest(handler, 1));
    }

    // 从菜单页返回
    public void refreshMenus() {
        RetryRequestExecutor.getInstance().execute(new MenuRequest(handler));
    }

    public void refreshAssets() {
        RetryRequestExecutor.getInstance().execute(new AssetListRequest(handler));
        // The coupon count is fetched again along with the asset list.
        PostRequestExecutor.getInstance().execute(new OwnerVoucherCountRequest(handler));
    }

    /**
     * Static and holding the fragment only weakly, so queued messages don't keep a closed page
     * alive. It overrides dispatchMessage, so handleMessage and any Runnables posted to it never
     * run; every message is handled here.
     */
    public static class MainPageHandler extends Handler {

        private WeakReference<MainPageFragment> fragmentRef;

        private MainPageHandler(MainPageFragment fragment) {
            fragmentRef = new WeakReference<MainPageFragment>(fragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            MainPageFragment fragment = fragmentRef.get();
            // Messages are dropped once the fragment has been collected or detached, and whenever
            // obj is null.
            if (fragment == null || fragment.getActivity() == null || msg.obj == null) {
                return;
            }
            MainActivity activity = fragment.host();
            // Each what value is matched to the response type its obj is cast to. Most responses
            // go to MainActivity, which calls back into the fragment.
            switch (msg.what) {
                case 6:
                    HttpGetBannerResponse bannerResponse = (HttpGetBannerResponse) msg.obj;
                    if (bannerResponse.getData() != null) {
                        activity.onBannerLoaded(bannerResponse.getData());
                    }
                    break;
                case 20:
                    HttpGetNoticeListResponse noticeResponse = (HttpGetNoticeListResponse) msg.obj;
                    if (noticeResponse.getData() != null) {
                        activity.onNoticeLoaded(noticeResponse.getData());
                    }
                    break;
                case 21:
                    HttpGetMenusResponse menusResponse = (HttpGetMenusResponse) msg.obj;
                    if (menusResponse.getData() != null) {
                        // The menus are written into the supplier first, so later reads of the
                        // supplier return the fresh list.
                        fragment.selectedSupplier.setMenuInfo(menusResponse.getData());
                        activity.onMenuLoaded(fragment.selectedSupplier.getMenuInfo());
                    }
                    break;
                case 40:
                    activity.onCouponLoaded((KeyValueEntry) msg.obj);
                    break;
                case 48:
                    HttpGetAssetListResponse assetListResponse = (HttpGetAssetListResponse) msg.obj;
                    if (assetListResponse.getData() != null) {
                        activity.onAssetsLoaded(assetListResponse.getData());
                    }
                    break;
                case 49:
                    // Asset values skip MainActivity and update the row directly.
                    fragment.setAssetValue((AssetValRequest) msg.obj);
                    break;
                case 35:
                    HttpGetTjPromotionsResponse tjResponse = (HttpGetTjPromotionsResponse) msg.obj;
                    if (tjResponse.getData() != null) {
                        activity.onTjPromotion(tjResponse.getData());
                    }
                    break;
                case 16:
                    HttpGetZhPromotionsResponse zhResponse = (HttpGetZhPromotionsResponse) msg.obj;
                    if (zhResponse.getData() != null) {
                        activity.onZhPromotion(zhResponse.getData());
                    }
                    break;
                case 15:
                    HttpGetMzPromotionsResponse mzResponse = (HttpGetMzPromotionsResponse) msg.obj;
                    if (mzResponse.getData() != null) {
                        activity.onMzPromotion(mzResponse.getData());
                    }
                    break;
                case 36:
                    HttpGetMjPromotionsResponse mjResponse = (HttpGetMjPromotionsResponse) msg.obj;
                    if (mjResponse.getData() != null) {
                        activity.onMjPromotion(mjResponse.getData());
                    }
                    break;
                case 45:
                    HttpGetRelStrategyResponse relResponse = (HttpGetRelStrategyResponse) msg.obj;
                    if (relResponse.getData() != null) {
                        activity.onRelStrategyLoaded(relResponse.getData());
                    }
                    break;
                case 50:
                    activity.onSaveUserField((HttpSaveUserFieldResponse) msg.obj);
                    break;
                case 26:
                    HttpGetZbIndexListResponse zbResponse = (HttpGetZbIndexListResponse) msg.obj;
                    if (zbResponse.getData() != null) {
                        activity.onZbIndexLoaded(zbResponse.getData());
                    }
                    break;
                case 42:
                    // 橱窗只给出商品id, 再查商品信息
                    HttpGetShopWindowResponse shopWindowResponse = (HttpGetShopWindowResponse) msg.obj;
                    if (shopWindowResponse.getData() != null && !shopWindowResponse.getData().isEmpty()) {
                        StringBuilder ids = new StringBuilder();
                        for (ShopWindowItem item : shopWindowResponse.getData()) {
                            // Ids are joined with commas. Example: goods 11 and 12 give "11,12".
                            // An empty window sends nothing, and the section stays hidden.
                            ids.append(ids.length() > 0 ? "," : "").append(item.getGoods_id());
                        }
                        // Sent through the same handler, so its reply is dispatched here as well.
                        PostRequestExecutor.getInstance().execute(new ProductListRequest(fragment.handler, ids.toString()));
                    }
                    break;
                case 43:
                    HttpGetHotProductResponse productResponse = (HttpGetHotProductResponse) msg.obj;
                    if (productResponse.getData() != null) {
                        // Uses the same response type as the hot product case but is routed to the
                        // shop window section.
                        activity.onShopWindowLoaded(productResponse.getData());
                    }
                    break;
                case 7:
                    HttpGetHotProductResponse hotResponse = (HttpGetHotProductResponse) msg.obj;
                    if (hotResponse.getData() != null) {
                        activity.onHotProductLoaded(hotResponse.getData());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
