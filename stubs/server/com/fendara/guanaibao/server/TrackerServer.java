/*
 * Stand-in for the tracker server (plain stand-in: the real one commands watches). Test sources only, JDK + Gson.
 *
 * API: TrackerServer.start(seed) (null = seed.json from the test class path, else stubs/server/seed.json, else a file
 * path) listens on 127.0.0.1, free port, and sets System property desnnetlib.origin to origin(); stop(); state() is the
 * live Gson state (same shape as the seed file) - synchronise on it when reading or changing it from a test.
 * Every call is <any host>/.../GetDateServices.asmx/<op>, op GetDate dispatches on param "method"; GET or POST, query +
 * urlencoded form + multipart merged (decoded once). Answers {"success":true[,"data":..]} or {"success":false,"errorCode":c};
 * loginSystem answers top-level "mds" and "id" (= the user's Id). Files (head pictures, voice clips, the app file) live in
 * state Files (name -> base64) and are served at origin()/files/<name>; a seed URL starting with "/" is given out as origin+URL.
 * Session: loginSystem gives the user a fresh Users[].mds (the older one turns stale); every call needs a current "mds"
 * (query or form) except loginSystem, UserRegisters, ResetPassword, getIsLastAppVersion, DownVoice and /files/*.
 * Error codes: "403" mds missing or stale; "2" wrong password: login name/password, or watch password on BindingMacid
 * and modifyUserPwd (ErrorCodeUtil's text: username_or_pwd_error); "1002" user exists; "1003" unknown email; "2002" unknown watch; "2003" watch bound to another baby;
 * "2004" baby has no watch; "3001" no such baby/item (or not the caller's); "3002" missing or bad parameter, unknown method.
 * Seed (stubs/server/seed.json; numeric *time fields and Track times <= 0 are ms before start):
 *  users  anna@example.com / anna123 (Id 101, "Anna"), ben@example.com / ben456 (Id 102, "Ben")
 *  babies 201 Lily (anna, girl, head pic, watch ...001), 202 Tom (anna, boy, no watch), 203 Max (ben, watch ...002)
 *  watches 860000000000001 pwd 123456: SIM 13900000001, IsAppSend 0, SOS; GPS/LBS/WIFI fixes (WIFI newest), battery 85,
 *          8 track points in the last 3 h (signal 0/16/1), fence 500 m on, 12 alarms, 1 quiet time, 1 white-list entry,
 *          1 family number, voice v1.amr;
 *          860000000000002 pwd 654321: IsAppSend 1 (SMS locate), no SOS, GPS fix and 2 track points;
 *          860000000000003 pwd 000000: unbound, no fixes.
 *  Voice clips: PostMultimedia keeps the bytes in Files[<macid>_<ms>.amr] and a Watches[].Voices entry {FileName, Time,
 *  DataType, FromApp}; DownVoice answers Files[FileName] by name only (HTTP 404 if unknown): a test puts a clip in Files.
 *  App version 9.0.0 (file /files/app.apk); Feedback[] collects feedback; watches' Commands[] log locate/ring/cancel-SOS.
 * Coordinates are given as stored whatever mapType. Alarms page by Ptime < minTime, newest first, 10 at a time.
 */
