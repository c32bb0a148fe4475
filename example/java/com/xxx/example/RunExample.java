/*
 * Runs GameActivity's whole flow inside one Robolectric test, with StubServer answering the SDK's
 * network calls. Permission results are handed in by hand, and each asynchronous step is awaited
 * through waitUntil, which polls a condition while advancing the main looper. StubServer is
 * stopped in the finally block whether the run succeeds or a wait times out.
 */
package com.xxx.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.xxx.sdk.activities.LoginActivity;
import com.xxx.sdk.core.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StubServer;

/**
 * Starts GameActivity under Robolectric with the server stand-in, answers the permission prompts
 * as the phone would, taps one-key register on the SDK's login screen as a player would, then
 * presses back and confirms the exit. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.startFromParams("src/main/res/raw/x_params.properties");
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Robolectric shows no permission dialog, so the granted result is delivered straight
            // to the activity.
            game.onRequestPermissionsResult(100002, new String[]{"android.permission.READ_PHONE_STATE"},
                    new int[]{PackageManager.PERMISSION_GRANTED});

            Intent[] started = new Intent[1];
            // The one-element array lets the lambda keep the intent it polled; each
            // getNextStartedActivity call consumes one started intent, so polling goes on past any
            // that are not LoginActivity.
            waitUntil(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null
                    && started[0].getComponent() != null
                    && started[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
            login.onRequestPermissionsResult(10001, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // Runs any main-thread tasks already queued before the button is clicked.
            shadowOf(Looper.getMainLooper()).idle();
            GameActivity.say("player taps one-key register");
            ResourceUtils.getView(login, "R.id.x_login_faststart").performClick();
            // The flow counts as done once LoginActivity is finishing; the latest toast is then
            // read for the printout, with line breaks flattened to spaces.
            waitUntil(login::isFinishing);
            GameActivity.say("SDK shows: " + ShadowToast.getTextOfLatestToast().replace('\n', ' '));
            // Waits until StubServer has recorded role data, which GameActivity submits after
            // login.
            waitUntil(() -> !server.roles().isEmpty());

            GameActivity.say("player presses back");
            game.onBackPressed();
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            // The button id is resolved by name through the game's resources and looked up in the
            // dialog's window.
            exit.getWindow().findViewById(ResourceUtils.getResourceID(game, "R.id.x_exit_ok")).performClick();
        } finally {
            server.stop();
        }
    }

    /**
     * Polls condition against a 10-second real-time deadline; each miss advances the main looper's
     * clock by 100 ms and sleeps 20 ms so background threads can progress. A timeout throws
     * AssertionError, and exceptions from the condition propagate.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the SDK did not answer in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
