/*
 * Stand-in for the company's CMS server (…/cms/mapi/<API>), which cannot be had here: a small working
 * server on 127.0.0.1 that answers every API the app calls from its own data (stubs/cms/cms-data.json)
 * and keeps the changes each request makes. Form fields, checksums and encryption are the app's own
 * (Setting, MyUtil.generateMD5, AESHelper).
 */
package com.dortafen.cms;

import com.dortafen.edelivery.utils.AESHelper;
import com.dortafen.edelivery.utils.MyUtil;
import com.dortafen.edelivery.utils.Setting;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CmsServer {

    private static final int OK = 1, ERROR = 0, INVALID_PARAMETER = 4, NO_RIGHT = 6, NOT_EXISTED = 8, CC_FAIL = 10, LOCKED = 22;

    private final JsonObject mData;
    private final HttpServer mServer;
    // What each user's device holds: orders sent to it that it must drop once they are no longer its own
    private final Map<Integer, Set<Integer>> mSentOrders = new HashMap<>();
    // Push token of each user, by device
    public final Map<Integer, Map<String, String>> tokens = new HashMap<>();

    public CmsServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(CmsServer.class.getResourceAsStream("/cms-data.json"), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement user : mData.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            u.addProperty("PW", MyUtil.generateMD5(u.get("PW").getAsString()));
        }
        for (JsonElement setting : mData.getAsJsonArray("shipperSettings")) {
            JsonObject s = setting.getAsJsonObject();
            s.addProperty("PWPU", MyUtil.generateMD5(s.get("PWPU").getAsString()));
            s.addProperty("PWR", MyUtil.generateMD5(s.get("PWR").getAsString()));
        }
        for (JsonElement order : mData.getAsJsonArray("orders")) {
            JsonObject o = order.getAsJsonObject();
            o.addProperty("SECT", MyUtil.generateMD5(o.get("SECT").getAsString()));
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/cms/mapi/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        CmsServer server = new CmsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("CMS stand-in on " + server.getURL());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    // What the app's "edelivery.server" setting is set to
    public String getURL() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized JsonObject getData() {
        return mData;
    }

    public synchronized JsonObject order(int orderID) {
        return find("orders", "OID", orderID);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/cms/mapi/".length());
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        try {
            answer = answer(api, new Request(form));
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            answer = result(INVALID_PARAMETER, "Invalid request: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private class Request {
        final Map<String, String> form;

        Request(Map<String, String> form) {
            this.form = form;
        }

        String plain(String key) {
            String value = form.get(key);
            if (value == null) {
                throw new IllegalArgumentException("missing " + key);
            }
            return value;
        }

        String secret(String key) throws Exception {
            return AESHelper.decrypt(plain(key));
        }

        int secretInt(String key) throws Exception {
            return Integer.parseInt(secret(key));
        }

        boolean checksum(String api, String... ids) {
            String[] parts = new String[ids.length + 3];
            parts[0] = Setting.CC_BASE;
            parts[1] = plain("TS");
            System.arraycopy(ids, 0, parts, 2, ids.length);
            parts[parts.length - 1] = api;
            return MyUtil.generateMD5(parts).equals(form.get("CC"));
        }

        // The signed-in user the request comes from, or null when the verify code is not the user's
        JsonObject user() throws Exception {
            JsonObject user = find("users", "ID", secretInt("UID"));
            return user != null && user.has("VC") && user.get("VC").getAsString().equals(secret("VC")) ? user : null;
        }
    }

    private JsonObject answer(String api, Request request) throws Exception {
        String ccPart = api.replace(".php", "");
        String[] ids = {};
        switch (api) {
            case "CheckShipperLockValue":
                ids = new String[]{request.secret("SHID")};
                break;
            case "ChangeOrderStatus":
            case "SubmitDCOrder":
            case "LockOrder":
            case "CheckOrderLockValue":
                ids = new String[]{request.secret("OID")};
                break;
        }
        if (!request.checksum(ccPart, ids)) {
            return result(CC_FAIL, "Checksum failed");
        }
        switch (api) {
            case "UpdateBasicInfo":
                return updateBasicInfo();
            case "VerLog":
                return verLog(request);
            case "RegToken":
                return regToken(request);
        }
        JsonObject user = request.user();
        if (user == null) {
            return result(NO_RIGHT, "No right");
        }
        int userID = user.get("ID").getAsInt();
        switch (api) {
            case "UpdateOrderInfo.php":
                return updateOrderInfo(userID);
            case "ModifyPwd.php":
                if (!user.get("PW").getAsString().equals(request.secret("OPW"))) {
                    return result(ERROR, "Wrong password");
                }
                user.addProperty("PW", request.secret("NPW"));
                return result(OK, "");
            case "Obtainphoto":
                return obtainPhoto(request);
            case "TransferOrder":
                return transferOrder(request, userID);
            case "ChangeOrderStatus":
                return changeOrderStatus(request, userID);
            case "SubmitSHDPOrder":
                return submitSHDPOrder(request, userID);
            case "SubmitDCOrder":
                return submitDCOrder(request, userID);
            case "LockSAccount":
                find("shipperProfiles", "SID", request.secretInt("SHID")).addProperty("LK", 1);
                return result(OK, "");
            case "LockOrder":
                order(request.secretInt("OID")).addProperty("LK", 1);
                return result(OK, "");
            case "CheckOrderLockValue": {
                JsonObject order = order(request.secretInt("OID"));
                JsonObject answer = result(OK, "");
                answer.addProperty("LKV", order.get("LK").getAsInt());
                answer.addProperty("SECT", AESHelper.encrypt(order.get("SECT").getAsString()));
                return answer;
            }
            case "CheckShipperLockValue": {
                int shipperID = request.secretInt("SHID");
                JsonObject setting = find("shipperSettings", "SID", shipperID);
                JsonObject answer = result(OK, "");
                answer.addProperty("LKV", find("shipperProfiles", "SID", shipperID).get("LK").getAsInt());
                answer.addProperty("EPPU", setting.get("EPPU").getAsInt());
                answer.addProperty("PWPU", AESHelper.encrypt(setting.get("PWPU").getAsString()));
                answer.addProperty("EPR", setting.get("EPR").getAsInt());
                answer.addProperty("PWR", AESHelper.encrypt(setting.get("PWR").getAsString()));
                return answer;
            }
        }
        return result(INVALID_PARAMETER, "Unknown API " + api);
    }

    private JsonObject updateBasicInfo() {
        JsonObject answer = result(OK, "");
        answer.addProperty("DT", now());
        for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("version").entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        answer.add("DRec", mData.get("districts"));
        answer.addProperty("DNo", mData.getAsJsonArray("districts").size());
        JsonArray settings = new JsonArray();
        settings.add(mData.get("settings"));
        answer.add("SRec", settings);
        answer.addProperty("SNo", 1);
        answer.add("SSRec", mData.get("statuses"));
        answer.addProperty("SSNo", mData.getAsJsonArray("statuses").size());
        return answer;
    }

    private JsonObject verLog(Request request) throws Exception {
        JsonObject user = find("users", "UN", request.secret("UN"));
        if (user == null || !user.get("PW").getAsString().equals(request.secret("PW"))) {
            return result(ERROR, "Wrong user name or password");
        }
        if (user.get("LK").getAsInt() == 1) {
            return result(LOCKED, "");
        }
        user.addProperty("VC", UUID.randomUUID().toString());
        JsonObject info = new JsonObject();
        for (String key : new String[]{"CID", "FN", "LN", "CLGID", "IDLR", "IDP"}) {
            info.add(key, user.get(key));
        }
        JsonObject answer = result(OK, "");
        answer.addProperty("DT", now());
        answer.addProperty("ID", AESHelper.encrypt(user.get("ID").getAsString()));
        answer.addProperty("VC", AESHelper.encrypt(user.get("VC").getAsString()));
        answer.addProperty("UInfo", AESHelper.encrypt(info.toString()));
        return answer;
    }

    // The worker sends the user id as it is, sign-out sends it encrypted
    private JsonObject regToken(Request request) {
        String uid = request.plain("UID");
        try {
            uid = AESHelper.decrypt(uid);
        } catch (Exception e) {
            // not encrypted
        }
        tokens.computeIfAbsent(Integer.parseInt(uid), k -> new HashMap<>()).put(request.plain("DUUID"), request.plain("TK"));
        return result(OK, "");
    }

    // The user's own orders and those still to pick up or dispatch; orders the device holds that are
    // no longer the user's go out as finished (2), for the device to drop
    private JsonObject updateOrderInfo(int userID) throws Exception {
        Set<Integer> sent = mSentOrders.computeIfAbsent(userID, k -> new HashSet<>());
        JsonArray orders = new JsonArray();
        Set<Integer> orderIDs = new HashSet<>();
        for (JsonElement element : mData.getAsJsonArray("orders")) {
            JsonObject order = element.getAsJsonObject();
            int status = order.get("SS").getAsInt();
            int orderID = order.get("OID").getAsInt();
            boolean open = status == 1 || status == 2;
            if (open || order.get("RID").getAsInt() == userID) {
                orders.add(order);
                orderIDs.add(orderID);
            } else if (sent.contains(orderID)) {
                JsonObject dropped = order.deepCopy();
                dropped.addProperty("F", 2);
                orders.add(dropped);
            }
        }
        sent.clear();
        sent.addAll(orderIDs);

        JsonObject answer = result(OK, "");
        answer.addProperty("DT", now());
        answer.add("SPRec", mData.get("shipperProfiles"));
        answer.add("SSRec", mData.get("shipperSettings"));
        answer.add("CLRec", mData.get("codeLibrary"));
        answer.addProperty("ORec", AESHelper.encrypt(orders.toString()));
        answer.addProperty("ONo", orders.size());
        String[][] parts = {{"OSRec", "orderStatus"}, {"OCRec", "collectItems"}, {"ODRec", "deliveryItems"},
                {"ODSRec", "serialNumbers"}, {"ODRPRec", "returnPhotos"}};
        for (String[] part : parts) {
            JsonArray records = new JsonArray();
            for (JsonElement record : mData.getAsJsonArray(part[1])) {
                if (orderIDs.contains(record.getAsJsonObject().get("OID").getAsInt())) {
                    records.add(record);
                }
            }
            answer.addProperty(part[0], AESHelper.encrypt(records.toString()));
        }
        return answer;
    }

    private JsonObject obtainPhoto(Request request) throws Exception {
        String type = request.secret("PT");
        String key = type.equals("1") ? "1:" + request.secretInt("OID") + ":" + request.secretInt("PID") : type + ":" + request.secretInt("RID");
        JsonElement photo = mData.getAsJsonObject("photos").get(key);
        if (photo == null) {
            return result(NOT_EXISTED, "No photo");
        }
        JsonObject answer = result(OK, "");
        answer.addProperty("PH", AESHelper.encrypt(photo.getAsString()));
        return answer;
    }

    // The scanned code is the giving courier's "user:verify code:order", encrypted
    private JsonObject transferOrder(Request request, int userID) throws Exception {
        String[] code;
        try {
            code = AESHelper.decrypt(request.plain("OIDS")).split(":");
        } catch (Exception e) {
            return result(INVALID_PARAMETER, "Not a transfer code");
        }
        JsonObject giver = code.length == 3 ? find("users", "ID", Integer.parseInt(code[0])) : null;
        JsonObject order = code.length == 3 ? order(Integer.parseInt(code[2])) : null;
        if (giver == null || order == null || !code[1].equals(giver.has("VC") ? giver.get("VC").getAsString() : null)
                || order.get("RID").getAsInt() != giver.get("ID").getAsInt()) {
            return result(INVALID_PARAMETER, "Not a transfer code");
        }
        order.addProperty("RID", userID);
        addHistory(order, order.get("SS").getAsInt(), "Transferred", code[0], String.valueOf(userID));
        return result(OK, "");
    }

    private JsonObject changeOrderStatus(Request request, int userID) throws Exception {
        JsonObject order = order(request.secretInt("OID"));
        int status = request.secretInt("STO");
        addHistory(order, status, request.secret("SRM"), String.valueOf(userID), String.valueOf(userID));
        order.addProperty("SS", status);
        return result(OK, "");
    }

    // TYPE 1 pick-up (picked up), 2 return (back in the warehouse), 3 dispatch (out for delivery with this courier)
    private JsonObject submitSHDPOrder(Request request, int userID) throws Exception {
        String type = request.secret("TYPE");
        JsonArray orderIDs = JsonParser.parseString(request.secret("OIDS")).getAsJsonArray();
        String remark = request.secret("RM");
        for (JsonElement id : orderIDs) {
            JsonObject order = order(id.getAsInt());
            switch (type) {
                case "1":
                    addHistory(order, 2, remark, String.valueOf(userID), String.valueOf(userID));
                    order.addProperty("SS", 2);
                    break;
                case "2":
                    addHistory(order, order.get("SS").getAsInt(), remark, String.valueOf(userID), "");
                    order.addProperty("RQRT", "2");
                    break;
                case "3":
                    addHistory(order, 3, remark, String.valueOf(userID), String.valueOf(userID));
                    order.addProperty("SS", 3);
                    order.addProperty("RID", userID);
                    break;
            }
            if (request.form.containsKey("SDATA")) {
                order.add("SENDER", JsonParser.parseString(request.secret("SDATA")));
            }
        }
        return result(OK, "");
    }

    // Delivered: the items' rejected and collected quantities and the photos are kept with the order
    private JsonObject submitDCOrder(Request request, int userID) throws Exception {
        JsonObject order = order(request.secretInt("OID"));
        JsonObject data = JsonParser.parseString(request.secret("DATA")).getAsJsonObject();
        JsonArray remarks = JsonParser.parseString(request.secret("RMK")).getAsJsonArray();
        order.add("DELIVERY", data);
        order.addProperty("PHOTOS", remarks.size());
        addHistory(order, 8, data.has("CMT") ? data.get("CMT").getAsString() : "", String.valueOf(userID), String.valueOf(userID));
        order.addProperty("SS", 8);
        return result(OK, "");
    }

    private void addHistory(JsonObject order, int toStatus, String remark, String from, String to) {
        int orderID = order.get("OID").getAsInt();
        int sequence = 0;
        for (JsonElement element : mData.getAsJsonArray("orderStatus")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("OID").getAsInt() == orderID) {
                sequence = Math.max(sequence, record.get("S").getAsInt());
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("OID", orderID);
        record.addProperty("S", sequence + 1);
        record.addProperty("RM", remark);
        record.addProperty("OR", from);
        record.addProperty("TR", to);
        record.addProperty("OS", order.get("SS").getAsString());
        record.addProperty("TS", String.valueOf(toStatus));
        record.addProperty("K", 2);
        record.addProperty("T", 1);
        record.addProperty("DT", now());
        mData.getAsJsonArray("orderStatus").add(record);
    }

    private JsonObject find(String table, String key, Object value) {
        for (JsonElement element : mData.getAsJsonArray(table)) {
            JsonObject record = element.getAsJsonObject();
            if (record.has(key) && record.get(key).getAsString().equals(String.valueOf(value))) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject result(int result, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Result", result);
        answer.addProperty("EMsg", message);
        return answer;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
