/*
 * Robolectric tests for the start-up screen, which signs in against HostConfig's domains and then
 * its backup addresses before opening the home screen and finishing. Tests steer the outcome by
 * replacing HostConfig.domains and backupIps with addresses where nothing listens. They then poll
 * for the next started activity or a message, because sign-in completes off the main thread. The
 * remaining cases cover a device with no network and the exit dialog reached with back.
 */
package com.lanvelor.activity;

import static com.lanvelor.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lanvelor.R;
import com.lanvelor.TestSupport;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.jni.HostConfig;
import com.zalmemex.engine.TVService;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private String host;

    @Before
    public void setUp() throws Exception {
        host = TestSupport.pointAtServer();
        // Both permissions are granted before any screen is built, so start-up runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    /**
     * Binds a free port and closes the socket on return, giving a localhost address where nothing
     * listens.
     */
    private static String deadHost() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "localhost:" + socket.getLocalPort();
        }
    }

    private static Intent waitForNextActivity(MainActivity activity) throws Exception {
        // peek leaves the Intent in place for the polling check; get then removes and returns it.
        waitUntil("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startUpSignsInAndOpensHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = waitForNextActivity(activity);
        assertEquals(NewVodHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Signing in leaves the answering host, here the test server, in HostConfig.currentHost.
        assertEquals(host, HostConfig.currentHost);
    }

    @Test
    public void deadHostIsLeftForTheNextStage() throws Exception {
        // Only the domain list is replaced; backupIps keeps its values, so its first entry is
        // expected to sign in.
        HostConfig.domains = new String[]{deadHost()};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = waitForNextActivity(activity);
        assertEquals(NewVodHomeActivity.class.getName(), next.getComponent().getClassName());
        // the domain and its DNS answer failed, so the backup address signed in
        assertEquals(HostConfig.backupIps[0], HostConfig.currentHost);
    }

    @Test
    public void noHostAnsweringShowsTheNoHostMessage() throws Exception {
        String dead = deadHost();
        HostConfig.domains = new String[]{dead};
        HostConfig.backupIps = new String[]{dead.replace("localhost", "127.0.0.1")};
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String noHost = HostConfig.getErrorMessage(activity, 101);

        waitUntil("the no-host message",
                () -> TestSupport.visibleTexts(activity.findViewById(R.id.initAppLoadView)).contains(noHost));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsTheErrorViewAfterFiveSeconds() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        long start = SystemClock.uptimeMillis();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View errorView = activity.findViewById(R.id.textViewNetErrorMsg);

        // Idles up to 4900 ms after the start time taken before setup; if setup took 30 ms this
        // idles 4870 ms. The view must still be hidden there and visible 200 ms later, past the
        // 5000 ms mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 4900 - SystemClock.uptimeMillis()));
        assertEquals(View.INVISIBLE, errorView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.initAppLoadView).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmingTheExitDialogStopsTheEngineAndFinishes() throws Exception {
        // A dead domain with no backups keeps sign-in from reaching the home screen while back is
        // pressed.
        HostConfig.domains = new String[]{deadHost()};
        HostConfig.backupIps = new String[0];
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        activity.onBackPressed();
        ExitDialog dialog = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Confirming must stop TVService; getNextStoppedService returns the stop request the
        // activity made.
        assertEquals(TVService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // FinishEvent reached the activity through EventBus
        assertTrue(activity.isFinishing());
    }
}
