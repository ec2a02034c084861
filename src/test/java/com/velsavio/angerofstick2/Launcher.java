/*
 * Prints what one run of the game produces for a list of requests: each title is sent in turn and
 * any screen it opens is reported with showInfoState. Pending work is then flushed, and the last
 * dialog, the latest toast and every call the engine received are printed.
 */
package com.velsavio.angerofstick2;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric beside the game-server stand-in and passes each request title
 * of the system property "titles" (comma-separated) to callGetJar, as the engine would. Not a
 * test: surefire runs it only when named,
 * mvn -q test -Dtest=Launcher -Dtitles=DXSMS,EXCHANGE_CHECK
 */
public class Launcher extends AppTestCase {

    @Test
    public void start() throws Exception {
        AngerOfStick2Activity game = startGame();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
                + game.getClass().getSimpleName() + " (resumed); game server at " + server.url());
        // With no property the default "" splits into one empty title, and ",," leaves empty ones;
        // isEmpty skips both, so an empty list gives only the start-up report.
        for (String title : System.getProperty("titles", "").split(",")) {
            if (!title.isEmpty()) {
                System.out.println("engine asks: " + title);
                request(game, title, 0);
                if (openedScreen(game) != null) {
                    System.out.println("  screen opened: MyActActivity, mode " + AngerOfStick2Activity.showInfoState);
                }
            }
        }
        flush(game);
        AlertDialog dialog = dialog();
        if (dialog != null) {
            System.out.println("dialog shown: " + title(dialog));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
        }
        for (String call : engine()) {
            System.out.println("engine received: " + call);
        }
    }
}
