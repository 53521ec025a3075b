// Stands in for the maker's file hosts: image upload (/fhUpload/), log upload, downloads and print templates.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import static server.StandInServer.str;

class FileRoutes {

    static void register(StandInServer s) {
        // multipart: client_code, uploadDir, tenantId, userId, fileName, fileSize, hashCode (md5 of
        // "<file part's name>_<length>"), ext.*, and the file part "uploadfile". Answers the text "0" when stored.
        s.route("/fhUpload/", c -> {
            Object[] part = c.parts.get("uploadfile");
            if (part == null) {
                return "1";
            }
            String name = (String) part[0];
            byte[] bytes = (byte[]) part[1];
            String hash = c.param("hashCode");
            if (bytes.length != c.intParam("fileSize", -1)
                    || !hash.isEmpty() && !hash.equalsIgnoreCase(md5(name + "_" + bytes.length))) {
                return "2";
            }
            String path = "/files/" + c.param("tenantId") + "/" + c.param("uploadDir")
                    + (c.param("fileName").isEmpty() ? name : c.param("fileName"));
            s.files.put(path.replaceAll("/+", "/"), bytes);
            StandInServer.log("stored upload " + path.replaceAll("/+", "/") + " (" + bytes.length + " bytes)");
            return "0";
        });

        // the log upload: the file's raw bytes as the body, headers cmd=UPLOADLOG, param, key
        s.route("/services/xLocService", c -> {
            if (!"UPLOADLOG".equals(c.header("cmd")) || c.body.length == 0) {
                return "<response><resultcode>1</resultcode></response>";
            }
            String path = "/files/logs/" + System.currentTimeMillis() + "-" + s.files.size() + ".log";
            s.files.put(path, c.body);
            StandInServer.log("stored log " + path + " (" + c.body.length + " bytes) from " + c.header("param"));
            return "<response><resultcode>0</resultcode></response>";
        });

        // ?id=<template>&<name>=<value>...: the template's items with each ${name} filled from the query
        s.route("/print/template.action", c -> {
            JsonElement template = s.data.getAsJsonObject("printTemplates").get(c.param("id"));
            if (template == null) {
                return null;
            }
            JsonArray items = new JsonArray();
            for (JsonElement e : template.getAsJsonObject().getAsJsonArray("items")) {
                if (e.isJsonPrimitive()) {
                    String text = e.getAsString();
                    for (String k : c.params.keySet()) {
                        text = text.replace("${" + k + "}", c.param(k));
                    }
                    items.add(new JsonPrimitive(text.replaceAll("\\$\\{[^}]*}", "")));
                } else {
                    items.add(e);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", str(template.getAsJsonObject(), "name"));
            o.add("items", items);
            return o;
        });
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
