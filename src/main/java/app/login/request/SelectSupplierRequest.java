/*
 * Sends a chosen customer, supplier and tenant to the selectSupplier endpoint and, when the reply
 * has data, applies that supplier to app-wide state through applySelectedSupplier. Applying a
 * supplier sets static flags on BaseActivity and DHApplication, the region and menu hash in
 * AppHelper, the OCR keys and the shop decoration text. Unless hideLogin is set, it also rewrites
 * the cached supplier file and the cached login reply so the stored login carries the new
 * selection. Because that method is public and static, it can be run on a selection without
 * building a request.
 */
package app.login.request;

import android.os.Handler;

import com.google.gson.Gson;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.bean.SysParms;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;

import java.util.ArrayList;

import org.json.JSONObject;

import app.config.AppPaths;
import app.request.BaseRequest;
import app.util.AppHelper;
import app.util.CacheUtil;

public class SelectSupplierRequest extends BaseRequest {

    private HttpSelectSupplierResponse response;

    /**
     * resultJson must be the full reply text, because it is read again for data.shopDecoration and
     * written to the supplier cache unchanged.
     */
    public static void applySelectedSupplier(SelectedSupplier selectedSupplier, boolean hideLogin, String resultJson) {
        String isDMS = selectedSupplier.getIsDMS();
        String zyOrderStrategyType = "";
        // Prefixing "" turns a null isDMS into "null", so only the exact string "1" sets isDms;
        // null or any other value clears it.
        BaseActivity.isDms = ("1".equals("" + isDMS));
        AppHelper.setRegion(selectedSupplier.getRegion());
        String menuHashCodeBeforeChange = AppHelper.getMenuHashcode();
        String menuHashCodeAfterChange = selectedSupplier.getHashCodeForMenuAndParm();
        // The refresh flag is only ever raised here, never cleared, so a pending refresh from an
        // earlier change survives a later equal hash.
        if (!menuHashCodeBeforeChange.equals(menuHashCodeAfterChange)) {
            AppHelper.setMenuHashcode(menuHashCodeAfterChange);
            AppHelper.setMenuNeedRefresh(true);
        }

        try {
            // Any failure, including a missing data object or shopDecoration key, ends in the
            // catch and keeps the previously saved decorations.
            JSONObject joData = new JSONObject(resultJson).optJSONObject("data");
            String shopDecorations = joData.getString("shopDecoration");
            AppHelper.saveShopDecorations(shopDecorations);
        } catch (Exception e) {

        }

        ArrayList<SysParms> sysParms = selectedSupplier.getSysParms();
        if (sysParms != null) {
            boolean bdFlagKey = false;
            boolean bdFlagSecret = false;
            boolean bdFlagSuggest = false;
            boolean bdFlagBanner = false;
            boolean zyOrderStrategyTypeFlag = false;
            // Each code is matched on its own, so a later duplicate overwrites an earlier value
            // unless all five codes were already seen and the loop stopped.
            for (SysParms sysParm : sysParms) {
                if ("sys.baiduocr.apikey".equals(sysParm.getCode())) {
                    AppHelper.setOcrApiKey(sysParm.getValue());
                    bdFlagKey = true;
                }
                if ("sys.baiduocr.secretkey".equals(sysParm.getCode())) {
                    AppHelper.setOcrSecretKey(sysParm.getValue());
                    bdFlagSecret = true;
                }
                if ("mendian.show_suggest_label".equals(sysParm.getCode())) {
                    BaseActivity.showSuggestLabel = "true".equals(sysParm.getValue());
                    bdFlagSuggest = true;
                }
                if ("std_mendian.mobile_banner_size".equals(sysParm.getCode())) {
                    BaseActivity.mobileBannerSize = sysParm.getValue();
                    bdFlagBanner = true;
                }
                if ("dms.zyorder_rel_strategy_type".equals(sysParm.getCode())) {
                    zyOrderStrategyTypeFlag = true;
                    zyOrderStrategyType = sysParm.getValue();
                }
                // The scan stops once all five codes have appeared; a code that never appears
                // leaves its earlier stored value, except the order strategy type, which stays
                // empty.
                if (bdFlagKey && bdFlagSecret && bdFlagSuggest && bdFlagBanner && zyOrderStrategyTypeFlag) {
                    break;
                }
            }
        }
        Gson gson = new Gson();
        // This runs even when sysParms is null, in which case Gson writes the text null.
        DHApplication.sysParmsJson = gson.toJson(sysParms);

        String directSales = selectedSupplier.getDirectSales();
        // Example: isDMS "1", directSales "0" and a parameter value "true" turn the strategy on;
        // isDMS "0", or a missing parameter that leaves the type empty, turns it off.
        if (BaseActivity.isDms && "0".equals(directSales) && "true".equals(zyOrderStrategyType)) {
            BaseActivity.zyOrderRelStrategy = true;
        } else {
            BaseActivity.zyOrderRelStrategy = false;
        }

        // With hideLogin false the reply is cached and merged into the stored login reply; with
        // true, only in-memory state changes.
        if (!hideLogin) {
            String dataDir = AppPaths.dataDir;
            CacheUtil.write(dataDir + "supplier", resultJson);

            try {
                String cache = CacheUtil.read(dataDir + "login", BaseApplication.getInstance());
                // Reads the cached login reply, swaps in the new selection and writes it back
                // along with DHApplication.loginDataJson; a missing or unreadable cache falls into
                // the catch and skips the update.
                HttpLoginResponse oldLoginResponse = gson.fromJson(cache, HttpLoginResponse.class);
                oldLoginResponse.getData().setSelectedSupplier(selectedSupplier);
                String gsonSel = gson.toJson(oldLoginResponse);
                DHApplication.loginDataJson = gson.toJson(oldLoginResponse.getData());
                CacheUtil.write(dataDir + "login", gsonSel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The type is sent as its decimal string; uid is read from AppHelper when the request is
     * built, so it must already be stored.
     */
    public SelectSupplierRequest(Handler h, String customId, String supplierId, String tenantId, int type) {
        setType(5);
        setUrl(AppHelper.getServerUrl() + "/login/selectSupplier.action");
        setHandler(h);
        params.put("clientVersion", AppHelper.getAppVersion());
        params.put("customId", customId);
        params.put("supplierId", supplierId);
        params.put("tenantId", tenantId);
        params.put("type", String.valueOf(type));
        params.put("uid", String.valueOf(AppHelper.getUid()));
    }

    @Override
    public boolean parseResponse(String result_json) {
        Gson gson = new Gson();
        response = gson.fromJson(result_json, HttpSelectSupplierResponse.class);

        // A reply without data is kept in response but changes no state.
        if (response != null && response.getData() != null) {
            applySelectedSupplier(response.getData(), false, result_json);
        }
        return true;
    }

    @Override
    public HttpSelectSupplierResponse getData() {
        return response;
    }

}
