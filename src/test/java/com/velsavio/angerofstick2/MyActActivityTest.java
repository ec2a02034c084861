/*
 * Plays the screens the engine opens through MyActActivity (daily reward, achievements and email
 * sign-up) by tapping screen coordinates and pressing dialog buttons, then checks the dialog
 * titles and the answer the engine received. Each test starts a fresh game with startGame and asks
 * by request title, as the engine would; openedScreen hands back the screen a request started. The
 * sign-up tests reach the game server through the system property active_stick.url.
 */
package com.velsavio.angerofstick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.velsavio.server.GameServer;

import org.junit.Test;

public class MyActActivityTest extends AppTestCase {

    @Test
    public void dailyRewardIsClaimedOnceADay() {
        AngerOfStick2Activity game = startGame();
        request(game, "GETREWARD", 0);
        MyActActivity screen = openedScreen(game);
        tap(screen, 400, 440);
        assertTrue(screen.isFinishing());
        AlertDialog dialog = dialog();
        assertEquals("恭喜获得：200金币", title(dialog));
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(answer(0, "GETREWARD"), lastCall());

        // Asked again the same day, the reward screen must not start at all.
        request(game, "GETREWARD", 0);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aCompletedAchievementIsClaimedAndHandedToTheEngine() {
        AngerOfStick2Activity game = startGame();
        request(game, "COMACH", 3);
        int result;
        do {
            request(game, "GETACHRES", 0);
            // For "MsetInAppResponce(3, 7, 9, NEEDGETTEDACH)" the split on "(" and "," puts the
            // first argument "3" at index 1, with no leading space.
            result = Integer.parseInt(lastCall().split("[(,]")[1]);
        } while (result / 100 != 3);
        assertEquals(3 * 100 + SInterface.ACH_ST_NG, result);

        request(game, "SHOWACH", 0);
        MyActActivity screen = openedScreen(game);
        tap(screen, 500, 250);
        assertEquals("恭喜获得：金币：2000", title(dialog()));
        tap(screen, 750, 50);
        assertTrue(screen.isFinishing());
        assertEquals("MsetInAppResponce(3, 7, 9, NEEDGETTEDACH)", lastCall());
        request(game, "GETTEDACH", 0);
        assertEquals(answer(4, "GETTEDACH"), lastCall());
        // A claim is handed to the engine only once: asking again answers 0.
        request(game, "GETTEDACH", 0);
        assertEquals(answer(0, "GETTEDACH"), lastCall());
    }

    @Test
    public void claimAllSumsTheRewardsOfEveryClaimableAchievement() {
        AngerOfStick2Activity game = startGame();
        for (int achievement : new int[] {0, 3, 5}) {
            request(game, "COMACH", achievement);
        }
        request(game, "SHOWACH", 0);
        MyActActivity screen = openedScreen(game);
        tap(screen, 100, 450);
        // Achievement 3 alone gives 2000 coins, so 0 and 5 together add 300 coins and one 鸡腿.
        assertEquals("恭喜获得：金币：2300\r\n鸡腿：1", title(dialog()));
        assertEquals(SInterface.ACH_ST_AC, SInterface.achState[5]);
    }

    private static void enterEmail(String address) {
        AlertDialog dialog = dialog();
        assertEquals("请输入您的邮箱地址", title(dialog));
        type(dialog, address);
    }

    @Test
    public void emailSignUpJoinsOnce() {
        AngerOfStick2Activity game = startGame();
        request(game, "SETPHONE", 0);
        tap(openedScreen(game), 660, 40);
        assertEquals(answer(1, "SETPHONE"), lastCall());

        // Registers this address ahead of the sign-up, so entering it below meets the
        // already-exists answer.
        GameTools.setPhoneNum("taken@mail.example");
        request(game, "SETPHONE", 0);
        tap(openedScreen(game), 500, 440);
        // An address like "player" is refused with the invalid-address dialog.
        enterEmail("player");
        assertEquals("输入的邮箱地址不合法", title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        enterEmail("taken@mail.example");
        assertEquals("此号码已经存在。请重新输入", title(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        enterEmail("player@mail.example");
        assertTrue(title(dialog()).startsWith("谢谢参与"));

        // Once the player has joined, the screen opens straight to the already-joined dialog.
        request(game, "SETPHONE", 0);
        MyActActivity joined = openedScreen(game);
        assertTrue(title(dialog()).startsWith("您已经参与"));
        tap(joined, 400, 240);
    }

    @Test
    public void emailSignUpReportsAServerFailure() throws Exception {
        AngerOfStick2Activity game = startGame();
        // A server that is started and then stopped leaves an address where nothing answers, so
        // the sign-up fails.
        GameServer stopped = GameServer.start();
        stopped.stop();
        System.setProperty("active_stick.url", stopped.url());
        try {
            request(game, "SETPHONE", 0);
            tap(openedScreen(game), 500, 440);
            enterEmail("player@mail.example");
            assertEquals("参与失败，请稍后再尝试", title(dialog()));
        } finally {
            System.setProperty("active_stick.url", server.url());
        }
    }
}
