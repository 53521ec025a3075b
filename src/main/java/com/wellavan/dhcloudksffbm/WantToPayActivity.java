/*
 * Collects the amount, remark and payment channel for an order passed in by the launching intent,
 * then drives the server calls that pay it. onCreate reads the intent extras and starts
 * validatePayInfo; the "PayInfo" reply fills payData with fees, payee and per-channel amounts,
 * then preselects Alipay. click records the chosen channel in payType; from the pay button it
 * either posts a scan-code order through payWithDealToken or, for card payment, requests an SMS
 * code, shows the code dialog and finally calls fastPay. Every request reports back through
 * onSuccess or onFailure, keyed by the tag passed to HttpUtil.post, and results go out on PayBus.
 */
package com.wellavan.dhcloudksffbm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.CardAdapter;
import app.finance.model.ArrivalInfo;
import app.finance.model.PaymentSummary;
import app.ui.ClickUtil;
import app.ui.CodeInputDialog;
import app.ui.ConfirmDialog;
import app.ui.DebugLog;
import app.ui.HttpCallback;
import app.ui.HttpUtil;
import app.ui.LoadingDialog;
import app.ui.ToastUtil;

import com.wellavan.dhcloud.R;

import http.HttpResponse;
import http.RequestParams;

import db.PayBus;
import db.PayResult;
import db.PayEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpCallback so that every HttpUtil.post call passing this activity lands in
 * onSuccess or onFailure, where the string tag given to the post decides which branch handles the
 * reply.
 */
public class WantToPayActivity extends Activity implements HttpCallback {

    /**
     * Set to 1 or 2 by click and to 3 only after a card is picked in showCardDialog; while it is
     * 0, updateNextButton keeps the pay button disabled.
     */
    private int payType = 0; // 0 未选择, 1 alipay, 2 wechat, 3 kuajie
    private RelativeLayout alipayLayout, cardLayout, payButtonLayout;
    private RadioButton alipayRadio, wechatRadio, bankRadio;
    private EditText amountEdit;
    private EditText remarkEdit;
    private TextView tipText;
    private TextView alipayRateText, weChatRateText, bankRateText, cardNameText, cardNumText, amountText;
    private ProgressBar progressBar;
    /**
     * The pay-button branches accept an amount a only when minAmount <= a < maxAmount, comparing
     * the parsed text as a double; "10" passes, "9.99" shows the minimum tip, which prints the
     * float as "10.0元".
     */
    private float maxAmount = 10000000.00f;
    private float minAmount = 10.00f;
    private String appKey;
    private String dealerCode;
    private String orderIdFromIntent;
    /**
     * Float extra "payAmount", 0 when the extra is missing; shown in amountText and used as the
     * starting amount once pay info arrives.
     */
    private float intentPayAmount;
    /**
     * 0 is normal payment and 1 is advance payment; in mode 1 the card section is hidden and
     * picking a channel never overwrites the amount field.
     */
    private int payMode;
    private Button backButton;
    /**
     * Rebuilt from payData.getKjCards() each time the card dialog opens.
     */
    CardAdapter cardAdapter;
    /**
     * Created empty in onCreate and filled in place by fromJson when the "PayInfo" reply arrives;
     * until then its getters return whatever a fresh PaymentSummary holds.
     */
    private PaymentSummary payData;
    private ListView cardListView;
    /**
     * Set to -1 in onCreate to mean no card chosen; the card branch of click refuses to request an
     * SMS while it is negative.
     */
    private int cardIndex;//选择的卡
    /**
     * cardId, cardBank and cardType are always assigned together from the same list position when
     * a card is picked.
     */
    private String cardId;// 支付银行卡ID
    private String cardBank;// 支付银行卡号
    private String cardType;// 支付银行卡类型
    /**
     * Created by showConfirmDialog after the first SMS reply; the "getSMSAgain" branch only
     * restarts its countdown, so a resend relies on this dialog already existing.
     */
    CodeInputDialog confirmDialog;
    /**
     * Quick-pay order number returned by the SMS request, separate from orderIdFromIntent; fastPay
     * sends this one, not the intent's.
     */
    private String orderId;// 快捷支付订单号
    private String smsCode;// 验证码
    /**
     * These reply values from the SMS request are stored so showConfirmDialog can display them in
     * the code dialog.
     */
    private String totalFee;// 用户实际支付金额
    private String showContents;// 到账说明
    private String arrivalAmount;// 到账金额
    private String goodsAmount;// 货款
    private String jxsFee;// 经销商服务费
    private String ksfFee;// 快速付款服务费
    private ImageView closeButton;
    private ArrivalInfo payResult;
    /**
     * Replaced by each request method; onSuccess and onFailure dismiss whichever instance was
     * created last.
     */
    LoadingDialog loadingDialog;
    /**
     * Set by click just before payWithDealToken so it can pick the endpoint: 1 posts to
     * payForAlipay, 2 to payForWeChat.
     */
    private int channel;// 1    支付宝，2微信

