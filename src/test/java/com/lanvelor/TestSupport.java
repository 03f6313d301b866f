/*
 * Shared fixtures for the Robolectric tests: one server per JVM, static app settings rewired to
 * it, and helpers that pump the main looper, send keys the way a window does and read the texts on
 * screen. pointAtServer rewrites static fields, so it has to run in each test's setup before the
 * app makes requests.
 */
package com.lanvelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanvelor.jni.HostConfig;
import com.lanvelor.standin.StandInServer;
import com.lanvelor.util.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in server once on a free loopback port and points the app's settings at it.
 */
public final class TestSupport {
    /**
     * Created lazily and never stopped, so all tests in the JVM share one instance and its data
     * directory.
     */
    private static StandInServer server;

    private TestSupport() {}

    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, which port() reports afterwards.
            server = StandInServer.start(0, new File("stubs/server/data"));
        }
        return server;
    }

    /**
     * Points the host list, the DNS and report URLs and the current host at the server, and leaves
     * touch mode as a TV remote does, so that D-pad focus requests land.
     */
    public static String pointAtServer() throws IOException {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        String host = "localhost:" + server().port();
        HostConfig.domains = new String[]{host};
        HostConfig.backupIps = new String[]{"127.0.0.1:" + server().port()};
        HostConfig.currentHost = host;
        AppConfig.dnsQueryUrl = "http://" + host + "/dns?name=";
        AppConfig.reportUrl = "http://" + host + "/report";
        return host;
    }

    /** Runs the main looper until the condition holds; background threads run meanwhile. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock limit of 15 s, unlike AppStart's count of looper slices; the condition is
        // checked before each idle, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle runs the main-looper tasks that are due without moving its clock; the 10 ms
            // sleep gives background threads real time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A key as the window delivers it: an arrow that no view takes moves the focus. */
    public static void press(Window window, int code) {
        // Maps arrow codes to focus directions; any other key gives 0, so it never moves the
        // focus.
        int direction = code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT
                ? View.FOCUS_RIGHT : code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : 0;
        // Only an arrow whose ACTION_DOWN no view handled falls through to the focus search below.
        if (!window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0) {
            View focused = window.getDecorView().findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            // With nothing focused there is nothing to search from, so the window's default focus
            // is restored instead.
            if (focused == null) {
                window.getDecorView().restoreDefaultFocus();
            } else if (next != null) {
                next.requestFocus(direction);
            }
        }
        // The ACTION_UP is always sent, whether or not the down was handled.
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The texts of the TextViews that are shown under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false under any hidden ancestor, so a hidden subtree is skipped whole, and a
        // hidden root gives an empty list.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so the list holds only lines with something to read.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
