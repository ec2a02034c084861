/*
 * Tests GameTools, the game's server client, against a fresh GameServer started for each test. It
 * covers registering, logging in and nicknames, uploading and loading saves, rankings and name
 * search, news and images with their local copies, the server clock, concurrent requests and the
 * daily online reward.
 */
package com.velsavio.angerofstick2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;
import com.velsavio.server.GameServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameToolsTest {
    private GameServer server;

    @Before
    public void connect() throws Exception {
        server = GameServer.start();
        System.setProperty("active_stick.url", server.url());
        GameTools.init(RuntimeEnvironment.getApplication(), "http://203.0.113.42:8079/active_stick");
    }

    @After
    public void disconnect() {
        server.stop();
    }

    private static void player(String name, String nickname, int score) {
        // Registers, names and uploads one account so the rankings have data; each step must
        // answer OK.
        assertEquals(GameTools.OK, GameTools.regist(name, "pw"));
        assertEquals(GameTools.OK, GameTools.setNickname(name, "pw", nickname));
        assertEquals(GameTools.OK, GameTools.uploadData(name, "pw", score, "data of " + name, 0));
    }

    @Test
    public void accountsRegisterLogInAndTakeANickname() {
        assertEquals(GameTools.OK, GameTools.regist("hero", "pw"));
        assertEquals(GameTools.IDEXISTS, GameTools.regist("hero", "other"));
        assertEquals(GameTools.OK, GameTools.setNickname("hero", "pw", "火柴英雄"));
        // login answers a status, the nickname and a third field; status 0 means success and a
        // wrong password gives any other status.
        assertArrayEquals(new String[] {"0", "火柴英雄", "1"}, GameTools.login("hero", "pw"));
        assertNotEquals("0", GameTools.login("hero", "wrong")[0]);

        String userId = GameTools.fastregist();
        // A fast-registered id logs in with an empty password and has no nickname yet.
        assertArrayEquals(new String[] {"0", "", "1"}, GameTools.login(userId, ""));
        // Each fast registration must yield a new id.
        assertNotEquals(userId, GameTools.fastregist());
    }

    @Test
    public void uploadedDataLoadsBack() {
        GameTools.regist("saver", "pw");
        assertEquals(GameTools.OK, GameTools.uploadData("saver", "pw", 1500, "关卡=3;金币=200", 1));
        // The same trailing value is used to store and to load, and the score and data come back
        // as strings.
        assertArrayEquals(new String[] {"0", "1500", "关卡=3;金币=200"}, GameTools.loadGameData("saver", "pw", 1));
    }

    @Test
    public void rankingsListTheUploadedPlayers() {
        player("ann", "小安", 100);
        player("bob", "小波", 300);
        player("cat", "大猫", 200);

        // Rows come highest score first, each as id, score, nickname and data, followed by a row
        // whose first field is the count, 3.
        String[][] top = GameTools.getTop("ann", "pw", 0, 10, true, 0);
        assertArrayEquals(new String[] {"bob", "300", "小波", "data of bob"}, top[0]);
        assertArrayEquals(new String[] {"cat", "200", "大猫", "data of cat"}, top[1]);
        assertArrayEquals(new String[] {"ann", "100", "小安", "data of ann"}, top[2]);
        assertEquals("3", top[3][0]);

        // Repeated calls with the same arguments return successive rows, cat at 200 then bob at
        // 300, and then a row holding the count.
        assertArrayEquals(new String[] {"cat", "200", "大猫", "data of cat"}, GameTools.getNearByeTop(150, 0, true, 0));
        assertArrayEquals(new String[] {"bob", "300", "小波", "data of bob"}, GameTools.getNearByeTop(150, 0, true, 0));
        assertEquals("3", GameTools.getNearByeTop(150, 0, true, 0)[0]);

        // Searching by part of a nickname finds the two nicknames containing it, best score first,
        // then the count 2.
        String[][] users = GameTools.getUsers("cat", "pw", "小", true, 0);
        assertArrayEquals(new String[] {"bob", "300", "小波", "data of bob"}, users[0]);
        assertArrayEquals(new String[] {"ann", "100", "小安", "data of ann"}, users[1]);
        assertEquals("2", users[2][0]);
    }

    @Test
    public void serverNewsIsReadAndKept() throws Exception {
        server.publishActivity("春节活动", "登录送钻石", "spring.png", "2026-12-20");
        String[][] news = {{"春节活动", "登录送钻石", "spring.png", "2026-12-20"}};
        // Read twice, the list must stay the same, so a repeated read neither loses nor duplicates
        // entries.
        assertArrayEquals(news, GameTools.getActivity());
        assertArrayEquals(news, GameTools.getActivity());

        server.putImage("spring.png", Files.readAllBytes(Paths.get("src/main/assets/rew_sel.png")));
        // The image bytes come from the app's assets file, which is 100 pixels wide.
        assertEquals(100, GameTools.getBitMap("spring.png").getWidth());

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // getTime gives the server's date, a space and then the time.
        assertTrue(GameTools.getTime().startsWith(today + " "));
        GameTools.getAddress(server.url());
        // getAddress sets the static centerName from the server's answer.
        assertEquals("本机游戏服务器", GameTools.centerName);

        // With the server stopped, the image must still load, so GameTools keeps a copy after the
        // first download.
        server.stop();
        Bitmap cached = GameTools.getBitMap("spring.png");
        assertEquals(100, cached.getHeight());
    }

    @Test
    public void aRequestKeepsItsOwnAnswerWhileAnotherIsAsked() throws Exception {
        // Counted down once the slow server holds the first request, so the second starts only
        // while the first is waiting.
        final CountDownLatch asked = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            asked.countDown();
            try {
                // Holds the answer for 1.5 seconds so the second request overlaps it.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("slow".getBytes());
            exchange.close();
        });
        slow.start();
        try {
            FutureTask<String> first = new FutureTask<String>(
                    () -> GameTools.httpClientConn("http://127.0.0.1:" + slow.getAddress().getPort() + "/"));
            new Thread(first).start();
            asked.await();
            // regist must get its own OK and the first request its own slow, proving concurrent
            // calls don't swap responses.
            assertEquals(GameTools.OK, GameTools.regist("second", "pw"));
            assertEquals("slow", first.get());
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void anOnlineRewardIsGivenOncePerDayCount() {
        GameTools.regist("daily", "pw");
        assertEquals(GameTools.OK, GameTools.getReward("daily", "pw", 3));
        // The same count twice is refused as already received, while a different count succeeds.
        assertEquals(GameTools.BUF_ST_HAVERECEIVED, GameTools.getReward("daily", "pw", 3));
        assertEquals(GameTools.OK, GameTools.getReward("daily", "pw", 4));
    }
}
