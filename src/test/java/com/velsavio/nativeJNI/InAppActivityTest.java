/*
 * Checks the purchase paths of the game activity against the MarketBillingService and CocoJNI
 * classes: the GetJar dialog, the up-sell hooks, unpaid and paid store purchases, and what a
 * second startGame still knows. Whether the store pays is a static flag, so unpaid() clears it
 * after every test and no payment leaks into the next. After each call whose answer is queued,
 * flush lets that answer run before lastCall() or engine() is read.
 */
package com.velsavio.nativeJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.velsavio.angerofstick2.AngerOfStick2Activity;
import com.velsavio.angerofstick2.AppTestCase;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class InAppActivityTest extends AppTestCase {

    @After
    public void unpaid() {
        MarketBillingService.setPaid(false);
    }

    @Test
    public void getJarGoldRemovesTheAdsForGood() throws Exception {
        AngerOfStick2Activity game = startGame();
        game.getJarResponce(1);
        flush(game);
        assertEquals("GetJar", shadowOf(dialog()).getTitle().toString());
        game.dismissGetJarDialog();
        assertFalse(dialog().isShowing());
        assertEquals("MsetInAppResponce(1, 0, 0, null)", lastCall());
        assertEquals(1, game.getAdsDisabled());

        // The ads stay off across a restart: the second start reads the state back and both ad
        // kinds are off.
        cocojava again = startGame();
        assertEquals(1, again.getAdsDisabled());
        assertFalse(again.mUSE_ADS || again.mUSE_ADS_INTERSTITIAL_FULLSCREEN);
    }

    @Test
    public void upSellHooksReachTheEngine() throws Exception {
        cocojava game = startGame();
        game.showUpSellDialogInternal();
        game.callRemoveAds();
        game.showVelsavioViewInternal();
        flush(game);
        // Three hooks give only two engine calls, so at its starting mLastBigAdType
        // showVelsavioViewInternal reaches the engine not at all; with 1, as below, it does.
        assertEquals(Arrays.asList("MshowUpSellScreen()", "McallUpSellInApp()"), engine());
        game.mLastBigAdType = 1;
        game.showVelsavioViewInternal();
        flush(game);
        assertEquals("MshowUpSellScreen()", lastCall());
    }

    @Test
    public void anUnpaidStorePurchaseAnswersCanceled() throws Exception {
        AngerOfStick2Activity game = startGame();
        cocojava.callInAppPurchaseManaged("sword", 3, 4);
        flush(game);
        // An unpaid purchase answers -1 and passes the callback arguments 3 and 4 and the item
        // back unchanged.
        assertEquals("MsetInAppResponce(-1, 3, 4, sword)", lastCall());
        assertEquals(0, game.isPurchaseReallyOwned("sword"));
    }

    @Test
    public void aPaidStorePurchaseIsOwnedAndRemovesTheAds() throws Exception {
        AngerOfStick2Activity game = startGame();
        request(game, "COIN_PACK_1", 0);
        MarketBillingService.setPaid(true);
        // With paid set, getJarResponce(0) completes the COIN_PACK_1 purchase the request above
        // asked for.
        game.getJarResponce(0);
        flush(game);
        assertEquals(answer(1, "COIN_PACK_1"), lastCall());
        for (String counts : new String[] {"INAPP_PURCHASED", "INAPP_PURCHASED_HISTORY"}) {
            assertEquals(1, game.getSharedPreferences(counts, Context.MODE_PRIVATE).getInt("COIN_PACK_1", 0));
        }
        assertEquals(Arrays.asList("COIN_PACK_1"), Arrays.asList(game.getOwnedItems()));
        assertEquals(1, game.isPurchaseReallyOwned("COIN_PACK_1"));
        assertEquals(1, game.getAdsDisabled());

        MarketBillingService.setPaid(false);
        // Buying an owned item again answers 1 even with the store unpaid, and the item is counted
        // in INAPP_PURCHASED_OWNED.
        cocojava.callInAppPurchaseManaged("COIN_PACK_1", 5, 6);
        flush(game);
        assertEquals("MsetInAppResponce(1, 5, 6, COIN_PACK_1)", lastCall());
        assertEquals(1, game.getSharedPreferences("INAPP_PURCHASED_OWNED", Context.MODE_PRIVATE)
                .getInt("COIN_PACK_1", 0));
    }

    @Test
    public void ownedItemsAreLoadedWhenTheGameStartsAgain() throws Exception {
        AngerOfStick2Activity game = startGame();
        MarketBillingService.setPaid(true);
        cocojava.callInAppPurchaseManaged("sword", 3, 4);
        flush(game);

        AngerOfStick2Activity again = startGame();
        // Owned items arrive some time after the start, so this polls up to 100 times, 20 ms apart
        // (about two seconds), before the final check.
        for (int i = 0; i < 100 && again.isPurchaseReallyOwned("sword") == 0; i++) {
            Thread.sleep(20);
            flush(again);
        }
        assertEquals(1, again.isPurchaseReallyOwned("sword"));
    }
}
