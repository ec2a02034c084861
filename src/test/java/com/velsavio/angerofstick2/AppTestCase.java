/*
 * Shared base for the Robolectric tests: one GameServer runs per test class and its URL reaches
 * the game through the active_stick.url system property. Tests start the activity, send it the
 * requests the engine would send, run the main looper with idle and read the engine's calls back
 * from the CocoJNI log tag. Further helpers drain the GL thread and drive started screens, touches
 * and alert dialogs.
 */
package com.velsavio.angerofstick2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velsavio.server.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import zj.sdk.ZJSDK;

/**
 * Runs the game under Robolectric beside the game-server stand-in, asks it what the engine asks,
 * and reads what the engine stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
        // Set before any game starts, so the game reads this server's address.
        System.setProperty("active_stick.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new process starts on China Mobile's path until a SIM says otherwise. */
    @Before
    public void newProcess() {
        // ZJSDK.SMS_Type is static and survives between tests in one JVM, so it is reset before
        // each test.
        ZJSDK.SMS_Type = 0;
    }

    protected static AngerOfStick2Activity startGame() {
        return Robolectric.buildActivity(AngerOfStick2Activity.class).setup().get();
    }

    protected static void request(AngerOfStick2Activity game, String title, int showDialog) {
        // The title doubles as the item id; 7 and 9 are the callback and self values that answer
        // expects back.
        game.callGetJar(title, false, 0, title, 7, 9, showDialog);
        idle();
    }

    /** The engine call that answers the request id with value. */
    protected static String answer(int value, String id) {
        // E.g. answer(1, "EXCHANGE_CHECK") gives MsetInAppResponce(1, 7, 9, EXCHANGE_CHECK).
        return "MsetInAppResponce(" + value + ", 7, 9, " + id + ")";
    }

    /** What the engine received, one call an entry. */
    protected static List<String> engine() {
        List<String> calls = new ArrayList<String>();
        // Only entries under the CocoJNI tag count as engine calls, kept in the order they were
        // logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CocoJNI")) {
            calls.add(item.msg);
        }
        return calls;
    }

    protected static String lastCall() {
        List<String> calls = engine();
        // null when the engine has received nothing yet.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the engine's GL thread run what they have queued. */
    protected static void flush(Activity game) throws InterruptedException {
        // Takes the GL view to be the first child of the activity's content frame.
        GLSurfaceView glView = (GLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Two rounds so work one side queues for the other is also run: the main looper is
        // drained, then a marker event on the GL thread proves its queue has run up to that point.
        for (int round = 0; round < 2; round++) {
            idle();
            final CountDownLatch done = new CountDownLatch(1);
            glView.queueEvent(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            // Fails the test if the GL thread doesn't reach the marker within 5 seconds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
        idle();
    }

    /** The screen the game opened last, started as Android would, or null. */
    protected static MyActActivity openedScreen(Activity game) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Builds the screen from the started intent so it runs its lifecycle as if the system had
        // launched it.
        return intent == null ? null : Robolectric.buildActivity(MyActActivity.class, intent).setup().get();
    }

    /** A tap at (x, y) of the 800x480 design space, pressed and released. */
    protected static void tap(MyActActivity screen, float x, float y) {
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(MyActActivity screen, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Scales design coordinates to the screen, x times width over S_WIDTH; e.g. with width
        // 1600 and S_WIDTH 800, x 100 lands at 200.
        screen.onTouchEvent(MotionEvent.obtain(now, now, action, x * MyActActivity.width / MyActActivity.S_WIDTH,
                y * MyActActivity.height / MyActActivity.S_HEIGHT, 0));
    }

    protected static AlertDialog dialog() {
        // Runs pending main-thread work first, so a dialog the game has just asked for exists.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Types text into the dialog's field and presses its OK. */
    protected static void type(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles after the click so work the button's handler posted also completes.
        idle();
    }
}
