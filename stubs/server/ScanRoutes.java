// Stands in for the maker's service: the check of each code scanned in the batch scan screens (the page names the URL).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

import static server.StandInServer.str;

class ScanRoutes {

    static void register(StandInServer s) {
        // JSON: the page's check params, scanCode and scanCodes (the codes accepted so far, comma separated).
        // Answers status "0"; checkResult "0" and the code's product as data, else "1" and checkMsg.
        s.route("/scan/codeCheck.action", c -> {
            String code = c.param("scanCode");
            String refusal = refusal(s, c, code);
            JsonObject o = new JsonObject();
            o.addProperty("status", "0");
            o.addProperty("scanCode", code);
            o.addProperty("checkResult", refusal == null ? "0" : "1");
            o.addProperty("checkMsg", refusal == null ? "" : refusal);
            if (refusal == null) {
                JsonObject d = row(product(s, c, code));
                d.addProperty("scan_code", code);
                o.add("data", d);
            }
            return o;
        });

        // The same check for the newer screen: status "1"; code "0", value and data, else "1" and tip.
        s.route("/scan/scanCheck.action", c -> {
            String code = c.param("scanCode");
            String refusal = refusal(s, c, code);
            JsonObject o = new JsonObject();
            o.addProperty("status", "1");
            o.addProperty("msg", "");
            o.addProperty("code", refusal == null ? "0" : "1");
            o.addProperty("tip", refusal == null ? "" : refusal);
            o.addProperty("value", code);
            if (refusal == null) {
                JsonObject d = row(product(s, c, code));
                d.addProperty("scanCode", code);
                o.add("data", d);
            }
            return o;
        });
    }

    /** Why the code can't be added (already scanned, or no product of the current supplier has it), or null. */
    private static String refusal(StandInServer s, StandInServer.Call c, String code) {
        if (Arrays.asList(c.param("scanCodes").split(",")).contains(code)) {
            return "条码" + code + "已扫描";
        }
        return product(s, c, code) == null ? "条码" + code + "不存在" : null;
    }

    private static JsonObject product(StandInServer s, StandInServer.Call c, String code) {
        for (JsonElement e : s.supArray(s.currentSupplier(c), "products")) {
            if (!code.isEmpty() && code.equals(str(e.getAsJsonObject(), "barcode"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject row(JsonObject pd) {
        JsonObject d = new JsonObject();
        d.addProperty("pdCode", str(pd, "pd_id"));
        d.addProperty("pdName", str(pd, "name"));
        d.addProperty("pdSpec", str(pd, "spec"));
        d.addProperty("pdUnit", str(pd, "unit_name"));
        return d;
    }
}