package com.fendara.guanaibao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackerServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
    private static final List<String> OPEN = Arrays.asList("loginSystem", "UserRegisters", "ResetPassword", "getIsLastAppVersion", "DownVoice");
    private final JsonObject state;
    private final HttpServer http;

    private static class Err extends RuntimeException {
        Err(String code) {
            super(code);
        }
    }

    private TrackerServer(JsonObject state) throws IOException {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this);
        http.start();
    }

    public static TrackerServer start(String seed) {
        try {
            InputStream in = seed == null ? TrackerServer.class.getResourceAsStream("/seed.json") : new FileInputStream(seed);
            if (in == null) in = new FileInputStream("stubs/server/seed.json");
            JsonObject st = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
            in.close();
            relative(st, System.currentTimeMillis());
            TrackerServer s = new TrackerServer(st);
            System.setProperty("desnnetlib.origin", s.origin());
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public JsonObject state() {
        return state;
    }

    /** Seed times <= 0 become now + value. */
    private static void relative(JsonElement e, long now) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) relative(c, now);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (en.getKey().toLowerCase().endsWith("time") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber() && v.getAsLong() <= 0) {
                    en.setValue(new com.google.gson.JsonPrimitive(now + v.getAsLong()));
                } else if (en.getKey().equals("Track")) {
                    for (JsonElement p : v.getAsJsonArray()) p.getAsJsonArray().set(2, new com.google.gson.JsonPrimitive(now + p.getAsJsonArray().get(2).getAsLong()));
                } else {
                    relative(v, now);
                }
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            byte[] body = bo.toByteArray();
            form(ex.getRequestURI().getRawQuery(), p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, p, files);
            else form(new String(body, UTF8), p);
            String op = path.substring(path.lastIndexOf('/') + 1);
            if (op.equals("GetDate")) op = p.get("method");
            byte[] file = null;
            JsonObject answer;
            synchronized (state) {
                if (path.startsWith("/files/") || "DownVoice".equals(op)) {
                    JsonElement f = state.getAsJsonObject("Files").get(path.startsWith("/files/") ? path.substring(7) : "" + p.get("FileName"));
                    if (f != null) file = Base64.getDecoder().decode(f.getAsString());
                    answer = null;
                } else {
                    answer = answer(op, p, files);
                }
            }
            if (answer != null) send(ex, 200, answer.toString().getBytes(UTF8), "application/json; charset=utf-8");
            else if (file != null) send(ex, 200, file, "application/octet-stream");
            else send(ex, 404, new byte[0], "text/plain");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
        String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]*).*", "$1");
        for (String part : new String(body, ISO).split(Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !m.find() || m.start() > h) continue;
            String v = part.substring(h + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            if (!part.substring(0, h).contains("filename=")) p.put(m.group(1), new String(v.getBytes(ISO), UTF8));
            else if (!v.isEmpty()) files.put(m.group(1), v.getBytes(ISO));
        }
    }

    private JsonObject answer(String op, Map<String, String> p, Map<String, byte[]> files) {
        try {
            JsonObject user = null;
            if (!OPEN.contains(op)) {
                user = find(state.getAsJsonArray("Users"), "mds", p.get("mds"));
                if (user == null) throw new Err("403");
            }
            JsonElement data = call(op, user, p, files);
            JsonObject r = data != null && data.isJsonObject() && data.getAsJsonObject().has("success") ? data.getAsJsonObject() : new JsonObject();
            r.addProperty("success", true);
            if (data != null && data != r) r.add("data", data);
            return r;
        } catch (RuntimeException e) {
            JsonObject r = new JsonObject();
            r.addProperty("success", false);
            r.addProperty("errorCode", e instanceof Err ? e.getMessage() : "3002");
            return r;
        }
    }

    private JsonElement call(String op, JsonObject user, Map<String, String> p, Map<String, byte[]> files) {
        long now = System.currentTimeMillis();
        JsonArray users = state.getAsJsonArray("Users"), babies = state.getAsJsonArray("Babies");
        JsonObject u, b, w;
        JsonArray list = new JsonArray();
        switch (op == null ? "" : op) {
            case "loginSystem":
                u = find(users, "LoginName", p.get("LoginName"));
                if (u == null || !u.get("Password").getAsString().equals(p.get("LoginPassword"))) throw new Err("2");
                u.addProperty("mds", UUID.randomUUID().toString().replace("-", ""));
                u.addProperty("PushID", p.get("PushID"));
                JsonObject r = new JsonObject();
                r.addProperty("success", true);
                r.add("mds", u.get("mds"));
                r.add("id", u.get("Id"));
                return r;
            case "UserRegisters":
                if (find(users, "LoginName", req(p, "reg_user")) != null) throw new Err("1002");
                u = new JsonObject();
                u.addProperty("LoginName", p.get("reg_user"));
                u.addProperty("Password", req(p, "reg_pass"));
                u.addProperty("UserName", p.get("reg_user"));
                u.addProperty("Birthday", "");
                u.addProperty("UserPic", "");
                u.addProperty("Id", id());
                users.add(u);
                return null;
            case "ResetPassword":
                u = find(users, "LoginName", req(p, "Email"));
                if (u == null) throw new Err("1003");
                u.addProperty("ResetMailTime", now);
                return null;
            case "getIsLastAppVersion":
                JsonObject app = state.getAsJsonObject("App"), v = new JsonObject();
                boolean newer = newer(app.get("version").getAsString(), req(p, "version"));
                v.addProperty("isLastest", newer ? 1 : 0);
                if (newer) v.addProperty("downloadUrl", url(app.get("downloadUrl").getAsString()));
                list.add(v);
                return list;
            case "GetUserInfo":
                JsonObject info = new JsonObject();
                for (String k : new String[]{"UserName", "UserPic", "Birthday", "Id"}) info.addProperty(k, url(user.get(k).getAsString()));
                return info;
            case "ModifyUserInfo":
                if (!user.get("Id").getAsString().equals(p.get("Id"))) throw new Err("3001");
                copy(p, user, "UserName", "Birthday", "Gender");
                if (files.containsKey("FileData")) user.addProperty("UserPic", store("user" + user.get("Id").getAsString() + "_" + now + ".jpg", files.get("FileData")));
                return null;
            case "Feedback":
                JsonObject fb = new JsonObject();
                fb.add("UserId", user.get("Id"));
                fb.addProperty("Content", req(p, "Content"));
                fb.addProperty("Time", now);
                state.getAsJsonArray("Feedback").add(fb);
                return null;
            case "GetBabyList":
                for (JsonElement e : babies) if (e.getAsJsonObject().get("Owner").equals(user.get("Id"))) list.add(babyOut(e.getAsJsonObject()));
                return list;
            case "GetBabyInfo":
                return babyOut(baby(user, p.get("BabyId")));
            case "AddBaby":
                b = new JsonObject();
                b.addProperty("Id", id());
                b.add("Owner", user.get("Id"));
                b.addProperty("BabyPic", "");
                b.addProperty("Macid", "");
                p.put("BabyName", req(p, "BabyName"));
                setBaby(b, p);
                babies.add(b);
                JsonObject id = new JsonObject();
                id.add("BabyId", b.get("Id"));
                list.add(id);
                return list;
            case "ModifyBabyInfo":
                setBaby(baby(user, p.get("BabyId")), p);
                return null;
            case "ModifyBabyHead":
                b = baby(user, p.get("BabyId"));
                if (!files.containsKey("FileData")) throw new Err("3002");
                b.addProperty("BabyPic", store("baby" + b.get("Id").getAsString() + "_" + now + ".jpg", files.get("FileData")));
                return null;
            case "RemoveBaby":
                babies.remove(baby(user, p.get("BabyId")));
                return null;
            case "BindingMacid":
                b = baby(user, p.get("BabyId"));
                w = find(state.getAsJsonArray("Watches"), "Macid", p.get("Macid"));
                if (w == null) throw new Err("2002");
                if (!w.get("Password").getAsString().equals(p.get("PassWord"))) throw new Err("2");
                JsonObject other = find(babies, "Macid", p.get("Macid"));
                if (other != null && other != b) throw new Err("2003");
                b.addProperty("Macid", p.get("Macid"));
                return null;
            case "UnbundlingMacid":
                b = baby(user, p.get("BabyId"));
                if (!b.get("Macid").getAsString().equals(p.get("Macid"))) throw new Err("3001");
                b.addProperty("Macid", "");
                return null;
            case "modifyUserPwd":
                w = watch(user, p.get("macid"));
                if (!w.get("Password").getAsString().equals(p.get("oldPwd"))) throw new Err("2");
                w.addProperty("Password", req(p, "pwd"));
                return null;
            case "modifyGpsInformation":
                String field = req(p, "fieldName");
                watch(user, p.get("macid")).addProperty(field.equalsIgnoreCase("sim") ? "SIM" : field, req(p, "fieldValue"));
                return null;
            case "GetCarLocationGAB":
                w = watch(user, p.get("macid"));
                JsonObject gps = w.getAsJsonObject("GPS"), lbs = w.getAsJsonObject("LBS"), wifi = w.getAsJsonObject("WIFI");
                if (gps == null && lbs == null && wifi == null) return list;
                JsonObject near = time(wifi) > time(lbs) ? wifi : lbs, loc = new JsonObject(), ext = new JsonObject();
                loc.addProperty("Lat", gps == null ? 0 : gps.get("Lat").getAsDouble());
                loc.addProperty("Lon", gps == null ? 0 : gps.get("Lon").getAsDouble());
                loc.addProperty("Gpstime", "" + time(gps));
                loc.addProperty("Speed", gps == null ? "0" : gps.get("Speed").getAsString());
                loc.addProperty("Llat", near == null ? 0 : near.get("Lat").getAsDouble());
                loc.addProperty("Llon", near == null ? 0 : near.get("Lon").getAsDouble());
                loc.addProperty("LBSTime", "" + time(near));
                loc.addProperty("Precision", near == null ? "0" : near.get("Precision").getAsString());
                loc.addProperty("HeartTime", w.get("HeartTime").getAsString());
                loc.addProperty("ServiceTime", "" + now);
                ext.addProperty("SignalType", time(gps) >= time(near) ? "0" : near == wifi ? "1" : "16");
                ext.add("BetteryV", w.get("Battery"));
                ext.add("StepNumber", w.get("Steps"));
                loc.add("Extand", ext);
                list.add(loc);
                return list;
            case "SendLocationCmd":
            case "SetRingDown":
                w = watchOf(baby(user, p.get("BabyId")));
                return command(w, op, now);
            case "CancelSOSWarnByMacid":
                return command(watch(user, p.get("macid")), op, now);
            case "GetAlarmListGAB":
                w = watch(user, p.get("macid"));
                long min = Long.parseLong(req(p, "minTime"));
                List<JsonObject> alarms = new ArrayList<>();
                for (JsonElement e : w.getAsJsonArray("Alarms")) if (e.getAsJsonObject().get("Ptime").getAsLong() < min) alarms.add(e.getAsJsonObject());
                alarms.sort((x, y) -> Long.compare(y.get("Ptime").getAsLong(), x.get("Ptime").getAsLong()));
                String name = find(babies, "Macid", w.get("Macid").getAsString()).get("BabyName").getAsString();
                for (JsonObject a : alarms.subList(0, Math.min(10, alarms.size()))) {
                    JsonObject o = a.deepCopy();
                    o.addProperty("Ptime", o.get("Ptime").getAsString());
                    o.add("Macid", w.get("Macid"));
                    o.addProperty("BabyName", name);
                    o.addProperty("FullName", name);
                    list.add(o);
                }
                return list;
            case "getHistoryMByMUtcNew":
            case "getOneHistoryTravel":
                w = watch(user, p.get("macid"));
                boolean travel = op.equals("getOneHistoryTravel"), lbsToo = travel && "true".equals(p.get("playLBS"));
                long from = Long.parseLong(req(p, "from")), to = Long.parseLong(req(p, "to"));
                StringBuilder sb = new StringBuilder();
                for (JsonElement e : w.has("Track") ? w.getAsJsonArray("Track") : list) {
                    JsonArray pt = e.getAsJsonArray();
                    if (pt.get(2).getAsLong() < from || pt.get(2).getAsLong() > to || !lbsToo && pt.get(5).getAsInt() != 0) continue;
                    for (int i = 0; i < (travel ? 7 : 5); i++) sb.append(i == 0 ? sb.length() == 0 ? "" : ";" : ",").append(pt.get(i).getAsString());
                }
                JsonObject point = new JsonObject();
                point.addProperty("Point", sb.toString());
                list.add(point);
                return list;
            case "GetPetFenceRange":
                w = watch(user, p.get("macid"));
                if (w.has("Fence")) list.add(w.get("Fence"));
                return list;
            case "SetPetFenceRange":
                w = watch(user, p.get("macid"));
                JsonObject f = new JsonObject();
                f.addProperty("defenceRad", Double.parseDouble(req(p, "defenceRad")));
                f.addProperty("defenceStatus", Integer.parseInt(req(p, "defenceStatus")));
                f.addProperty("defenceLat", Double.parseDouble(req(p, "defenceLat")));
                f.addProperty("defenceLon", Double.parseDouble(req(p, "defenceLon")));
                w.add("Fence", f);
                return null;
            case "GetQuietTimeList":
            case "GetWhiteList":
            case "GetFamilyNumbleList":
                for (JsonElement e : items(user, p, op)) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("BabyId", p.get("BabyId"));
                    list.add(o);
                }
                return list;
            case "AddQuietPeriod":
            case "AddWhiteList":
            case "AddFamilyNumber":
                JsonObject item = JsonParser.parseString(req(p, "Data")).getAsJsonObject();
                item.addProperty("Id", id());
                items(user, p, op).add(item);
                return null;
            case "ModifyQuietPeriod":
            case "ModifyWhiteList":
            case "ModifyFamilyNumber":
            case "RemoveQuietPeriod":
            case "RemoveWhiteList":
            case "RemoveFamilyNumber":
                JsonArray arr = items(user, p, op);
                String key = op.replaceAll("^(Modify|Remove)", "").replace("Period", "Time") + "Id";
                JsonObject old = find(arr, "Id", p.get(key));
                if (old == null) throw new Err("3001");
                if (op.startsWith("Remove")) {
                    arr.remove(old);
                } else {
                    for (Map.Entry<String, JsonElement> en : JsonParser.parseString(req(p, "Data")).getAsJsonObject().entrySet()) {
                        if (!en.getKey().equals("Id")) old.add(en.getKey(), en.getValue());
                    }
                }
                return null;
            case "PostMultimedia":
                w = watch(user, p.get("Macid"));
                if (!files.containsKey("FileData")) throw new Err("3002");
                JsonObject voice = new JsonObject();
                voice.addProperty("FileName", w.get("Macid").getAsString() + "_" + now + ".amr");
                store(voice.get("FileName").getAsString(), files.get("FileData"));
                voice.addProperty("Time", now);
                voice.addProperty("DataType", p.get("DataType"));
                voice.addProperty("FromApp", true);
                w.getAsJsonArray("Voices").add(voice);
                JsonObject up = new JsonObject();
                up.add("FileName", voice.get("FileName"));
                up.add("Time", voice.get("Time"));
                list.add(up);
                return list;
            default:
                throw new Err("3002");
        }
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) throw new Err("3002");
        return v;
    }

    private static void copy(Map<String, String> p, JsonObject o, String... keys) {
        for (String k : keys) if (p.containsKey(k)) o.addProperty(k, p.get(k));
    }

    private static long time(JsonObject fix) {
        return fix == null ? 0 : fix.get("Time").getAsLong();
    }

    private static boolean newer(String have, String asked) {
        String[] a = have.split("\\."), b = asked.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0, y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private String id() {
        int n = state.get("NextId").getAsInt();
        state.addProperty("NextId", n + 1);
        return "" + n;
    }

    private String url(String s) {
        return s.startsWith("/") ? origin() + s : s;
    }

    private String store(String name, byte[] bytes) {
        state.getAsJsonObject("Files").addProperty(name, Base64.getEncoder().encodeToString(bytes));
        return "/files/" + name;
    }

    private JsonObject baby(JsonObject user, String id) {
        JsonObject b = find(state.getAsJsonArray("Babies"), "Id", id);
        if (b == null || !b.get("Owner").equals(user.get("Id"))) throw new Err("3001");
        return b;
    }

    private JsonObject watchOf(JsonObject baby) {
        JsonObject w = find(state.getAsJsonArray("Watches"), "Macid", baby.get("Macid").getAsString());
        if (w == null) throw new Err("2004");
        return w;
    }

    /** The watch with this macid, bound to one of the user's babies. */
    private JsonObject watch(JsonObject user, String macid) {
        for (JsonElement e : state.getAsJsonArray("Babies")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("Owner").equals(user.get("Id")) && macid != null && !macid.isEmpty() && b.get("Macid").getAsString().equals(macid)) return watchOf(b);
        }
        throw new Err("3001");
    }

    private JsonArray items(JsonObject user, Map<String, String> p, String op) {
        String key = op.contains("Quiet") ? "QuietTimes" : op.contains("White") ? "WhiteList" : "FamilyNumbers";
        return watchOf(baby(user, p.get("BabyId"))).getAsJsonArray(key);
    }

    private static JsonElement command(JsonObject w, String op, long now) {
        JsonObject c = new JsonObject();
        c.addProperty("Cmd", op);
        c.addProperty("Time", now);
        w.getAsJsonArray("Commands").add(c);
        return null;
    }

    private static void setBaby(JsonObject b, Map<String, String> p) {
        copy(p, b, "BabyName", "Birthday", "Gender", "Phone", "Description");
        if (p.containsKey("Height")) b.addProperty("Height", p.get("Height").isEmpty() ? 0 : (int) Double.parseDouble(p.get("Height")));
        if (p.containsKey("Weight")) b.addProperty("Weight", p.get("Weight").isEmpty() ? 0 : Double.parseDouble(p.get("Weight")));
    }

    /** Baby as the app's BabyInfo reads it: own fields plus those of its watch. */
    private JsonObject babyOut(JsonObject b) {
        JsonObject o = b.deepCopy(), w = find(state.getAsJsonArray("Watches"), "Macid", b.get("Macid").getAsString());
        o.remove("Owner");
        o.addProperty("BabyPic", url(b.get("BabyPic").getAsString()));
        for (String k : new String[]{"SIM", "SMS", "IsAppSend", "SupportSOS", "SOSSMS", "VehicleType"}) {
            if (w != null) o.add(k, w.get(k));
        }
        return o;
    }
}
