// Stands in for the maker's service: sign-in, tokens, supplier choice, QR login, phone change and push registration.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.StandInServer.array;
import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.str;

class LoginRoutes {

    static void register(StandInServer s) {
        // form clientType, mobile, ticket, randstr (the captcha's answer)
        s.route("/login/sendLoginSmsVerifyCode.action", c -> {
            String mobile = c.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return fail("1001", "手机号格式不正确");
            }
            if (c.param("ticket").isEmpty()) {
                return fail("1001", "请先完成人机验证");
            }
            s.issueCode("login:" + mobile, mobile);
            return ok(null);
        });

        // form clientVersion, clientType, unionId, mobile, verifyCode | password, showRegister, [ticket, randstr]
        s.route("/login/mobileLoginBySms.action", c -> {
            String mobile = c.param("mobile");
            JsonObject user = s.userByMobile(mobile);
            if (!c.param("verifyCode").isEmpty()) {
                if (!s.takeCode("login:" + mobile, c.param("verifyCode"))) {
                    return fail("1000", "验证码错误或已过期");
                }
                if (user == null) {
                    // the app opens the invite-register page for this code
                    return fail("104004003", "该手机号尚未注册");
                }
            } else if (!c.param("password").isEmpty()) {
                if (user == null || !c.param("password").equals(str(user, "password"))) {
                    return fail("1000", "手机号或密码错误");
                }
            } else {
                return fail("1001", "请输入验证码或密码");
            }
            return ok(loginData(s, c, s.newSession(user)));
        });

        // form refreshToken, token; works with an expired access token while the refresh token holds
        s.route("/login/refreshToken.action", c -> {
            StandInServer.Session old = s.refreshes.get(c.param("refreshToken"));
            if (old == null || old.refreshExpire < System.currentTimeMillis()) {
                return fail("1002", "登录已过期，请重新登录");
            }
            s.endSession(old);
            StandInServer.Session se = s.newSession(old.user);
            JsonObject d = new JsonObject();
            d.add("uid", se.user.get("uid"));
            d.addProperty("token", se.token);
            d.addProperty("refreshToken", se.refreshToken);
            d.addProperty("tokenExpireTime", se.tokenExpire);
            d.addProperty("refreshTokenExpireTime", se.refreshExpire);
            return ok(d);
        });

        // form clientVersion
        s.route("/login/sessionCheck.action", c -> ok(loginData(s, c, c.session())));

        // form token (the app's logout, LogoutRequest): that token and its refresh token stop working
        s.route("/login/logout.action", c -> {
            StandInServer.Session se = s.sessions.get(c.param("token"));
            if (se != null) {
                s.endSession(se);
            }
            return ok(null);
        });

        // form fromIndex, limit, uid, supplierName (filter, any case)
        s.route("/login/queryUserLoginSupplierListView.action", c -> {
            JsonObject user = c.user();
            String name = c.param("supplierName").toLowerCase();
            JsonArray all = new JsonArray();
            for (JsonElement e : array(user, "suppliers")) {
                JsonObject sel = s.selectedSupplier(e.getAsJsonObject());
                if (str(sel, "supplierName").toLowerCase().contains(name)) {
                    all.add(sel);
                }
            }
            int from = c.intParam("fromIndex", 0), limit = c.intParam("limit", 10);
            JsonArray list = new JsonArray();
            for (int i = from; i < all.size() && i < from + limit; i++) {
                list.add(all.get(i));
            }
            JsonObject d = new JsonObject();
            d.addProperty("fromIndex", from);
            d.addProperty("limit", limit);
            d.addProperty("total", all.size());
            d.add("supplierList", list);
            return ok(d);
        });

        // form clientVersion, customId, supplierId, tenantId, type, uid
        s.route("/login/selectSupplier.action", c -> {
            JsonObject user = c.user();
            for (JsonElement e : array(user, "suppliers")) {
                JsonObject sel = s.selectedSupplier(e.getAsJsonObject());
                if (str(sel, "supplierId").equals(c.param("supplierId")) && str(sel, "tenantId").equals(c.param("tenantId"))
                        && (c.param("customId").isEmpty() || str(sel, "customId").equals(c.param("customId")))) {
                    user.addProperty("selectedSupplierId", str(sel, "supplierId"));
                    sel.add("shopDecoration", s.sup(s.supplier(str(sel, "supplierId")), "shopDecoration"));
                    return ok(sel);
                }
            }
            return fail("1003", "未找到该供应商");
        });

