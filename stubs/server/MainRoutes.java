// Stands in for the maker's service: the native home's version check, pop-advert flag and the mine tab's to-sign count.
package server;

import com.google.gson.JsonObject;

import static server.StandInServer.ok;
import static server.StandInServer.str;

class MainRoutes {

    static void register(StandInServer s) {
        // form clientVersion: the newest client (settings.clientVersion), its url on this server
        s.route("/login/checkVersion.action", c -> {
            c.user();
            JsonObject d = s.data.getAsJsonObject("settings").getAsJsonObject("clientVersion").deepCopy();
            d.addProperty("url", c.base() + str(d, "url"));
            return ok(d);
        });

        // form id (a menu) or {id, pop_type} (a pop-up advert that was opened): kept per user; an opened advert pops no more
        s.route("/message/updateFlag.action", c -> {
            JsonObject user = c.user();
            if (!user.has("flags")) {
                user.add("flags", new JsonObject());
            }
            user.getAsJsonObject("flags").addProperty(c.param("id"), c.param("pop_type"));
            return ok(null);
        });

        // {}: the DMS documents waiting for this customer's signature
        s.route("/biz/dms/myorder/queryToSignCount.action", c -> {
            JsonObject link = s.selectedLink(c.user());
            return link == null ? StandInServer.fail("1003", "请先选择供应商") : ok(s.linkField(link, "toSignCount"));
        });
    }
}
