// Stands in for the pay module's services, which can't be had: order payment (/open/sdkpay/), the loan service
// (/open/sdkpay/loan/, product images under /img/loan/) and the e-sign service (/esign/). Written from the app's calls.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

import javax.imageio.ImageIO;

import static server.StandInServer.array;
import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.str;

public class PayRoutes {
    /** A card payment (fastPay) is a charge: it fails unless a test has called setCardPaySucceeds(true). */
    private static boolean cardPaySucceeds;

    public static void setCardPaySucceeds(boolean succeeds) {
        cardPaySucceeds = succeeds;
    }

    static void register(StandInServer s) {
        JsonObject pay = s.data().getAsJsonObject("pay");
        JsonObject deals = new JsonObject();
        JsonObject orders = new JsonObject();

        // ---- order payment: the pay module answers {success, message, data, extra{statusCode}} ----

        // form appKey, dealerCode, orderId, payAmount: the channels with their amounts and fees, the cards, a deal token
        s.route("/open/sdkpay/validatePayInfo", c -> validate(s, pay, deals, c, amount(c.param("payAmount"))));
        // form appKey, dealerCode, orderId (advance payment: no amount yet)
        s.route("/open/sdkpay/validateAdvancePay", c -> validate(s, pay, deals, c, BigDecimal.ZERO));

        // form dealToken, payAmount, remark, orderId, dealerCode: an unpaid QR order and its fees
        s.route("/open/sdkpay/payForAlipay", c -> qrOrder(pay, deals, orders, c, "BB"));
        s.route("/open/sdkpay/payForWeChat", c -> qrOrder(pay, deals, orders, c, "WX"));

        // form dealerCode, dealToken, version, cardId, cardType, payAmount: sends the SMS code (printed to the log)
        s.route("/open/sdkpay/fastPaySms", c -> {
            JsonObject deal = deal(deals, c);
            if (deal == null) {
                return refuse("E005", "Invalid Deal Token!");
            }
            JsonObject dealer = dealer(pay, str(deal, "dealerCode"));
            JsonObject card = null;
            for (JsonElement e : array(dealer, "cards")) {
                if (str(e.getAsJsonObject(), "cardId").equals(c.param("cardId"))) {
                    card = e.getAsJsonObject();
                }
            }
            BigDecimal amount = amount(c.param("payAmount"));
            if (card == null || amount.signum() <= 0) {
                return refuse("E003", card == null ? "银行卡不存在" : "支付金额有误");
            }
            JsonObject d = fees(pay, "1".equals(str(card, "cardType")) ? "DEBIT" : "CREDIT", amount);
            String orderId = "KJ" + System.currentTimeMillis();
            d.addProperty("orderId", orderId);
            JsonObject order = d.deepCopy();
            order.addProperty("cardId", str(card, "cardId"));
            order.addProperty("dealToken", c.param("dealToken"));
            order.addProperty("status", "unpaid");
            orders.add(orderId, order);
            s.issueCode("pay:" + orderId, str(dealer, "custMobile"));
            return reply(d, null);
        });

        // form dealerCode, dealToken, version, payAmount, remark, cardId, code (Base64 of the SMS code), orderId
        s.route("/open/sdkpay/fastPay", c -> {
            JsonObject order = orders.getAsJsonObject(c.param("orderId"));
            if (deal(deals, c) == null || order == null || !str(order, "dealToken").equals(c.param("dealToken"))) {
                return refuse("E005", "Invalid Deal Token!");
            }
            String code = new String(Base64.getDecoder().decode(c.param("code")), StandardCharsets.UTF_8);
            if (!s.takeCode("pay:" + c.param("orderId"), code)) {
                return refuse("E004", "验证码错误或已过期");
            }
            if (!cardPaySucceeds) {
                order.addProperty("status", "failed");
                return refuse("E007", "银行卡扣款失败");
            }
            order.addProperty("status", "paid");
            JsonObject o = reply(null, null);
            o.addProperty("message", "支付成功");
            return o;
        });

        // ---- loans: form or query appKey, dealerCode ----

        s.route("/open/sdkpay/loan/listAllFinanceProduct", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            boolean saved = dealer.get("saved").getAsBoolean();
            JsonArray list = new JsonArray();
            for (JsonElement e : array(pay, "products")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                String missing = "";
                for (char part : str(p, "requires").toCharArray()) {
                    missing += str(dealer, "noComplete").indexOf(part) >= 0 ? String.valueOf(part) : "";
                }
                p.addProperty("noComplete", missing);
                p.addProperty("complete", saved && missing.isEmpty());
                list.add(p);
            }
            JsonObject extra = new JsonObject();
            extra.addProperty("complete", saved);
            return reply(list, extra);
        });