        s.route("/login/clientCheckMenuInfo.action", c -> {
            JsonObject link = s.selectedLink(c.user());
            return link == null ? fail("1003", "请先选择供应商") : ok(s.selectedSupplier(link).get("menuInfo"));
        });

        // form qrCode: confirms the sign-in of the device that shows this code
        s.route("/login/qrcodeLoginScan.action", c -> {
            JsonObject user = c.user();
            String qr = c.param("qrCode");
            if (!s.data.has("scanLogins")) {
                s.data.add("scanLogins", new JsonObject());
            }
            JsonObject logins = s.data.getAsJsonObject("scanLogins");
            if (qr.isEmpty()) {
                return fail("1001", "二维码无效");
            }
            if (logins.has(qr)) {
                return fail("1004", "二维码已使用");
            }
            JsonObject rec = new JsonObject();
            rec.add("uid", user.get("uid"));
            rec.addProperty("time", StandInServer.sysTime());
            logins.add(qr, rec);
            StandInServer.log("QR login " + qr + " by uid " + str(user, "uid"));
            return ok(null);
        });

        // form mobile (the new number)
        s.route("/user/sendModifyPhoneNumMessage.action", c -> {
            JsonObject user = c.user();
            String mobile = c.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return fail("1001", "手机号格式不正确");
            }
            if (s.userByMobile(mobile) != null) {
                return fail("1005", "该手机号已被使用");
            }
            s.issueCode("modify:" + str(user, "uid") + ":" + mobile, mobile);
            return ok(null);
        });

        // form mobile, verifiedCode
        s.route("/user/modifyUserPhoneNum.action", c -> {
            JsonObject user = c.user();
            String mobile = c.param("mobile");
            if (!s.takeCode("modify:" + str(user, "uid") + ":" + mobile, c.param("verifiedCode"))) {
                return fail("1000", "验证码错误或已过期");
            }
            user.addProperty("mobile", mobile);
            return ok(null);
        });

        // the push service (pns_url): form romType, deviceToken; its success code is "0"
        s.route("/pns/registerDeviceToken.action", c -> {
            JsonObject user = c.user();
            if (c.param("deviceToken").isEmpty()) {
                return StandInServer.answer("1", false, "deviceToken 为空", null);
            }
            user.addProperty("deviceToken", c.param("deviceToken"));
            user.addProperty("romType", c.param("romType"));
            StandInServer.log("device token of uid " + str(user, "uid") + ": " + c.param("deviceToken"));
            return StandInServer.answer("0", true, "", null);
        });
    }

    /** The app's HttpLoginResponse.LoginData for a session. */
    static JsonObject loginData(StandInServer s, StandInServer.Call c, StandInServer.Session se) {
        JsonObject settings = s.data.getAsJsonObject("settings");
        JsonObject d = new JsonObject();
        d.addProperty("token", se.token);
        d.addProperty("pns_url", c.base() + "/pns");
        d.add("uid", se.user.get("uid"));
        d.addProperty("tokenExpireTime", se.tokenExpire);
        d.addProperty("refreshToken", se.refreshToken);
        d.addProperty("refreshTokenExpireTime", se.refreshExpire);
        JsonObject link = s.selectedLink(se.user);
        if (link != null) {
            d.add("selectedSupplier", s.selectedSupplier(link));
        }
        d.addProperty("hasDefaultSupplier", link != null);
        d.addProperty("upload_url", c.base());
        d.addProperty("image_url", c.base() + "/files");
        d.add("baidu_ocr_apikey", settings.get("baidu_ocr_apikey"));
        d.add("baidu_ocr_secretkey", settings.get("baidu_ocr_secretkey"));
        d.add("mobile", se.user.get("mobile"));
        return d;
    }
}
