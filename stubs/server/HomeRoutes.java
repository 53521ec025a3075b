// Stands in for the maker's service: the native home page, the mine tab's counts and sign-in, and live rooms.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static server.StandInServer.array;
import static server.StandInServer.fail;
import static server.StandInServer.ok;
import static server.StandInServer.page;
import static server.StandInServer.str;

class HomeRoutes {

    static void register(StandInServer s) {
        s.route("/user/availableProductDef.action", c -> {
            JsonObject sup = s.currentSupplier(c);
            return sup == null ? fail("1003", "请先选择供应商") : ok(String.valueOf(s.sup(sup, "leaseValid").getAsBoolean()));
        });

        // form type: the banners of that type, and the first one marked to pop up
        s.route("/biz/std_mendian/notice/client/v1/queryNotices.action", c -> {
            String type = c.param("type").isEmpty() ? "1" : c.param("type");
            JsonArray notices = new JsonArray();
            JsonObject pop = null;
            JsonObject flags = c.user().getAsJsonObject("flags");
            for (JsonElement e : s.supArray(s.currentSupplier(c), "banners")) {
                JsonObject b = e.getAsJsonObject();
                if (type.equals(str(b, "type"))) {
                    notices.add(b);
                    // an advert the user opened (MainRoutes /message/updateFlag) pops no more
                    if (pop == null && "1".equals(str(b, "can_pop")) && (flags == null || !flags.has(str(b, "id")))) {
                        pop = b;
                    }
                }
            }
            JsonObject d = new JsonObject();
            d.add("notices", notices);
            d.add("popAdvert", pop);
            return ok(d);
        });

        // {page, rows}
        s.route("/biz/std_mendian/notice/client/v1/queryInforms.action", c ->
                ok(page(s.supArray(s.currentSupplier(c), "notices"), c.intParam("page", 1), c.intParam("rows", 10))));

        // {page, rows, supplyId}
        s.route("/biz/std_mendian/pd/client/v1/queryHotPds.action", c -> {
            JsonArray hot = new JsonArray();
            for (JsonElement e : s.supArray(catalog(s, c), "products")) {
                if (e.getAsJsonObject().has("hot") && e.getAsJsonObject().get("hot").getAsBoolean()) {
                    hot.add(e);
                }
            }
            return ok(page(hot, c.intParam("page", 1), c.intParam("rows", 500)));
        });

        // {pdIds: "id,id", page, rows}
        s.route("/biz/std_mendian/pd/client/v1/queryPds.action", c -> {
            List<String> ids = Arrays.asList(c.param("pdIds").split(","));
            JsonArray found = new JsonArray();
            for (JsonElement e : s.supArray(s.currentSupplier(c), "products")) {
                if (ids.contains(str(e.getAsJsonObject(), "pd_id"))) {
                    found.add(e);
                }
            }
            return ok(page(found, c.intParam("page", 1), c.intParam("rows", 100)));
        });

        // promotions, each {page, rows, supplyId}
        promotions(s, "/biz/std_mendian/pd/client/v1/queryMinPriceProducts.action", "tjPromotions");
        promotions(s, "/biz/std_mendian/pd/client/v1/queryMzPromotions.action", "mzPromotions");
        promotions(s, "/biz/std_mendian/pd/client/v1/queryFullDiscounts.action", "mjPromotions");
        s.route("/biz/std_mendian/pd/client/v1/queryZhPromotions.action", c -> {
            JsonObject p = page(s.supArray(catalog(s, c), "zhPromotions"), c.intParam("page", 1), c.intParam("rows", 10));
            p.add("zhPromotions", p.remove("rows"));
            return ok(p);
        });

        // {supplyId}
        s.route("/emsvr/showcase/goods/queryShowcaseGoods.action", c -> ok(s.supArray(catalog(s, c), "shopWindow")));

        // each asset names the path of its value (AssetValRequest posts to server + that path)
        s.route("/std_mendian/shop/decoation/queryShowMyCapitals.action", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.supArray(s.currentSupplier(c), "assets")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.remove("value");
                a.addProperty("url", "/std_mendian/shop/decoation/queryMyCapitalVal.action?code=" + str(a, "code"));
                list.add(a);
            }
            return ok(list);
        });
        s.route("/std_mendian/shop/decoation/queryMyCapitalVal.action", c -> {
            for (JsonElement e : s.supArray(s.currentSupplier(c), "assets")) {
                if (c.param("code").equals(str(e.getAsJsonObject(), "code"))) {
                    return ok(e);
                }
            }
            return fail("1001", "没有该资产");
        });

        // {}: the count in "data" and the picture in "pic_url", both at the top
        s.route("/biz/std_mendian/mine/client/v1/getOwnerCanReceiveVoucherCount.action", c -> {
            JsonObject sup = s.currentSupplier(c);
            JsonObject o = ok(String.valueOf(s.supArray(sup, "vouchers").size()));
            o.add("pic_url", s.sup(sup, "voucherPic"));
            return o;
        });

        // {}: the supplier's strategy with the fields this user saved over it
        s.route("/biz/dms/strategytype/queryUserFieldSetLog.action", c -> {
            JsonElement strategy = s.sup(s.currentSupplier(c), "relStrategy");
            JsonObject d = strategy == null ? new JsonObject() : strategy.getAsJsonObject().deepCopy();
            JsonObject saved = c.user().getAsJsonObject("userFieldSetLog");
            if (saved != null) {
                for (String k : saved.keySet()) {
                    d.add(k, saved.get(k));
                }
            }
            return ok(d);
        });
        // the caller's JSON body, kept for this user
        s.route("/biz/dms/strategytype/saveUserFieldSetLog.action", c -> {
            String text = new String(c.body, StandardCharsets.UTF_8);
            c.user().add("userFieldSetLog", JsonParser.parseString(text.isEmpty() ? "{}" : text));
            return ok(text);
        });

        s.route("/message/checkUnread.action", c -> {
            boolean exist = false;
            for (JsonElement e : array(c.user(), "messages")) {
                exist |= !e.getAsJsonObject().get("read").getAsBoolean();
            }
            JsonObject o = ok(null);
            o.addProperty("exist", exist);
            return o;
        });

        // ---- mine tab ----
        s.route("/login/getCusBonus.action", c -> {
            JsonObject link = s.selectedLink(c.user());
            if (link == null) {
                return fail("1003", "请先选择供应商");
            }
            JsonObject d = new JsonObject();
            d.add("bonus", s.linkField(link, "bonus"));
            d.add("redirectUri", s.data.getAsJsonObject("settings").get("bonusRedirectUri"));
            return ok(d);
        });
        // form cmId (customId)
        s.route("/emsvr/sign/querySign.action", c -> {
            JsonObject signIns = c.user().getAsJsonObject("signIns");
            boolean today = signIns != null && today().equals(str(signIns, c.param("cmId")));
            JsonObject d = new JsonObject();
            d.addProperty("signStatus", today ? "1" : "0");
            return ok(d);
        });
        // form cmId (customId), linkmanId (supplierId), token (a fresh uuid)
        s.route("/emsvr/sign/signIn.action", c -> {
            JsonObject user = c.user();
            if (!user.has("signIns")) {
                user.add("signIns", new JsonObject());
            }
            JsonObject signIns = user.getAsJsonObject("signIns");
            if (c.param("cmId").isEmpty()) {
                return fail("1001", "缺少客户");
            }
            if (today().equals(str(signIns, c.param("cmId")))) {
                return fail("1006", "今天已经签到过了");
            }
            signIns.addProperty(c.param("cmId"), today());
            return ok(null);
        });
        s.route("/emsvr/signature/queryAuthStatusNew.action", c -> authStatus(s, s.selectedLink(c.user()), "companyAuthStatus"));
        // form linkmanId (tenantUid)
        s.route("/emsvr/signature/queryPersonAuthStatus.action", c -> {
            for (JsonElement e : array(c.user(), "suppliers")) {
                if (c.param("linkmanId").equals(str(e.getAsJsonObject(), "tenantUid"))) {
                    return authStatus(s, e.getAsJsonObject(), "personAuthStatus");
                }
            }
            return fail("1001", "没有该联系人");
        });
        // {cmId, supplyId, tenantId, myAll}
        s.route("/biz/std_mendian/rebate/giftCard/client/v1/list.action", c -> {
            for (JsonElement e : array(c.user(), "suppliers")) {
                JsonObject link = e.getAsJsonObject();
                if (c.param("supplyId").equals(str(link, "supplierId")) && c.param("cmId").equals(str(link, "customId"))) {
                    return ok(s.linkField(link, "giftCards"));
                }
            }
            return ok(new JsonArray());
        });
        s.route("/biz/std_mendian/mine/client/v1/countOrderStatus.action", c -> counts(s, c, "orderCounts"));
        s.route("/biz/dms/myorder/queryMyOrderCount.action", c -> counts(s, c, "dmsOrderCounts"));

        // ---- live rooms ----
        s.route("/emlive/watch/queryIndexData.action", c -> {
            JsonArray rooms = rooms(s, c);
            JsonArray first = new JsonArray();
            for (int i = 0; i < rooms.size() && i < 3; i++) {
                first.add(rooms.get(i));
            }
            JsonObject d = new JsonObject();
            d.add("list", first);
            d.addProperty("total_num", String.valueOf(rooms.size()));
            return ok(d);
        });
        // {page: "n"}
        s.route("/emlive/watch/queryListData.action", c -> {
            JsonObject p = page(rooms(s, c), c.intParam("page", 1), s.data.getAsJsonObject("settings").get("livePageSize").getAsInt());
            JsonObject d = new JsonObject();
            d.add("list", p.get("rows"));
            d.addProperty("row_num", p.get("total").getAsString());
            return ok(d);
        });
        // {live_id, client_type}
        s.route("/emlive/watch/getPullData.action", c -> {
            for (JsonElement e : rooms(s, c)) {
                if (c.param("live_id").equals(str(e.getAsJsonObject(), "live_id"))) {
                    return ok(e);
                }
            }
            return fail("1001", "直播不存在");
        });
        // {hit_type: "1" share / "2" like, live_id, good_id}: counted on the room
        s.route("/emlive/watch/saveInteract.action", c -> {
            c.user();
            for (JsonElement e : array(s.data, "liveRooms")) {
                JsonObject r = e.getAsJsonObject();
                if (c.param("live_id").equals(str(r, "live_id"))) {
                    String count = "2".equals(c.param("hit_type")) ? "like_num" : "share_num";
                    r.addProperty(count, String.valueOf(Long.parseLong(str(r, count).isEmpty() ? "0" : str(r, count)) + 1));
                    return ok(null);
                }
            }
            return fail("1001", "直播不存在");
        });
    }

    private static void promotions(StandInServer s, String path, String name) {
        s.route(path, c -> ok(page(s.supArray(catalog(s, c), name), c.intParam("page", 1), c.intParam("rows", 10))));
    }

    /** The supplier named by supplyId, else the current one. */
    private static JsonObject catalog(StandInServer s, StandInServer.Call c) {
        JsonObject sup = s.supplier(c.param("supplyId"));
        return sup != null ? sup : s.currentSupplier(c);
    }

    private static JsonObject authStatus(StandInServer s, JsonObject link, String name) {
        if (link == null) {
            return fail("1003", "请先选择供应商");
        }
        JsonObject d = new JsonObject();
        d.add("auth_status", s.linkField(link, name));
        return ok(d);
    }

    private static JsonObject counts(StandInServer s, StandInServer.Call c, String name) {
        JsonObject link = s.selectedLink(c.user());
        return link == null ? fail("1003", "请先选择供应商") : ok(s.linkField(link, name));
    }

    /** The live rooms, each with its stream and share addresses on this server. */
    private static JsonArray rooms(StandInServer s, StandInServer.Call c) {
        c.user();
        JsonArray list = new JsonArray();
        for (JsonElement e : array(s.data, "liveRooms")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            r.addProperty("pull_url", c.base() + "/live/" + str(r, "live_id") + ".flv");
            r.addProperty("share_url", c.base() + "/h5fw/#/_react_/liveShare/" + str(r, "live_id"));
            // where a viewer pushes when the anchor takes them on as co-host
            r.addProperty("accelerate_push_url", "rtmp://" + c.header("Host") + "/push/" + str(r, "live_id") + "_" + str(r, "im_id"));
            for (String pic : new String[]{"cover_picture", "anchor_face"}) {
                if (str(r, pic).startsWith("/")) {
                    r.addProperty(pic, c.base() + str(r, pic));
                }
            }
            list.add(r);
        }
        return list;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
