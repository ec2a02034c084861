package com.velsavio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velsavio.angerofstick2.GameTools;
import com.velsavio.angerofstick2.HURLEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's online server, which is not rebuilt here: a JDK HTTP server on
 * loopback that keeps its players, activities and images in memory and answers the pages
 * GameTools asks for, in the forms GameTools parses, with GameTools' status codes.
 */
public class GameServer implements HttpHandler {
    private static final String ROOT = "/active_stick";

    private static class Player {
        final String name;
        final String psw;
        String nickname = ""; // as the client encoded it
        int loginCount;
        int score;
        Map<Integer, String> data = new HashMap<Integer, String>(); // encrypted, by part
        Set<Integer> rewards = new HashSet<Integer>();

        Player(String name, String psw) {
            this.name = name;
            this.psw = psw;
        }
    }

    private final HttpServer server;
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Set<String> phoneNums = new HashSet<String>();
    private final List<String> activities = new ArrayList<String>();
    private int actVersion;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int nextUserId = 100000;

    private GameServer() throws IOException {
        HURLEncoder.init();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this);
        server.start();
    }

    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes an activity of four fields (name, text, picture name, time) as a new version. */
    public synchronized void publishActivity(String name, String text, String picName, String time) {
        for (String field : new String[] {name, text, picName, time}) {
            activities.add(HURLEncoder.encode(field));
        }
        actVersion++;
    }

    public synchronized void putImage(String name, byte[] data) {
        images.put(name, data);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(ROOT.length() + 1);
        byte[] body;
        try {
            body = page.startsWith("images/") ? images.get(page.substring("images/".length()))
                    : answer(page, query(exchange.getRequestURI().getRawQuery()));
        } catch (Exception e) {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    private static byte[] json(Object... keysAndValues) throws JSONException {
        JSONObject obj = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return obj.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private byte[] answer(String page, Map<String, String> q) throws JSONException {
        String userName = q.get("userName");
        Player player = players.get(userName);
        boolean loggedIn = player != null && player.psw.equals(q.get("psw"));
        if (page.equals("regist.jsp")) {
            if (userName == null || userName.isEmpty() || q.get("psw") == null) {
                return json("status", GameTools.BUF_ST_PARAERROR);
            }
            if (player != null) {
                return json("status", GameTools.IDEXISTS);
            }
            players.put(userName, new Player(userName, q.get("psw")));
            return json("status", GameTools.OK);
        }
        if (page.equals("fastregist.jsp")) {
            while (players.containsKey(String.valueOf(nextUserId))) {
                nextUserId++;
            }
            String userId = String.valueOf(nextUserId++);
            players.put(userId, new Player(userId, ""));
            return json("status", GameTools.OK, "userId", userId);
        }
        if (page.equals("setphonenum.jsp")) {
            String num = q.get("phonenum");
            if (num == null || num.isEmpty()) {
                return json("status", GameTools.BUF_ST_PARAERROR);
            }
            return json("status", phoneNums.add(num) ? GameTools.OK : GameTools.BUF_ST_PHONENUMEXISTS);
        }
        if (page.equals("getDTime.jsp")) {
            return ("{data:" + now("yyyyMMdd") + "}").getBytes(StandardCharsets.UTF_8);
        }
        if (page.equals("getTime.jsp")) {
            return json("status", GameTools.OK, "time", HURLEncoder.encrypt(now("yyyy-MM-dd HH:mm:ss")));
        }
        if (page.equals("getgameAdd.jsp")) {
            return json("status", GameTools.OK, "name", HURLEncoder.encode("本机游戏服务器"), "address",
                    HURLEncoder.encrypt(url()));
        }
        if (page.equals("getgameact.jsp")) {
            String curtime = HURLEncoder.encrypt(now("yyyy-MM-dd HH:mm:ss"));
            if (String.valueOf(actVersion).equals(q.get("version"))) {
                return json("status", GameTools.BUF_ST_NONE, "version", actVersion, "curtime", curtime);
            }
            return json("status", GameTools.OK, "data", HURLEncoder.encrypt(String.join("#", activities)),
                    "version", actVersion, "curtime", curtime);
        }
        int dataIndex = Integer.parseInt(q.containsKey("dataIndex") ? q.get("dataIndex") : "0");
        if (page.equals("top.jsp")) {
            List<Player> ranked = ranked();
            int start = Math.min(Integer.parseInt(q.get("startIndex")), ranked.size());
            int end = Math.min(start + Integer.parseInt(q.get("len")), ranked.size());
            return list(ranked.subList(start, end), dataIndex, false, ranked.indexOf(player) + 1);
        }
        if (page.equals("TNScore.jsp")) {
            int score = Integer.parseInt(q.get("score"));
            List<Player> near = new ArrayList<Player>();
            int higher = 0;
            for (Player p : ranked()) {
                if (p.score >= score) {
                    near.add(0, p); // nearest score first
                }
                if (p.score > score) {
                    higher++;
                }
            }
            return list(near, dataIndex, true, higher + 1);
        }
        if (page.equals("getusers.jsp")) {
            String nickname = HURLEncoder.decrypt(q.get("nickName"));
            List<Player> ranked = ranked();
            List<Player> found = new ArrayList<Player>();
            for (Player p : ranked) {
                if (HURLEncoder.readUTF(p.nickname).contains(nickname)) {
                    found.add(p);
                }
            }
            return list(found, dataIndex, false, ranked.indexOf(player) + 1);
        }
        if (!loggedIn) {
            return json("status", GameTools.BUF_ST_NOTLOGIN);
        }
        if (page.equals("login.jsp")) {
            player.loginCount++;
            return json("status", GameTools.OK, "nickname", player.nickname.isEmpty() ? JSONObject.NULL
                    : player.nickname, "clogincount", player.loginCount);
        }
        if (page.equals("nickname.jsp")) {
            player.nickname = q.get("nickName");
            return json("status", GameTools.OK);
        }
        if (page.equals("getReward.jsp")) {
            boolean first = player.rewards.add(Integer.parseInt(q.get("CLD")));
            return json("status", first ? GameTools.OK : GameTools.BUF_ST_HAVERECEIVED);
        }
        if (page.equals("upload.jsp")) {
            player.score = Integer.parseInt(q.get("score"));
            player.data.put(Integer.parseInt(q.get("index")), q.get("gameData"));
            return json("status", GameTools.OK);
        }
        if (page.equals("loaddata.jsp")) {
            String data = player.data.get(Integer.parseInt(q.get("index")));
            return json("status", GameTools.OK, "score", player.score, "gamedata", data == null ? "" : data);
        }
        return null;
    }

    /** The players who uploaded, highest score first. */
    private List<Player> ranked() {
        List<Player> ranked = new ArrayList<Player>();
        for (Player p : players.values()) {
            if (!p.data.isEmpty()) {
                ranked.add(p);
            }
        }
        ranked.sort((a, b) -> b.score - a.score);
        return ranked;
    }

    /** A list page: rows of user name, score, nickname and game data joined by "_". */
    private byte[] list(List<Player> rows, int dataIndex, boolean encryptNickname, int myRank) throws JSONException {
        List<String> fields = new ArrayList<String>();
        for (Player p : rows) {
            String data = p.data.get(dataIndex);
            fields.add(p.name);
            fields.add(String.valueOf(p.score));
            fields.add(encryptNickname ? HURLEncoder.encrypt(HURLEncoder.readUTF(p.nickname)) : p.nickname);
            fields.add(data == null ? "" : data);
        }
        return json("status", GameTools.OK, "plen", 4, "data", String.join("_", fields), "myRank", myRank);
    }
}
