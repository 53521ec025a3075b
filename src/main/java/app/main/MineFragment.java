/*
 * Builds the account screen: initData reads the stored mobile number and the supplier from the
 * arguments, and initView binds the views and registers this fragment as click listener on the
 * tappable ones. Public show and set methods turn response objects and flags into badge text,
 * images and section visibility. onResume asks the host, cast to MainActivity, to request score,
 * sign status, gift cards and menu permissions, and refreshCounts posts count requests only for
 * the visible ERP or DMS section. onClick dispatches on view id to H5ContentActivity with a server
 * URL, to other activities, to ScriptBridge, or to confirm dialogs for logout and supplier
 * switching.
 */
package app.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.mine.AboutUsActivity;
import com.wellavan.dhcloud.module.mine.SettingListActivity;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

import app.fragment.LayoutFragment;

import app.request.PostRequestExecutor;

import app.request.DmsOrderCountRequest;
import app.request.OrderCountRequest;

import app.util.AppHelper;

import live.ScriptBridge;

public class MineFragment extends LayoutFragment implements
        View.OnClickListener {
    private TextView phoneText;
    private TextView signStateText;
    private TextView scoreText;
    private TextView logoutText;

    /**
     * Filled from AppHelper in initData and again in refreshPhone.
     */
    private String phoneNumber;

    private RelativeLayout addressLayout;
    private LinearLayout dwqsLayout;
    private RelativeLayout ticketLayout;
    private RelativeLayout giftCardLayout;
    private RelativeLayout aboutUsLayout;

    private RelativeLayout companyCertLayout;
    private RelativeLayout personCertLayout;
    private ImageView companyCertImage;
    private ImageView personCertImage;

    private ImageView settingImage;
    private LinearLayout companyLayout;
    private TextView companyText;

    private RelativeLayout erpLayout;
    /**
     * ERP widgets: the view-all link and three status rows with badge texts, filled by
     * showErpCounts.
     */
    private TextView erpViewAllText;
    private LinearLayout erpConfirmedLayout;
    private TextView erpConfirmedText;
    private LinearLayout erpDeliveredLayout;
    private TextView erpDeliveredText;
    private LinearLayout erpReceivedLayout;
    private TextView erpReceivedText;

    private RelativeLayout dmsLayout;
    /**
     * DMS counterparts of the ERP widgets above, filled by showDmsCounts.
     */
    private TextView dmsViewAllText;
    private LinearLayout dmsConfirmedLayout;
    private TextView dmsConfirmedText;
    private LinearLayout dmsDeliveredLayout;
    private TextView dmsDeliveredText;
    private LinearLayout dmsReceivedLayout;
    private TextView dmsReceivedText;
    /**
     * Badge for the dwqs row, set by showDwqsCount.
     */
    private TextView dwqsCountText;
    /**
     * Held in fields so the anonymous listeners can dismiss the dialog they belong to; each show
     * call replaces the field with a new dialog.
     */
    private ConfirmDialog switchSupplierDialog;
    private ConfirmDialog logoutDialog;
    /**
     * Set from the "supplier_info" argument or by setSupplier; drives the company row and is
     * passed on when switching supplier.
     */
    private SelectedSupplier supplier;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initData() {
        // Must run before initView, which copies phoneNumber into phoneText.
        phoneNumber = AppHelper.getMobile();
        // A missing "supplier_info" entry leaves supplier null, and refreshSupplierView then
        // leaves the company row untouched.
        supplier = (SelectedSupplier) getArguments().getSerializable("supplier_info");
    }

    @Override
    public void initView() {
        // Every layout bound with setOnClickListener(this) is routed through onClick by its id.
        addressLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_address);
        addressLayout.setOnClickListener(this);
        dwqsLayout = (LinearLayout) rootView
                .findViewById(R.id.fragment_mine_ll_dwqs);
        dwqsLayout.setOnClickListener(this);
        ticketLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_myticket);
        ticketLayout.setOnClickListener(this);
        giftCardLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_giftcard);
        giftCardLayout.setOnClickListener(this);
        aboutUsLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_aboutUs);
        aboutUsLayout.setOnClickListener(this);

        companyCertLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_companycert);
        companyCertLayout.setOnClickListener(this);
        personCertLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_rl_personcert);
        personCertLayout.setOnClickListener(this);
        // The two status images take no clicks; their picture and visibility come from the
        // certification show and set methods.
        companyCertImage = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_state);
        personCertImage = (ImageView) rootView.findViewById(R.id.fragment_mine_iv_personlstate);

        phoneText = (TextView) rootView.findViewById(R.id.fragment_mine_text_phonenum);
        phoneText.setText(phoneNumber);

        // Disabled by setSignState once signed in, so its click stops reaching the sign-in branch.
        signStateText = (TextView) rootView.findViewById(R.id.fragment_mine_text_qiandaostate);
        signStateText.setOnClickListener(this);
        // Its content description holds the redirect URI that showScore stores and onClick reads
        // back.
        scoreText = (TextView) rootView.findViewById(R.id.fragment_mine_text_score);
        scoreText.setOnClickListener(this);

        settingImage = (ImageView) rootView.findViewById(R.id.fragment_mine_img_settingList);
        settingImage.setOnClickListener(this);
        companyLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_ll_company);
        companyLayout.setOnClickListener(this);
        companyText = (TextView) rootView.findViewById(R.id.fragment_mine_text_company);

        // Runs only after companyLayout and companyText are bound, because refreshSupplierView
        // does nothing while companyText is null.
        refreshSupplierView();

        erpLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_mine_rl_erp);
        erpViewAllText = (TextView) rootView.findViewById(R.id.fragment_mine_text_erpViewAll);
        erpViewAllText.setOnClickListener(this);
        erpConfirmedLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_erpll_tobeConfirmed);
        erpConfirmedLayout.setOnClickListener(this);
        erpConfirmedText = (TextView) rootView.findViewById(R.id.fragment_mine_erptext_tobeConfirmed);
        erpDeliveredLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_erpll_tobeDelivered);
        erpDeliveredLayout.setOnClickListener(this);
        erpDeliveredText = (TextView) rootView.findViewById(R.id.fragment_mine_erptext_tobeDelivered);
        erpReceivedLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_erpll_tobeReceived);
        erpReceivedLayout.setOnClickListener(this);
        erpReceivedText = (TextView) rootView.findViewById(R.id.fragment_mine_erptext_tobeReceived);

        dmsLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_mine_rl_dms);
        dmsViewAllText = (TextView) rootView.findViewById(R.id.fragment_mine_text_dmsViewAll);
        dmsViewAllText.setOnClickListener(this);
        dmsConfirmedLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_dmsll_tobeConfirmed);
        dmsConfirmedLayout.setOnClickListener(this);
        dmsConfirmedText = (TextView) rootView.findViewById(R.id.fragment_mine_dmstext_tobeConfirmed);
        dmsDeliveredLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_dmsll_tobeDelivered);
        dmsDeliveredLayout.setOnClickListener(this);
        dmsDeliveredText = (TextView) rootView.findViewById(R.id.fragment_mine_dmstext_tobeDelivered);
        dmsReceivedLayout = (LinearLayout) rootView.findViewById(R.id.fragment_mine_dmsll_tobeReceived);
        dmsReceivedLayout.setOnClickListener(this);
        dmsReceivedText = (TextView) rootView.findViewById(R.id.fragment_mine_dmstext_tobeReceived);

        dwqsCountText = (TextView) rootView.findViewById(R.id.tvDWQSCount);

        logoutText = (TextView) rootView.findViewById(R.id.fragment_mine_text_logout);
        logoutText.setOnClickListener(this);
    }

    /**
     * Shows the company row with the tenant name only when the multiple-tenant flag is exactly the
     * string "1"; any other value, null included, hides it. With no supplier or before initView it
     * changes nothing, so setSupplier may call it early.
     */
    private void refreshSupplierView() {
        if (supplier != null && companyText != null) {
            if ("1".equals(supplier.getMultipleTenant())) {
                companyLayout.setVisibility(View.VISIBLE);
                companyText.setText(supplier.getTenantName());
            } else {
                companyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开功能菜单对应的url
     * @param menuInfo
     */
    public void openMenuUrl(MenuInfo menuInfo) {
        // Any exception in this block is caught and the call then opens nothing.
        try {
            Intent nextIntent = new Intent(getActivity(), H5ContentActivity.class);

            String url = menuInfo.getUrl();
            // A null or empty URL starts no activity.
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = AppHelper.getServerUrl() + url;
                }
                nextIntent.putExtra("url", url);
                startActivity(nextIntent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The DMS and ERP sections are shown one at a time, chosen by the static
     * BaseActivity.isDms. refreshCounts only requests counts for a visible section, so call
     * this method before it.
     */
    public void updateErpVisibility() {
        if (BaseActivity.isDms) {
            dmsLayout.setVisibility(View.VISIBLE);
            erpLayout.setVisibility(View.GONE);
        } else {
            dmsLayout.setVisibility(View.GONE);
            erpLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each of the three badges follows one rule: a count of 0 hides it, 1 to 99 shows the number,
     * and above 99 shows the count_over_99 string. For example 7 shows "7" and 120 shows the
     * over-99 text; a negative count passes the != 0 test and is shown as its number.
     */
    public void showDmsCounts(HttpCountDmsOrderResponse.CountOrder countOrder) {
        int toBeConfirmedCount = countOrder.getTo_be_confirmed_count();
        if (toBeConfirmedCount != 0) {
            if (toBeConfirmedCount > 99) {
                dmsConfirmedText.setText(getString(R.string.count_over_99));
            } else {
                dmsConfirmedText.setText(String.valueOf(toBeConfirmedCount));
            }
            dmsConfirmedText.setVisibility(View.VISIBLE);
        } else {
            dmsConfirmedText.setVisibility(View.GONE);
        }
        int toBeDeliveredCount = countOrder.getTo_be_delivered_count();
        if (toBeDeliveredCount != 0) {
            if (toBeDeliveredCount > 99) {
                dmsDeliveredText.setText(getString(R.string.count_over_99));
            } else {
                dmsDeliveredText.setText(String.valueOf(toBeDeliveredCount));
            }
            dmsDeliveredText.setVisibility(View.VISIBLE);
        } else {
            dmsDeliveredText.setVisibility(View.GONE);
        }
        // The signed count feeds the received badge.
        int toBeSignedCount = countOrder.getTo_be_signed_count();
        if (toBeSignedCount != 0) {
            if (toBeSignedCount > 99) {
                dmsReceivedText.setText(getString(R.string.count_over_99));
            } else {
                dmsReceivedText.setText(String.valueOf(toBeSignedCount));
            }
            dmsReceivedText.setVisibility(View.VISIBLE);
        } else {
            dmsReceivedText.setVisibility(View.GONE);
        }
    }

    /**
     * Same badge rules as showDmsCounts, applied to the ERP views from the ERP count response.
     */
    public void showErpCounts(HttpCountOrderResponse.CountOrder countOrder) {
        int toBeConfirmedCount = countOrder.getTo_be_confirmed_count();
        if (toBeConfirmedCount != 0) {
            if (toBeConfirmedCount > 99) {
                erpConfirmedText.setText(getString(R.string.count_over_99));
            } else {
                erpConfirmedText.setText(String.valueOf(toBeConfirmedCount));
            }
            erpConfirmedText.setVisibility(View.VISIBLE);
        } else {
            erpConfirmedText.setVisibility(View.GONE);
        }
        int toBeDeliveredCount = countOrder.getTo_be_delivered_count();
        if (toBeDeliveredCount != 0) {
            if (toBeDeliveredCount > 99) {
                erpDeliveredText.setText(getString(R.string.count_over_99));
            } else {
                erpDeliveredText.setText(String.valueOf(toBeDeliveredCount));
            }
            erpDeliveredText.setVisibility(View.VISIBLE);
        } else {
            erpDeliveredText.setVisibility(View.GONE);
        }
        int toBeSignedCount = countOrder.getTo_be_signed_count();
        if (toBeSignedCount != 0) {
            if (toBeSignedCount > 99) {
                erpReceivedText.setText(getString(R.string.count_over_99));
            } else {
                erpReceivedText.setText(String.valueOf(toBeSignedCount));
            }
            erpReceivedText.setVisibility(View.VISIBLE);
        } else {
            erpReceivedText.setVisibility(View.GONE);
        }
    }

    /**
     *
     * 设置是否显示礼品卡的入口
     * @param visible
     */
    public void setGiftCardVisible(boolean visible) {
        // Only the row's visibility changes; its click target stays the fixed gift card page.
        if (visible) {
            giftCardLayout.setVisibility(View.VISIBLE);
        } else {
            giftCardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the mobile number; phoneText must already be bound by initView.
     */
    public void refreshPhone() {
        phoneNumber = AppHelper.getMobile();
        phoneText.setText(phoneNumber);
    }

    /**
     * 设置签到状态
     *
     * @param flag
     */
    public void setSignState(String flag) {
        // Only the exact string "1" counts as signed in; null or any other value gives the
        // not-signed text, red colour and an enabled view that can start sign-in again.
        if ("1".equals(flag)) {
            // 已签到
            signStateText.setText(getString(R.string.qiandao_yes));
            signStateText.setTextColor(Color.parseColor("#888888"));
            signStateText.setEnabled(false);
        } else {
            // 未签到
            signStateText.setText(getString(R.string.qiandao_no));
            signStateText.setTextColor(Color.parseColor("#EA4448"));
            signStateText.setEnabled(true);
        }
    }

    /**
     * 显示我的积分
     *
     * @param myscoreInfo
     */
    public void showScore(HttpMyscoreInfo myscoreInfo) {
        // Stores the redirect URI, or null, on the view so a later click can decide where to go
        // without keeping the response object.
        scoreText.setContentDescription(myscoreInfo.getRedirectUri());
        // A non-empty redirect URI takes priority and shows the fixed myscore1 text; otherwise the
        // score is formatted into myscore, with "0" used when it is null or empty. The view ends
        // visible in all three branches.
        if (!TextUtils.isEmpty(myscoreInfo.getRedirectUri())) {
            scoreText.setText(getString(R.string.myscore1));
            scoreText.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(myscoreInfo.getScore())) {
                scoreText.setText(String.format(getString(R.string.myscore),
                        myscoreInfo.getScore()));
                scoreText.setVisibility(View.VISIBLE);
            } else {
                scoreText.setText(String.format(getString(R.string.myscore), "0"));
                scoreText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Most branches start H5ContentActivity with the server URL plus a fixed route and play
        // the same slide-in transition; the rest open local activities, dialogs or delegate to the
        // host.
        switch (v.getId()) {
            case R.id.fragment_mine_rl_address:
                // 我的地址
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/address?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_ll_dwqs:
                // 待签收
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/toSign?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_rl_myticket:
                // 电子卡券
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/voucher?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_rl_giftcard:
                // 礼品卡
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/giftCardDetail?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_rl_aboutUs:
                // 关于我们
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_rl_companycert:
                // 企业认证
                openMenuUrl((MenuInfo) companyCertLayout.getTag());
                break;
            case R.id.fragment_mine_rl_personcert:
                // 个人认证
                openMenuUrl((MenuInfo) personCertLayout.getTag());
                break;
            case R.id.fragment_mine_text_logout:
                showLogoutDialog();
                break;
            case R.id.fragment_mine_text_qiandaostate:
                ((MainActivity) getActivity()).signIn();
                break;
            case R.id.fragment_mine_text_score:
                // Reads back what showScore stored; a null description becomes an empty string so
                // the checks below need no null test.
                CharSequence description = scoreText.getContentDescription();
                String redirectUri = description == null ? "" : description.toString();
                // A "script:" URI is not opened as a page but preprocessed and handed to
                // ScriptBridge with the activity as context.
                if (!TextUtils.isEmpty(redirectUri) && redirectUri.startsWith("script:")) {
                    // 执行脚本
                    String jsonString = ScriptBridge.preprocessScript(redirectUri);
                    ScriptBridge.handleScriptCall(getActivity(), jsonString, null);
                } else {
                    // 我的积分
                    intent = new Intent(getActivity(), H5ContentActivity.class);
                    // With no redirect URI the default integral page opens instead.
                    if (!TextUtils.isEmpty(redirectUri)) {
                        // The "http" prefix test also accepts "https"; anything else is treated as
                        // a server path, so "/pts/home" becomes getServerUrl() + "/pts/home".
                        if (!redirectUri.startsWith("http")) {
                            redirectUri = AppHelper.getServerUrl() + redirectUri;
                        }
                        intent.putExtra("url", redirectUri);
                    } else {
                        intent.putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/integral?isFromApp=1");
                    }
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.slide_right_in,
                            R.anim.slide_left_out);
                }
                break;
            case R.id.fragment_mine_img_settingList:
                // 设置列表
                intent = new Intent(getActivity(), SettingListActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_ll_company:
                // 切换供应商
                showSwitchSupplierDialog();
                break;
            case R.id.fragment_mine_text_erpViewAll:
                // ERP订单列表
                intent = new Intent(getActivity(), H5ContentActivity.class);
                // The ERP and DMS sections open the same routes, and only one section is visible
                // at a time according to updateErpVisibility.
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_erpll_tobeConfirmed:
                // ERP待确认
                intent = new Intent(getActivity(), H5ContentActivity.class);
                // Each status row differs only in the number after "/order/".
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/1?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_erpll_tobeDelivered:
                // ERP待发货
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/2?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_erpll_tobeReceived:
                // ERP待收货
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/3?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_text_dmsViewAll:
                // DMS订单列表
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_dmsll_tobeConfirmed:
                // DMS待确认
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/1?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_dmsll_tobeDelivered:
                // DMS待发货
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/2?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_mine_dmsll_tobeReceived:
                // DMS待收货
                intent = new Intent(getActivity(), H5ContentActivity.class);
                intent.putExtra( "url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order/3?isFromApp=1");
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates once and runs initData and initView before the returned view is
        // passed to AppHelper.styleActionBar.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        AppHelper.styleActionBar(getActivity(), view, 0);
        return view;
    }

    @Override
    public void onResume() {
        // Every resume, including a return from an opened page, asks the host to reload score,
        // sign status, gift cards and menu permissions, then refreshes order counts.
        super.onResume();
        ((MainActivity) getActivity()).requestScore();
        ((MainActivity) getActivity()).requestSignStatus();
        ((MainActivity) getActivity()).requestGiftCards();
        ((MainActivity) getActivity()).updateMenuPermissions();
        refreshCounts();
    }

    /**
     * 显示企业认证状态
     * @param cerState
     */
    public void showCompanyCertState(HttpCertificationResponse.Certification cerState) {
        // The strings "0" to "3" each pick one badge image and show it; any other value, null
        // included, hides the badge.
        if ("0".equals(cerState.getAuth_status())) {
            companyCertImage.setImageResource(R.drawable.unrealname);
            companyCertImage.setVisibility(View.VISIBLE);
        } else if ("1".equals(cerState.getAuth_status())) {
            companyCertImage.setImageResource(R.drawable.realname);
            companyCertImage.setVisibility(View.VISIBLE);
        } else if ("2".equals(cerState.getAuth_status())) {
            companyCertImage.setImageResource(R.drawable.realnameing);
            companyCertImage.setVisibility(View.VISIBLE);
        } else if ("3".equals(cerState.getAuth_status())) {
            companyCertImage.setImageResource(R.drawable.certing);
            companyCertImage.setVisibility(View.VISIBLE);
        } else {
            companyCertImage.setVisibility(View.GONE);
        }
    }

    /**
     * 显示个人认证状态
     * @param personCertification
     */
    public void showPersonCertState(HttpPersonCertiResponse.PersonCertification personCertification) {
        // The badge is always shown: "1" picks the realname image and any other value, null
        // included, the unrealname one.
        personCertImage.setVisibility(View.VISIBLE);
        if ("1".equals(personCertification.getAuth_status())) {
            personCertImage.setImageResource(R.drawable.realname);
        } else {
            personCertImage.setImageResource(R.drawable.unrealname);
        }
    }

    /**
     * 显示待签收数
     * @param count
     */
    public void showDwqsCount(int count) {
        // Counts of zero or below blank the text instead of hiding the view; for example 3 shows
        // "3" and 0 shows an empty badge.
        if (count > 0) {
            dwqsCountText.setText(String.valueOf(count));
        } else {
            dwqsCountText.setText("");
        }
    }

    /**
     * 更新待签收入口的可显示状态
     */
    public void updateDwqsVisibility() {
        // Follows the same static isDms flag as updateErpVisibility, so the dwqs row appears only
        // with the DMS section.
        if (BaseActivity.isDms) {
            dwqsLayout.setVisibility(View.VISIBLE);
        } else {
            dwqsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新订单数显示
     */
    public void refreshCounts() {
        // The null checks allow calls before initView. Visibility decides which request is sent,
        // so updateErpVisibility must run first or no request, or the wrong one, goes out.
        if (dmsLayout != null && dmsLayout.getVisibility() == View.VISIBLE) {
            // The request gets the host's messageHandler, so its result is delivered to that
            // handler and not to this fragment directly.
            DmsOrderCountRequest dmsOrderCountRequest = new DmsOrderCountRequest(((MainActivity) getActivity()).messageHandler);
            PostRequestExecutor.getInstance().execute(dmsOrderCountRequest);
        }
        if (erpLayout != null && erpLayout.getVisibility() == View.VISIBLE) {
            OrderCountRequest erpOrderCountRequest = new OrderCountRequest(((MainActivity) getActivity()).messageHandler);
            PostRequestExecutor.getInstance().execute(erpOrderCountRequest);
        }
    }

    /**
     * 退出登录的提示对话框
     */
    private void showLogoutDialog(){
        // Positive button (button1) calls AppHelper.setPwd with an empty string and
        // AppHelper.exitApp before dismissing; button2 only dismisses.
        logoutDialog = new ConfirmDialog(getActivity(), "",
                getString(R.string.confirm_logout), ConfirmDialog.TYPE_DOUBLE,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button1:
                                AppHelper.setPwd("");
                                AppHelper.exitApp();
                                logoutDialog.dismiss();
                                break;
                            case R.id.button2:
                                logoutDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        // Button labels are set after construction and before show.
        logoutDialog.setPositiveText(getString(R.string.ok));
        logoutDialog.setNegativeText(getString(R.string.cancel));
        logoutDialog.show();
    }

    /**
     * 切换供应商提示的dialog
     */
    private void showSwitchSupplierDialog() {
        // Positive button (button1) dismisses first, calls AppHelper.notifyMainActivity(false),
        // then starts SelectSupplierActivity marked as coming from main and carrying the current
        // supplier as "selected_supplier"; button2 only dismisses.
        switchSupplierDialog = new ConfirmDialog(getActivity(), "", getString(R.string.switchsupplier_hint),
                ConfirmDialog.TYPE_DOUBLE,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.button1:
                                switchSupplierDialog.dismiss();
                                AppHelper.notifyMainActivity(false);
                                Intent switchCompanyIntent = new Intent(
                                        getActivity(),
                                        SelectSupplierActivity.class);
                                switchCompanyIntent.putExtra("from",
                                        SelectSupplierActivity.fromMain);
                                switchCompanyIntent.putExtra("selected_supplier", supplier);
                                getActivity()
                                        .startActivity(switchCompanyIntent);
                                getActivity().overridePendingTransition(
                                        R.anim.slide_right_in,
                                        R.anim.slide_left_out);
                                break;
                            case R.id.button2:
                                switchSupplierDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
        switchSupplierDialog.setPositiveText(getString(R.string.toswitchsupplier));
        switchSupplierDialog.setNegativeText(getString(R.string.cancel));
        switchSupplierDialog.show();
    }

    /**
     * Replaces the supplier and refreshes the company row; before initView only the field changes.
     */
    public void setSupplier(SelectedSupplier supplier) {
        this.supplier = supplier;
        refreshSupplierView();
    }

    /**
     * 设置企业认证是否要显示
     * @param visible
     */
    public void setCompanyCertVisible(boolean visible, MenuInfo menuInfo) {
        // Showing the row hides its status image until showCompanyCertState runs, and stores
        // menuInfo as the tag that a click on this row opens. Hiding the row leaves any earlier
        // tag in place.
        if (visible) {
            companyCertLayout.setVisibility(View.VISIBLE);
            companyCertImage.setVisibility(View.GONE);
            companyCertLayout.setTag(menuInfo);
        } else {
            companyCertLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置个人认证是否显示
     * @param visible
     */
    public void setPersonCertVisible(boolean visible, MenuInfo menuInfo) {
        // Same as setCompanyCertVisible, for the person row and its status image, which
        // showPersonCertState later shows again.
        if (visible) {
            personCertLayout.setVisibility(View.VISIBLE);
            personCertImage.setVisibility(View.GONE);
            personCertLayout.setTag(menuInfo);
        } else {
            personCertLayout.setVisibility(View.GONE);
        }
    }
}