    /**
     * Attached to both the amount and remark fields so the pay button state is re-evaluated after
     * every edit.
     */
    class RefreshTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also fires after programmatic setText calls from click and the card picker, so
            // amounts set from server data are re-checked too.
            updateNextButton();
        }
    }

    /**
     * Posts a scan-code order for the channel in the channel field; its reply, tagged "Alipay" or
     * "WeChat", opens the matching confirmation screen in onSuccess.
     */
    private void payWithDealToken(String dealToken) {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        // The amount sent is the field's current text, which may be a server-supplied channel
        // amount or the user's own edit.
        RequestParams params = new RequestParams();
        //安全校验码
        params.put("dealToken", dealToken);
        //支付金额
        params.put("payAmount", amountEdit.getText().toString());
        //备注
        params.put("remark", remarkEdit.getText().toString());
        //订单Id
        params.put("orderId", orderIdFromIntent);
        //经销商代码
        params.put("dealerCode", dealerCode);
        //支付宝
        if (channel == 1) {
            //请求网络
            DebugLog.log("params = " + params.describe());
            // The tag is only a routing key for onSuccess; the server endpoint is chosen by the
            // URL suffix.
            HttpUtil.post(getString(R.string.pay_api_url) + "payForAlipay", params, "Alipay", this);
        } else if (channel == 2) {//微信
            DebugLog.log("params = " + params.describe());
            HttpUtil.post(getString(R.string.pay_api_url) + "payForWeChat", params, "WeChat", this);
        }
    }

    // 快捷支付
    private void fastPay() {
        // Final step of card payment, reached only from the code dialog's submit button after
        // smsCode has been read; it sends the orderId from the SMS reply together with the chosen
        // cardId.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        // 经销商代码
        params.put("dealerCode", dealerCode);
        // 安全校验码
        params.put("dealToken", payData.getDealToken());
        // 版本
        params.put("version", "1");
        // 支付金额
        params.put("payAmount", amountEdit.getText().toString());
        // 备注
        params.put("remark", remarkEdit.getText().toString());
        // 支付银行卡ID
        params.put("cardId", cardId);
        // 验证码
        params.put("code", Base64.encodeToString(smsCode.getBytes(), Base64.NO_WRAP));
        // 订单号
        params.put("orderId", orderId);
        // 请求网络
        DebugLog.log("params = " + params.describe());
        // The SMS code is sent Base64-encoded with NO_WRAP, so no trailing newline is added; a
        // six-digit code becomes eight characters.
        HttpUtil.post(getString(R.string.pay_api_url) + "fastPay", params, "payForQuick", this);
    }

    // getPayData
    private void validatePayInfo() {
        // Shows a loading dialog that a touch outside cannot cancel; onSuccess or onFailure
        // dismisses it when the reply comes back.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        // APPKEY
        params.put("appKey", appKey);
        // 经销商代码
        params.put("dealerCode", dealerCode);
        // 订单Id
        params.put("orderId", orderIdFromIntent);
        // Normal payment (payMode == 0) validates with the intent amount, sent as a float string;
        // for example 100.5f is sent as "100.5", and a missing extra gives "0.0". Advance payment
        // uses a separate endpoint with no amount. Both reply under "PayInfo".
        if (payMode == 0) {
            // 支付金额
            params.put("payAmount", "" + intentPayAmount);
            // 请求网络
            DebugLog.log("params = " + params.describe());
            HttpUtil.post(getString(R.string.pay_api_url) + "validatePayInfo", params, "PayInfo", this);
        } else {
            DebugLog.log("params = " + params.describe());
            HttpUtil.post(getString(R.string.pay_api_url) + "validateAdvancePay", params, "PayInfo", this);
        }
    }

    // 支付短信
    private void requestSms(Boolean isAgain) {
        // First request and resend hit the same fastPaySms endpoint with the same parameters; only
        // the reply tag differs, so the first reply opens the code dialog and a resend just
        // restarts its countdown.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        RequestParams params = new RequestParams();
        // 经销商代码
        params.put("dealerCode", dealerCode);
        // 安全校验码
        params.put("dealToken", payData.getDealToken());
        // 版本
        params.put("version", "1");
        // 支付银行卡ID
        params.put("cardId", cardId);
        // 银行卡类型
        params.put("cardType", cardType);
        // 支付金额
        params.put("payAmount", amountEdit.getText().toString());
        // 请求网络
        DebugLog.log("params = " + params.describe());
        // true means the request came from the code dialog's resend button; false means it came
        // from the pay button.
        if (isAgain == true) {
            HttpUtil.post(getString(R.string.pay_api_url) + "fastPaySms", params, "getSMSAgain", this);
        } else {
            HttpUtil.post(getString(R.string.pay_api_url) + "fastPaySms", params, "getSMS", this);
        }

    }

    /**
     * With no saved cards it shows a confirm dialog whose two buttons only dismiss it, and payType
     * stays unchanged; otherwise it opens the card list.
     */
    private void onBankCardSelect()// 选择银行卡
    {
        if (payData.getKjCards().size() <= 0) {
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            showCardDialog();
        }
    }

    /**
     * The dialog is shown before its window content is replaced, because AlertDialog installs its
     * own layout while it is being shown; content set earlier would be overwritten.
     */
    private void showCardDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.PayDialog).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_card_list);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_card_list, null);
        dialog.getWindow().setContentView(view);
        cardListView = (ListView) view.findViewById(R.id.cardList);
        closeButton = (ImageView) view.findViewById(R.id.closeImage);
        cardAdapter = new CardAdapter(WantToPayActivity.this, payData.getKjCards());
        DebugLog.log("rrrr=" + payData.getKjCards().size());
        cardListView.setAdapter(cardAdapter);
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog to the bottom of the screen, at full screen width and half its
        // height; a 1920-pixel-high display gives a 960-pixel dialog.
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获取屏幕宽、高用
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的一半
        p.width = d.getWidth(); // 宽度设置为屏幕
        dialogWindow.setAttributes(p);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from the same payData list, so the clicked position
                // indexes the matching card.
                cardId = payData.getKjCards().get(position).getCardId();// 选择支付银行卡ID;
                cardBank = payData.getKjCards().get(position).getCardNum();// 选择支付银行卡号;
                cardType = payData.getKjCards().get(position).getCardType();// 选择支付银行卡卡片类型;
                // In normal mode, card type "1" takes the debit amount and any other type takes
                // the credit amount; advance mode keeps the typed amount.
                if (payMode == 0) {
                    if (cardType.equals("1")) {
                        amountEdit.setText(payData.getDebitPayAmount());
                    } else {
                        amountEdit.setText(payData.getCreditPayAmount());
                    }
                }

                // This is the only place payType becomes 3, so the card branch in click is reached
                // only after a card has been chosen.
                payType = 3;
                alipayRadio.setBackgroundResource(R.color.pay_off);
                wechatRadio.setBackgroundResource(R.color.pay_off);
                bankRadio.setBackgroundResource(R.color.pay_on);
                cardIndex = position;
                // Needed for advance mode, where no setText runs and so the text watcher never
                // fires.
                updateNextButton();
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Checks run in order and the first failure wins: an empty amount with a 25-character remark
     * shows only the empty-amount tip. The minimum and maximum amounts are not checked here but in
     * click.
     */
    private void updateNextButton() {
        if (amountEdit.getText().length() <= 0) {
            tipText.setText("金额不能为空");
            payButtonLayout.setBackgroundResource(R.color.pay_off);
            payButtonLayout.setEnabled(false);
        } else if (remarkEdit.getText().length() > 20) {
            tipText.setText("备注不能超过20个字");
            payButtonLayout.setBackgroundResource(R.color.pay_off);
            payButtonLayout.setEnabled(false);
        } else if (payType == 0) {
            tipText.setText("请选择支付方式");
            payButtonLayout.setBackgroundResource(R.color.pay_off);
            payButtonLayout.setEnabled(false);
        } else {
            tipText.setText("下一步");
            payButtonLayout.setBackgroundResource(R.color.pay_on);
            payButtonLayout.setEnabled(true);
        }
    }

    /**
     * Each reply arrives with the tag given to its request. When "success" is false, the server's
     * extra.statusCode and message are posted on PayBus and the activity finishes, whatever the
     * tag.
     */
    @Override
    public void onSuccess(HttpResponse<String> responseInfo, String method) {
        // Dismissed first, so the spinner closes even if parsing below throws.
        loadingDialog.dismiss();
        JSONObject jsonresponse = null;
        // Undoes the progress state that click sets before sending a request.
        progressBar.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        try {

            jsonresponse = new JSONObject(responseInfo.result);
            DebugLog.log("responseInfo" + responseInfo.result);
            if (jsonresponse.getBoolean("success")) {
                if ("PayInfo".equals(method)) {
                    // Fills the existing payData in place, so the card list and dealToken read
                    // later come from this reply.
                    payData.fromJson(jsonresponse.getJSONObject("data"));
                    DebugLog.log(payData.toString());
                    alipayRateText.setText("您需要支付手续费率:" + payData.getBbFeeAmount());
                    weChatRateText.setText("您需要支付手续费率:" + payData.getWxFeeAmount());
                    bankRateText.setText("您需要支付手续费率:" + payData.getKjFeeAmount());
                    cardNameText.setText(payData.getPayee());
                    cardNumText.setText(payData.getAccounts());
                    amountText.setText(intentPayAmount + "");
                    amountEdit.setText(String.valueOf(intentPayAmount));
                    // This runs after amountEdit is set to intentPayAmount on purpose. It
                    // preselects Alipay, and for normal payment (payMode == 0) it then replaces
                    // the amount with the server's Alipay amount. For advance payment the intent
                    // amount stays.
                    click(alipayLayout);
                }
                // The tags are distinct, so at most one of the following branches runs for a
                // reply.
                if (method.equals("Alipay"))// 支付宝下单
                {
                    // Passes the QR code, expiry, fees and amounts to AlipaySureActivity, posts a
                    // type "1" PayEvent carrying the same code, then finishes so going back does
                    // not return to this screen.
                    payResult = new ArrivalInfo();
                    payResult.fromJson(jsonresponse.getJSONObject("data"));
                    String scan = payResult.getTwoDimensionCode();
                    String time_long = payResult.getOverdueDate();
                    String showContents = payResult.getShowContents();
                    String ygJxsFee = payResult.getYgJxsFee();// 经销商服务费
                    String ygKsfFee = payResult.getYgKsfFee();// 快速付款服务费；
                    String ygArrivalAmount = payResult.getYgArrivalAmount();// 到账金额
                    String arrivalType = payResult.getArrivalType();// 到账类型
                    String ygTotalFee = payResult.getYgTotalFee();// 应付金额
                    String ygGoodsAmount = payResult.getYgGoodsAmount();// 货款金额
                    Intent intent = new Intent(WantToPayActivity.this, AlipaySureActivity.class);
                    intent.putExtra("picture", scan);
                    intent.putExtra("time_long", time_long);
                    intent.putExtra("showContents", showContents);
                    intent.putExtra("alipayRate", payData.getBbFeeAmount());
                    intent.putExtra("ygJxsFee", ygJxsFee);
                    intent.putExtra("ygKsfFee", ygKsfFee);
                    intent.putExtra("ygArrivalAmount", ygArrivalAmount);// 到账金额
                    // Taken from the field at reply time, the same text that was sent with the
                    // order.
                    intent.putExtra("payAmount", amountEdit.getText().toString());//支付金额
                    intent.putExtra("arrivalType", arrivalType);// 到账类型
                    intent.putExtra("ygTotalFee", ygTotalFee);// 应付金额
                    intent.putExtra("ygGoodsAmount", ygGoodsAmount);// 货款金额
                    intent.putExtra("cardName", payData.getPayee());
                    intent.putExtra("cardNum", payData.getAccounts());
                    PayEvent event = new PayEvent();
                    event.type = "1";
                    event.code = payResult.getTwoDimensionCode();
                    PayBus.instance.postPayEvent(event);
                    startActivity(intent);
                    finish();
                } else if (method.equals("WeChat"))// 微信下单回调
                {
                    // Mirrors the Alipay branch but opens WeChatSureActivity, passes the rate as
                    // "weChatRate" and posts PayEvent type "2".
                    payResult = new ArrivalInfo();
                    payResult.fromJson(jsonresponse.getJSONObject("data"));
                    String scan = payResult.getTwoDimensionCode();
                    String time_long = payResult.getOverdueDate();
                    String showContents = payResult.getShowContents();
                    String ygJxsFee = payResult.getYgJxsFee();// 经销商服务费
                    String ygKsfFee = payResult.getYgKsfFee();// 快速付款服务费；
                    String ygArrivalAmount = payResult.getYgArrivalAmount();// 到账金额
                    String arrivalType = payResult.getArrivalType();// 到账类型
                    String ygTotalFee = payResult.getYgTotalFee();// 应付金额
                    String ygGoodsAmount = payResult.getYgGoodsAmount();// 货款金额
                    DebugLog.log("scan==" + scan);
                    Intent intent = new Intent(WantToPayActivity.this, WeChatSureActivity.class);
                    intent.putExtra("picture", scan);
                    intent.putExtra("weChatRate", payData.getWxFeeAmount());
                    intent.putExtra("showContents", showContents);
                    intent.putExtra("payAmount", amountEdit.getText().toString());
                    intent.putExtra("time_long", time_long);
                    intent.putExtra("ygJxsFee", ygJxsFee);
                    intent.putExtra("ygKsfFee", ygKsfFee);
                    intent.putExtra("ygArrivalAmount", ygArrivalAmount);// 到账金额
                    intent.putExtra("arrivalType", arrivalType);// 到账类型
                    intent.putExtra("ygTotalFee", ygTotalFee);// 应付金额
                    intent.putExtra("ygGoodsAmount", ygGoodsAmount);// 货款金额
                    intent.putExtra("cardName", payData.getPayee());
                    intent.putExtra("cardNum", payData.getAccounts());
                    PayEvent event = new PayEvent();
                    event.type = "2";
                    event.code = payResult.getTwoDimensionCode();
                    PayBus.instance.postPayEvent(event);
                    startActivity(intent);
                    finish();
                } else if (method.equals("payForQuick"))// 卡支付成功
                {
                    // finish() only schedules the activity's end, so the toast and the result post
                    // below still run.
                    finish();
                    ToastUtil.show(WantToPayActivity.this, jsonresponse.getString("message"));
                    PayResult info = new PayResult();
                    // Card payment success is reported with the fixed code "E000" rather than a
                    // code taken from the reply.
                    info.code = "E000";
                    info.message = "网银交易成功!";
                    PayBus.instance.postResult(info);
                } else if (method.equals("getSMS"))// 获取短信验证码
                {
                    // Stores the quick-pay order fields before showConfirmDialog, which reads them
                    // to fill the code dialog.
                    JSONObject data = jsonresponse.getJSONObject("data");
                    orderId = data.getString("orderId");
                    totalFee = data.getString("ygTotalFee");
                    showContents = data.getString("showContents");
                    arrivalAmount = data.getString("ygArrivalAmount");
                    goodsAmount = data.getString("ygGoodsAmount");
                    jxsFee = data.getString("ygJxsFee");
                    ksfFee = data.getString("ygKsfFee");
                    showConfirmDialog();
                } else if (method.equals("getSMSAgain"))// 重新获取短信验证码
                {
                    // Refreshes the same fields, including orderId, so fastPay sends the order
                    // from the latest SMS request; the open dialog is kept and only its countdown
                    // restarts.
                    JSONObject data = jsonresponse.getJSONObject("data");
                    orderId = data.getString("orderId");
                    totalFee = data.getString("ygTotalFee");
                    showContents = data.getString("showContents");
                    arrivalAmount = data.getString("ygArrivalAmount");
                    goodsAmount = data.getString("ygGoodsAmount");
                    jxsFee = data.getString("ygJxsFee");
                    ksfFee = data.getString("ygKsfFee");
                    confirmDialog.startCountdown();
                }
            } else {
                // Failure replies are expected to carry an "extra" object whose statusCode becomes
                // the result code.
                JSONObject extra = jsonresponse.getJSONObject("extra");
                PayResult info = new PayResult();
                info.code = extra.getString("statusCode");
                info.message = jsonresponse.getString("message");
                PayBus.instance.postResult(info);
                finish();
            }
        } catch (JSONException e) {
            // A malformed reply or a missing key is only printed; the loading dialog is already
            // gone and the activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * Any network failure, for any request tag, is reported as "E006" and ends the activity.
     */
    @Override
    public void onFailure(String msg, String tag) {
        progressBar.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        PayResult info = new PayResult();
        info.code = "E006";
        info.message = "网络连接异常!";
        PayBus.instance.postResult(info);
        finish();
    }

    /**
     * Dispatches on the id of the tapped view. Nothing runs unless payData is set, which it is
     * from onCreate onward.
     */
    public void click(View v) {
        DebugLog.log("click");
        if (payData != null) {
            // In normal mode, choosing a channel replaces the amount with that channel's server
            // amount; for example, the Alipay amount from getBbPayAmount.
            if (v.getId() == R.id.alipayLayout || v.getId() == R.id.alipayRadio) {
                if (payMode == 0) {
                    amountEdit.setText(payData.getBbPayAmount());
                }
                payType = 1;
                alipayRadio.setBackgroundResource(R.color.pay_on);
                wechatRadio.setBackgroundResource(R.color.pay_off);
                bankRadio.setBackgroundResource(R.color.pay_off);
                updateNextButton();
            } else if (v.getId() == R.id.wechatRadio || v.getId() == R.id.wechatLayout) {
                if (payMode == 0) {
                    amountEdit.setText(payData.getWxPayAmount());
                }
                payType = 2;
                alipayRadio.setBackgroundResource(R.color.pay_off);
                wechatRadio.setBackgroundResource(R.color.pay_on);
                bankRadio.setBackgroundResource(R.color.pay_off);
                updateNextButton();
            } else if (v.getId() == R.id.bankRadio || v.getId() == R.id.bankLayout) {
                // Tapping the card option only opens card selection; payType changes only after a
                // card is actually picked.
                onBankCardSelect();
            } else if (v.getId() == R.id.payButton) {
                // Taps that ClickUtil reports as too fast are ignored, so a double tap does not
                // send two orders.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Each channel re-checks the amount range here, because updateNextButton only
                // checks that the field is not empty.
                switch (payType) {
                    case 1:
                        // Must be set before payWithDealToken, which reads it to choose the
                        // endpoint.
                        channel = 1;
                        // For example, "10" parses to 10.0, which is at least 10.0 and passes;
                        // "10000000" is not below 10000000.0 and shows the limit tip.
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                progressBar.setVisibility(View.VISIBLE);
                                tipText.setVisibility(View.INVISIBLE);
                                payWithDealToken(payData.getDealToken());
                            } else {
                                tipText.setText("金额超限");
                            }
                        } else {
                            // The channel backgrounds are reset to mark the current selection
                            // again next to the minimum-amount tip.
                            tipText.setText("金额最少为" + minAmount + "元");
                            payButtonLayout.setBackgroundResource(R.color.pay_off);
                            alipayRadio.setBackgroundResource(R.color.pay_on);
                            wechatRadio.setBackgroundResource(R.color.pay_off);
                            bankRadio.setBackgroundResource(R.color.pay_off);
                        }
                        break;
                    case 2:
                        channel = 2;
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                progressBar.setVisibility(View.VISIBLE);
                                tipText.setVisibility(View.INVISIBLE);
                                payWithDealToken(payData.getDealToken());
                            } else {
                                tipText.setText("金额超限");
                            }
                        } else {
                            tipText.setText("金额最少为" + minAmount + "元");
                            payButtonLayout.setBackgroundResource(R.color.pay_off);
                            alipayRadio.setBackgroundResource(R.color.pay_off);
                            wechatRadio.setBackgroundResource(R.color.pay_on);
                            bankRadio.setBackgroundResource(R.color.pay_off);
                        }
                        break;
                    case 3:
                        // Only the card branch tests for empty text first; with an empty field the
                        // tap does nothing.
                        if (!amountEdit.getText().toString().equals("")) {
                            if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                                if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                    // A negative index means no card has been picked since
                                    // onCreate reset it to -1.
                                    if (cardIndex < 0) {
                                        tipText.setText("请选择银行卡");
                                    } else {
                                        progressBar.setVisibility(View.VISIBLE);
                                        tipText.setVisibility(View.INVISIBLE);
                                        // On success the "getSMS" reply opens the code dialog
                                        // through showConfirmDialog.
                                        requestSms(false);
                                    }
                                } else {
                                    tipText.setText("金额超限");
                                }
                            } else {
                                tipText.setText("金额最少为" + minAmount + "元");
                                payButtonLayout.setBackgroundResource(R.color.pay_off);
                                alipayRadio.setBackgroundResource(R.color.pay_off);
                                wechatRadio.setBackgroundResource(R.color.pay_off);
                                bankRadio.setBackgroundResource(R.color.pay_on);
                            }
                        }
                        break;
                    case 4:
                        if (Double.parseDouble(amountEdit.getText().toString()) >= minAmount) {
                            if (Double.parseDouble(amountEdit.getText().toString()) < maxAmount) {
                                progressBar.setVisibility(View.VISIBLE);
                                tipText.setVisibility(View.INVISIBLE);
                            } else {
                                tipText.setText("金额超限");
                            }
                        } else {
                            tipText.setText("金额最少为" + minAmount + "元");
                            payButtonLayout.setBackgroundResource(R.color.pay_off);
                            alipayRadio.setBackgroundResource(R.color.pay_off);
                            wechatRadio.setBackgroundResource(R.color.pay_off);
                            bankRadio.setBackgroundResource(R.color.pay_off);
                        }
                        break;
                }
            }

        }
    }


    /**
     * Binds views, reads the extras, sends the pay-info request, and only then creates payData and
     * resets cardIndex; the reply is handled later in onSuccess.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_want_to_pay);
        backButton = (Button) findViewById(R.id.backButton);
        payButtonLayout = (RelativeLayout) findViewById(R.id.payButton);
        alipayLayout = (RelativeLayout) findViewById(R.id.alipayLayout);
        alipayRadio = (RadioButton) findViewById(R.id.alipayRadio);
        wechatRadio = (RadioButton) findViewById(R.id.wechatRadio);
        bankRadio = (RadioButton) findViewById(R.id.bankRadio);
        tipText = (TextView) findViewById(R.id.tipText);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        alipayRateText = (TextView) findViewById(R.id.alipayRate);
        weChatRateText = (TextView) findViewById(R.id.wechatRate);
        bankRateText = (TextView) findViewById(R.id.bankRate);
        cardNameText = (TextView) findViewById(R.id.cardName);
        cardNumText = (TextView) findViewById(R.id.cardNum);
        amountText = (TextView) findViewById(R.id.amountText);
        cardLayout = (RelativeLayout) findViewById(R.id.cardLayout);
        amountEdit = (EditText) findViewById(R.id.amountEdit);
        remarkEdit = (EditText) findViewById(R.id.remarkEdit);
        Intent intent = getIntent();
        appKey = intent.getStringExtra("appKey");
        dealerCode = intent.getStringExtra("dealerCode");
        orderIdFromIntent = intent.getStringExtra("orderId");
        intentPayAmount = intent.getFloatExtra("payAmount", 0);
        // Extra "type" defaults to 0, meaning normal payment.
        payMode = intent.getIntExtra("type", 0);// 0：正常支付；1：商业预付金
        DebugLog.log(appKey + "," + dealerCode + "," + orderIdFromIntent + "," + intentPayAmount + "," + payMode);
        // Advance payment hides the card section, so only the two scan-code channels stay visible.
        if (payMode == 1) {
            cardLayout.setVisibility(View.GONE);
        }
        // 查询支付信息
        validatePayInfo();
        cardIndex = -1;
        payData = new PaymentSummary();
        amountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // This second call replaces the first, leaving a numeric keyboard that allows a decimal
        // point.
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The amount field gets two watchers, this one and the formatting watcher added below; a
        // correction made by the formatter re-triggers both.
        amountEdit.addTextChangedListener(new RefreshTextWatcher());
        remarkEdit.addTextChangedListener(new RefreshTextWatcher());

        progressBar.setVisibility(View.INVISIBLE);
        tipText.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts in the same state that updateNextButton sets for an empty amount.
        tipText.setText("金额不能为空");
        payButtonLayout.setBackgroundResource(R.color.pay_off);
        payButtonLayout.setEnabled(false);
        // Normalises typed amounts: "12.345" becomes "12.34", "." becomes "0.", and "05" becomes
        // "0". Each setText re-enters this method with text that already passes the checks, so the
        // corrections stop after one round.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                // 小数点后最多保留两位
                if (temp.contains(".") && (temp.length() - 1 - temp.indexOf(".") > 2)) {
                    // indexOf(".") + 3 keeps the dot and two digits; in "12.345" the dot is at 2,
                    // so characters 0 to 4 give "12.34".
                    s = temp.subSequence(0, temp.indexOf(".") + 3);
                    amountEdit.setText(s);
                    amountEdit.setSelection(s.length());
                }

                // 以"."开头时在前面补0
                if (temp.trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }
                // 输入的整数不能以0开头
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    amountEdit.setText(s.subSequence(0, 1));
                    amountEdit.setSelection(1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called after each successful first SMS request; it builds a new code dialog filled with the
     * payee, card, amounts and fees from the reply and starts the resend countdown at once.
     */
    public void showConfirmDialog() {
        confirmDialog = new CodeInputDialog(this, R.style.PayDialog, dialogClickListener);
        confirmDialog.setOrderInfo(payData.getPayee(), payData.getAccounts(), cardBank, amountEdit.getText().toString(), totalFee, showContents, arrivalAmount,
                goodsAmount, jxsFee, ksfFee);
        confirmDialog.show();
        confirmDialog.startCountdown();
    }

    /**
     * Submit reads the code, sends fastPay and closes the dialog; close only dismisses it; the
     * resend area requests a new code and leaves the dialog open.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.submitButton) {
                // smsCode must be set before fastPay runs, because fastPay encodes it into the
                // request.
                smsCode = confirmDialog.codeInput.getText().toString().trim();
                fastPay();
                confirmDialog.dismiss();
            } else if (v.getId() == R.id.closeButton) {
                confirmDialog.dismiss();
            } else if (v.getId() == R.id.codeButtonLayout)// 重新获取验证码
            {
                requestSms(true);
            }
        }
    };
}
