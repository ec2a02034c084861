package com.velsavio.angerofstick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zj.sdk.ZJSDK;
import zj.sdk.charge.FeeInterface;

public class AngerOfStick2ActivityTest extends AppTestCase {

    @Test
    public void startsTheGameThroughItsApplication() {
        AngerOfStick2Activity game = startGame();
        assertTrue(RuntimeEnvironment.getApplication() instanceof CmgameApplication);
        assertTrue(ZJSDK.useJD);
        // The same charge key gives a different code for each SMS type index, here 1 versus 0.
        assertEquals("YD001", FeeInterface.getChargeInfo("COIN_PACK_1", 1).getCode());
        assertEquals("MM001", FeeInterface.getChargeInfo("COIN_PACK_1", 0).getCode());
        assertEquals("1.0", game.SharedPreferences_getString("APP_VERSION_NUMBER"));
        assertEquals(0, game.getAdsDisabled());
    }

    @Test
    public void dxsmsAnswersTheCarrierOfTheSim() {
        AngerOfStick2Activity game = startGame();
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a subscriber id and the answer value the DXSMS request must return for it.
        String[][] sims = {{"460011234567890", "2"}, {"460031234567890", "1"}, {"460021234567890", "0"}};
        for (String[] sim : sims) {
            shadowOf(phone).setSubscriberId(sim[0]);
            request(game, "DXSMS", 0);
            assertEquals(answer(Integer.parseInt(sim[1]), "DXSMS"), lastCall());
        }
    }

    private static void exchange(AngerOfStick2Activity game, String code) {
        // Reset so the assertion after each exchange sees only that exchange's toast.
        ShadowToast.reset();
        request(game, "EXCHANGE", 0);
        type(dialog(), code);
    }

    @Test
    public void exchangeCodesGiveEachTierOnce() {
        AngerOfStick2Activity game = startGame();
        request(game, "EXCHANGE_CHECK", 0);
        assertEquals(answer(1, "EXCHANGE_CHECK"), lastCall());
        // Each code earns the answer value equal to its index, 0 to 2, and a second use of the
        // same code must be refused with the error toast.
        String[] tiers = {"358dW0", "353000", "356000"};
        for (int tier = 0; tier < tiers.length; tier++) {
            exchange(game, tiers[tier]);
            assertEquals(answer(tier, "EXCHANGE"), lastCall());
            exchange(game, tiers[tier]);
            assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        }
        // Counted before the invalid codes so the test can prove they send nothing to the engine.
        int answers = engine().size();
        exchange(game, "358dW1");
        assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        exchange(game, "");
        assertEquals("兑换码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(answers, engine().size());

        // Once every tier is used, the check answers 0 instead of 1, and a new exchange request
        // only toasts that it was already redeemed.
        request(game, "EXCHANGE_CHECK", 0);
        assertEquals(answer(0, "EXCHANGE_CHECK"), lastCall());
        ShadowToast.reset();
        request(game, "EXCHANGE", 0);
        assertEquals("您已经兑换过了，谢谢参与", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInYearAnswersTheServerDateOncePerMinute() {
        AngerOfStick2Activity game = startGame();
        request(game, "signInyear", 0);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The answer is today's yyyyMMdd digits read as an int.
        assertEquals(answer(Integer.parseInt(today), "signInyear"), lastCall());
        // A second request within the minute is answered -1 with a toast.
        request(game, "signInyear", 0);
        assertEquals(answer(-1, "signInyear"), lastCall());
        assertEquals("请不要频繁操作", ShadowToast.getTextOfLatestToast());

        ConnectivityManager net = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly started game answers -3 and shows the network toast.
        shadowOf(net).setActiveNetworkInfo(null);
        request(startGame(), "signInyear", 0);
        assertEquals(answer(-3, "signInyear"), lastCall());
        assertEquals("网络异常或则不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewVersionClearsTheCachedDataFilesOnly() throws Exception {
        // Files placed in the game's data directory before the first start; the four data files
        // must be deleted and save.txt kept.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Contents/Resources");
        String[] cached = {"imgdata1.txt", "imgdata2.txt", "objdata1.txt", "objdata2.txt"};
        dir.mkdirs();
        for (String name : cached) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "save.txt").createNewFile();
        startGame();
        for (String name : cached) {
            assertFalse(new File(dir, name).exists());
        }
        assertTrue(new File(dir, "save.txt").exists());

        // A second start leaves a recreated data file in place, so the clearing happens only once
        // for a version.
        new File(dir, cached[0]).createNewFile();
        startGame();
        assertTrue(new File(dir, cached[0]).exists());
    }
}