        s.route("/open/sdkpay/loan/listMyloan", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : array(dealer, "loans")) {
                JsonObject loan = e.getAsJsonObject().deepCopy();
                for (JsonElement p : array(pay, "products")) {
                    if (str(p.getAsJsonObject(), "productId").equals(str(loan, "productId"))) {
                        loan.add("productName", p.getAsJsonObject().get("productName"));
                        loan.add("imgUrl", p.getAsJsonObject().get("imgUrl"));
                    }
                }
                list.add(loan);
            }
            return reply(list, null);
        });

        s.route("/open/sdkpay/loan/loadDealerMain", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            JsonObject d = dealer.deepCopy();
            d.remove("cards");
            d.remove("loans");
            d.remove("appKey");
            return reply(d, null);
        });

        s.route("/open/sdkpay/loan/listProvince", c -> regions(pay, c, array(pay, "regions")));
        s.route("/open/sdkpay/loan/listCity", c -> regions(pay, c, children(array(pay, "regions"), c.param("regionCode"))));
        s.route("/open/sdkpay/loan/listDistrict", c -> {
            JsonArray districts = new JsonArray();
            for (JsonElement province : array(pay, "regions")) {
                districts.addAll(children(array(province.getAsJsonObject(), "children"), c.param("regionCode")));
            }
            return regions(pay, c, districts);
        });

        // + provincesCode, cityCode, districtCode (city and district may be empty)
        s.route("/open/sdkpay/loan/upload/region", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            JsonObject province = region(array(pay, "regions"), c.param("provincesCode"));
            JsonObject city = region(array(province, "children"), c.param("cityCode"));
            JsonObject district = region(array(city, "children"), c.param("districtCode"));
            if (province == null || city == null && !c.param("cityCode").isEmpty()
                    || district == null && !c.param("districtCode").isEmpty()) {
                return refuse("E003", "所选区域有误");
            }
            dealer.addProperty("provincesCode", str(province, "regionCode"));
            dealer.addProperty("provincesName", str(province, "regionName"));
            dealer.addProperty("cityCode", str(city, "regionCode"));
            dealer.addProperty("cityName", str(city, "regionName"));
            dealer.addProperty("districtCode", str(district, "regionCode"));
            dealer.addProperty("districtName", str(district, "regionName"));
            return reply(null, null);
        });

        // + type L (legal person), R (real-name reviewer, reasonForLice on a change) or E (licence); values in Base64
        s.route("/open/sdkpay/loan/upload/cerInfo", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            String type = c.param("type");
            String[] fields = "L".equals(type) ? new String[]{"certTypeLeg", "certCodeLeg", "custNameLeg"}
                    : "R".equals(type) ? new String[]{"certTypeReal", "certCodeReal", "custNameReal"}
                    : "E".equals(type) ? new String[]{"enterName", "licNo", "enterCustName"} : null;
            if (fields == null) {
                return refuse("E003", "资料类型有误");
            }
            String[] values = new String[3];
            for (int i = 0; i < 3; i++) {
                values[i] = new String(Base64.getDecoder().decode(c.param(fields[i])), StandardCharsets.UTF_8).trim();
                if (values[i].isEmpty()) {
                    return refuse("E003", "资料不完整");
                }
            }
            if (!"E".equals(type) && values[1].length() != 18) {
                return refuse("E003", "身份证号须为18位");
            }
            for (int i = 0; i < 3; i++) {
                dealer.addProperty(fields[i], values[i]);
            }
            if ("R".equals(type) && !c.param("reasonForLice").isEmpty()) {
                dealer.addProperty("reasonForLice", c.param("reasonForLice"));
            }
            dealer.addProperty("noComplete", str(dealer, "noComplete").replace(type, ""));
            return reply(null, null);
        });

        s.route("/open/sdkpay/loan/saveDealerMeanInfo", c -> {
            JsonObject dealer = loanDealer(pay, c);
            if (dealer == null) {
                return refuse("E001", "经销商不存在");
            }
            if (str(dealer, "noComplete").contains("L") || str(dealer, "provincesCode").isEmpty()) {
                return refuse("E003", "请先上传法人信息并选择所在区域");
            }
            dealer.addProperty("saved", true);
            return reply(null, null);
        });

        // the products' pictures: a plain tile per known picture
        s.route("/img/loan/", c -> {
            for (JsonElement p : array(pay, "products")) {
                if (c.path.equals("/" + str(p.getAsJsonObject(), "imgUrl"))) {
                    BufferedImage tile = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                    tile.getGraphics().fillRect(0, 0, 48, 48);
                    return png(tile);
                }
            }
            return null;
        });

        // ---- e-sign: JSON in, {code (0 = done), message, data} out ----
        JsonObject esign = s.data().getAsJsonObject("esign");

        // {thirdPartyUserId, name, idType, idNumber, mobile, email}: the account of that user (made once)
        s.route("/esign/createAccount", c -> {
            if (c.param("name").isEmpty() || c.param("idNumber").isEmpty() || c.param("thirdPartyUserId").isEmpty()) {
                return esign(1001, "姓名、证件号和用户标识不能为空", null);
            }
            JsonObject account = find(esign, "accounts", "thirdPartyUserId", c.param("thirdPartyUserId"));
            if (account == null) {
                account = c.params.deepCopy();
                account.addProperty("accountId", UUID.randomUUID().toString().replace("-", ""));
                esign.getAsJsonArray("accounts").add(account);
            }
            JsonObject d = new JsonObject();
            d.add("accountId", account.get("accountId"));
            return esign(0, "成功", d);
        });

        // {accountId}: a new identity flow and the page that runs it
        s.route("/esign/fetchIndivAuthUrl", c -> {
            if (find(esign, "accounts", "accountId", c.param("accountId")) == null) {
                return esign(1002, "账号不存在", null);
            }
            JsonObject flow = new JsonObject();
            flow.addProperty("flowId", UUID.randomUUID().toString().replace("-", ""));
            flow.addProperty("accountId", c.param("accountId"));
            flow.addProperty("status", "INIT");
            esign.getAsJsonArray("flows").add(flow);
            JsonObject d = new JsonObject();
            d.add("flowId", flow.get("flowId"));
            d.addProperty("url", c.base() + "/esign/identity/" + str(flow, "flowId"));
            d.addProperty("shortLink", c.base() + "/esign/identity/" + str(flow, "flowId"));
            return esign(0, "成功", d);
        });

        // {flowId}: the flow's status (SUCCESS once the person passed on the identity page)
        s.route("/esign/checkIdentityResult", c -> {
            JsonObject flow = find(esign, "flows", "flowId", c.param("flowId"));
            if (flow == null) {
                return esign(1003, "认证流程不存在", null);
            }
            JsonObject d = new JsonObject();
            d.add("status", flow.get("status"));
            return esign(0, "成功", d);
        });

        // the identity page: the person sends name and idNumber; they pass when these match the account
        s.route("/esign/identity/", c -> {
            JsonObject flow = find(esign, "flows", "flowId", c.path.substring("/esign/identity/".length()));
            if (flow == null) {
                return null;
            }
            if (!"POST".equals(c.method)) {
                return "实名认证: " + str(flow, "status");
            }
            JsonObject account = find(esign, "accounts", "accountId", str(flow, "accountId"));
            boolean pass = str(account, "name").equals(c.param("name")) && str(account, "idNumber").equals(c.param("idNumber"));
            flow.addProperty("status", pass ? "SUCCESS" : "FAIL");
            return esign(pass ? 0 : 1004, pass ? "认证通过" : "姓名或证件号不符", null);
        });
    }

    // ---- pay ----

    private static JsonObject validate(StandInServer s, JsonObject pay, JsonObject deals, StandInServer.Call c, BigDecimal amount) {
        JsonObject dealer = loanDealer(pay, c);
        if (dealer == null) {
            return refuse("E001", "经销商不存在");
        }
        if (c.param("orderId").isEmpty() || amount.signum() < 0) {
            return refuse("E002", "订单信息有误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject deal = new JsonObject();
        deal.add("dealerCode", dealer.get("dealerCode"));
        deal.addProperty("orderId", c.param("orderId"));
        deals.add(token, deal);
        JsonArray payments = new JsonArray();
        for (String type : pay.getAsJsonObject("feeRates").keySet()) {
            JsonObject fees = fees(pay, type, amount);
            JsonObject p = new JsonObject();
            p.addProperty("orderType", type);
            p.add("payAmount", fees.get("ygTotalFee"));
            p.add("feeAmount", fees.get("ygJxsFee"));
            payments.add(p);
        }
        JsonObject d = new JsonObject();
        d.add("payee", dealer.get("payee"));
        d.add("accounts", dealer.get("accounts"));
        d.addProperty("dealToken", token);
        d.add("payments", payments);
        d.add("kjCards", dealer.get("cards"));
        return reply(d, null);
    }

    private static JsonObject qrOrder(JsonObject pay, JsonObject deals, JsonObject orders, StandInServer.Call c, String type)
            throws Exception {
        JsonObject deal = deal(deals, c);
        BigDecimal amount = amount(c.param("payAmount"));
        if (deal == null) {
            return refuse("E005", "Invalid Deal Token!");
        }
        if (amount.signum() <= 0) {
            return refuse("E003", "支付金额有误");
        }
        String orderId = type + System.currentTimeMillis();
        JsonObject d = fees(pay, type, amount);
        JsonObject order = d.deepCopy();
        order.addProperty("status", "unpaid");
        orders.add(orderId, order);
        BitMatrix m = new QRCodeWriter().encode(c.base() + "/open/sdkpay/qr/" + orderId, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage qr = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                qr.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        d.addProperty("twoDimensionCode", Base64.getEncoder().encodeToString(png(qr)));
        d.addProperty("overdueDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(System.currentTimeMillis() + pay.get("qrLifetimeMinutes").getAsLong() * 60000)));
        return reply(d, null);
    }

    /** The fees of paying amount by a channel: the dealer bears dealerFeeShare of the fee, the brand the rest. */
    private static JsonObject fees(JsonObject pay, String type, BigDecimal amount) {
        BigDecimal fee = amount.multiply(new BigDecimal(str(pay.getAsJsonObject("feeRates"), type))).setScale(2, RoundingMode.HALF_UP);
        BigDecimal jxs = fee.multiply(new BigDecimal(str(pay, "dealerFeeShare"))).setScale(2, RoundingMode.HALF_UP);
        JsonObject o = new JsonObject();
        o.addProperty("ygTotalFee", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("ygJxsFee", jxs.toPlainString());
        o.addProperty("ygKsfFee", fee.subtract(jxs).toPlainString());
        o.addProperty("ygGoodsAmount", amount.subtract(jxs).setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("ygArrivalAmount", amount.subtract(fee).setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.addProperty("arrivalType", "T1");
        o.addProperty("showContents", "预计下一个工作日到账");
        return o;
    }

    private static JsonObject deal(JsonObject deals, StandInServer.Call c) {
        JsonObject deal = deals.getAsJsonObject(c.param("dealToken"));
        return deal != null && str(deal, "dealerCode").equals(c.param("dealerCode")) ? deal : null;
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ONE.negate();
        }
    }

    // ---- loans ----

    private static JsonObject dealer(JsonObject pay, String dealerCode) {
        for (JsonElement e : array(pay, "dealers")) {
            if (str(e.getAsJsonObject(), "dealerCode").equals(dealerCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The dealer of dealerCode when appKey is its key, else null. */
    private static JsonObject loanDealer(JsonObject pay, StandInServer.Call c) {
        JsonObject dealer = dealer(pay, c.param("dealerCode"));
        return dealer != null && str(dealer, "appKey").equals(c.param("appKey")) ? dealer : null;
    }

    private static JsonObject region(JsonArray list, String code) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), "regionCode").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray children(JsonArray list, String code) {
        return array(region(list, code), "children");
    }

    private static JsonObject regions(JsonObject pay, StandInServer.Call c, JsonArray list) {
        if (loanDealer(pay, c) == null) {
            return refuse("E001", "经销商不存在");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject r = new JsonObject();
            r.add("regionCode", e.getAsJsonObject().get("regionCode"));
            r.add("regionName", e.getAsJsonObject().get("regionName"));
            out.add(r);
        }
        return reply(out, null);
    }

    // ---- answers ----

    private static JsonObject reply(JsonElement data, JsonObject extra) {
        JsonObject o = ok(data);
        o.add("extra", extra != null ? extra : new JsonObject());
        return o;
    }

    private static JsonObject refuse(String statusCode, String message) {
        JsonObject o = fail(statusCode, message);
        JsonObject extra = new JsonObject();
        extra.addProperty("statusCode", statusCode);
        o.add("extra", extra);
        return o;
    }

    private static JsonObject esign(int code, String message, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static JsonObject find(JsonObject esign, String list, String key, String value) {
        for (JsonElement e : array(esign, list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
