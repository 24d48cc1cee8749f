package com.syleria.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the page started last, taps on list rows, and waiting for the app's work
 * on other threads.
 */
public class TestSupport {

    /**
     * Takes the next activity start Robolectric recorded, or null when there is none. Each call
     * uses up one start, so calls follow the starts in order.
     */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    public static String text(Dialog box, int id) {
        return text(box.getWindow().getDecorView(), id);
    }

    /** Makes the active network Wi-Fi (Robolectric's default is mobile data). */
    public static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps row `position` of a list as a user would. */
    public static void tapRow(AdapterView<?> list, int position) {
        // A fresh row view is passed as the clicked view, and its position doubles as its id.
        // idle() runs what the click posted.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a short task on another thread finish and runs what it queued on the main thread. */
    public static void settle() throws InterruptedException {
        // The 300 ms wait is fixed; a task that takes longer is still unfinished when the main
        // looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, its clock moving on, until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is on the wall clock, while idleFor moves the looper's own clock 200 ms a
        // round so delayed posts come due. The sleep gives the other threads time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
