/*
 * Checks the carrier billing in FeeInterface against the three carrier SDK classes. The SIM's
 * subscriber id, set on Robolectric's TelephonyManager shadow before the game starts, picks the
 * carrier. With it come the charge codes, the DXSMS answer, the SDK that takes a payment, and how
 * exit and music behave. Each SDK's paid flag is static, so unpaid() clears all three after every
 * test.
 */
package zj.sdk.charge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.unicom.dcLoader.Utils;
import com.velsavio.angerofstick2.AngerOfStick2Activity;
import com.velsavio.angerofstick2.AppTestCase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class FeeInterfaceTest extends AppTestCase {

    @After
    public void unpaid() {
        GameInterface.setPaid(false);
        EgamePay.setPaid(false);
        Utils.setPaid(false);
    }

    private static AngerOfStick2Activity startWithSim(String imsi) {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Set before startGame so that the new game sees this SIM.
        shadowOf(phone).setSubscriberId(imsi);
        return startGame();
    }

    @Test
    public void theSimChoosesTheCarrierAndItsChargePoints() {
        // With no subscriber id the table holds both the YD_ and the MM_ codes under prefixed
        // keys, and nothing under the bare item name.
        AngerOfStick2Activity game = startWithSim(null);
        assertEquals("YD001", FeeInterface.chargeTable.get("YD_COIN_PACK_1").getCode());
        assertEquals("MM001", FeeInterface.chargeTable.get("MM_COIN_PACK_1").getCode());
        assertNull(FeeInterface.chargeTable.get("COIN_PACK_1"));
        assertTrue(FeeInterface.allowYD(game) && FeeInterface.isJDFee(game));

        // Each row is a subscriber id, the expected DXSMS answer, and the expected charge code for
        // COIN_PACK_1.
        String[][] sims = {{"460031234567890", "1", "DX001"}, {"460011234567890", "2", "LT001"}};
        for (String[] sim : sims) {
            game = startWithSim(sim[0]);
            request(game, "DXSMS", 0);
            assertEquals(answer(Integer.parseInt(sim[1]), "DXSMS"), lastCall());
            assertEquals(sim[2], FeeInterface.getChargeInfo("COIN_PACK_1", -1).getCode());
            // The tip for NEW_PACK is the same for both SIMs.
            assertEquals("新手礼包&道具，资费6元", FeeInterface.getChargeInfo("NEW_PACK", -1).getTfeeTip());
            assertFalse(FeeInterface.allowYD(game) || FeeInterface.isJDFee(game));
        }
    }

    /**
     * The first request answers 0 because the SDK's flag starts unpaid; after pay flips that flag,
     * the same request answers 1.
     */
    private static void buy(String imsi, Runnable pay) {
        AngerOfStick2Activity game = startWithSim(imsi);
        request(game, "COIN_PACK_2", 0);
        assertEquals(answer(0, "COIN_PACK_2"), lastCall());
        pay.run();
        request(game, "COIN_PACK_2", 0);
        assertEquals(answer(1, "COIN_PACK_2"), lastCall());
    }

    @Test
    public void eachCarrierAnswersUnpaidUnlessPaid() {
        // No subscriber id pays through GameInterface, the first row's id through EgamePay and the
        // second row's through Utils.
        buy(null, () -> GameInterface.setPaid(true));
        buy("460031234567890", () -> EgamePay.setPaid(true));
        buy("460011234567890", () -> Utils.setPaid(true));
    }

    @Test
    public void onlyOnePaymentIsPendingAtATime() {
        startGame();
        // Only the return value of sendSMS matters here, so the callbacks do nothing.
        BillingCallback ignored = new BillingCallback() {
            public void onBillingFail(String consumeCode, int errorcode, String error_message) {
            }

            public void onBillingSuccess(String consumeCode) {
            }

            public void onUserOperCancel(String consumeCode) {
            }
        };
        assertTrue(FeeInterface.sendSMS("COIN_PACK_1", ignored));
        // Refused while COIN_PACK_1 still waits for its answer; idle() lets the posted answer run
        // and frees the slot, so the retry is accepted.
        assertFalse(FeeInterface.sendSMS("COIN_PACK_2", ignored));
        idle();
        assertTrue(FeeInterface.sendSMS("COIN_PACK_2", ignored));
        idle();
    }

    @Test
    public void exitAndMusicGoThroughChinaMobileOnly() {
        AngerOfStick2Activity game = startWithSim(null);
        FeeInterface.saveMusic(true);
        assertTrue(game.getSharedPreferences("zjch_music", 0).getBoolean("music", false));
        // The pair is the saved setting followed by GameInterface's own setting.
        assertArrayEquals(new boolean[] {true, GameInterface.isMusicEnabled()}, FeeInterface.isMusicEnabled());
        FeeInterface.exitGame(game);
        // Cancel keeps the process alive; confirming below kills it, which ShadowProcess records.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        FeeInterface.exitGame(game);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Forgets the earlier kill, so the check below can only pass from the second exit.
        ShadowProcess.clearKilledProcesses();
        game = startWithSim("460031234567890");
        assertArrayEquals(new boolean[] {false, false}, FeeInterface.isMusicEnabled());
        // With this SIM exitGame asks nothing and kills the process at once.
        FeeInterface.exitGame(game);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
