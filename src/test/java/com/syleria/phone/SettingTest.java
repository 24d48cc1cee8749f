/*
 * Drives the settings page against a local HTTP server that each test starts on its own temporary
 * folder. The tests cover the cache size display and clearing, the guide, more, home and back
 * buttons, the update check when a newer version exists, when none does and when the server is
 * gone, and the APK download service's progress, failure report and stored file. Network work runs
 * off the main thread, so the tests wait with waitFor or settle. These idle the main looper until
 * a dialog, a toast or a handler message appears. The server field is shared with the @After hook,
 * which stops any server a failed assertion left running.
 */
package com.syleria.phone;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;

import com.sun.net.httpserver.HttpServer;
import com.syleria.phone.core.App;
import com.syleria.phone.storage.StorageFactory;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.SettingActivity;
import com.syleria.phone.utility.ApkDownloadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.text;
import static com.syleria.phone.TestSupport.toast;
import static com.syleria.phone.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Each test gets a fresh directory to serve as the server's file root, and the directory is
     * deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Tests that stop the server themselves set this to null so stopServer skips it.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the server at once and frees port 80 for the next test's server.
            server.stop(0);
        }
    }

    private static SettingActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, next()).setup().get();
    }

    /** Presses update and waits for the check's answer to show as a box or a toast. */
    private static void checkUpdate(SettingActivity page) throws Exception {
        // The latest dialog and the toast count are taken before the tap, so the wait can detect
        // either kind of answer.
        final Dialog before = ShadowDialog.getLatestDialog();
        final int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.update).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A reference comparison notices a new dialog even when an older one was already
                // shown.
                return ShadowDialog.getLatestDialog() != before || ShadowToast.shownToastCount() != toasts;
            }
        });
    }

    @Test
    public void cacheGuideMoreBackAndHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3000 bytes are written into .caches on external storage, and the page is expected to
        // report and clear them.
        File cache = StorageFactory.create(app, StorageFactory.EXTERNAL).getFile(".caches");
        cache.mkdirs();
        Files.write(new File(cache, "video.mp4").toPath(), new byte[3000]);

        SettingActivity page = open();
        // Formatter builds the expected text for the current locale, so the test does not
        // hard-code units.
        assertEquals(Formatter.formatFileSize(app, 3000), text(page, R.id.cache_size));
        page.findViewById(R.id.cache).performClick();
        assertEquals("清除成功", toast());
        assertEquals(Formatter.formatFileSize(app, 0), text(page, R.id.cache_size));
        // Clearing removes the file but keeps the folder, so list() returns an empty array rather
        // than null.
        assertEquals(0, cache.list().length);

        page.findViewById(R.id.guide).performClick();
        Intent guide = next();
        assertEquals("help/help1.html", guide.getStringExtra("WebActivity.EXTRA_PATH"));
        assertTrue(guide.getStringExtra("WebActivity.EXTRA_TITLE").endsWith("APP使用说明"));
        page.findViewById(R.id.more).performClick();
        assertEquals("http://www.carbrand.example/vehicles/model", next().getStringExtra("WebActivity.EXTRA_URL"));
        page.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void newerVersionIsOfferedAndOpensItsDownload() throws Exception {
        // The download below is expected to be named with 2.0.1; compare("2.0.2", "2.0.1") checks
        // 2=2, then 0=0, then 2>1, returns 1, and the server answers status "1" with the download
        // URL.
        server = AppServer.start("2.0.2", folder.getRoot());
        SettingActivity page = open();
        checkUpdate(page);
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("更新提示", text(box, R.id.title));
        assertEquals("发现新版本 2.0.2", text(box, R.id.text));
        // button1 closes the box and starts no activity.
        box.findViewById(R.id.button1).performClick();
        assertFalse(box.isShowing());
        assertNull(next());

        // A second check opens a new dialog, and its button2 opens the URL from the server's
        // answer in a web page.
        checkUpdate(page);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals("http://updates.example/app_v2.0.2.apk", next().getStringExtra("WebActivity.EXTRA_URL"));
    }

    @Test
    public void upToDateShowsTheMessageAndNoServerBreaksNothing() throws Exception {
        // compare("2.0.1", "2.0.1") returns 0, so the answer is status "0" and its message appears
        // as a toast.
        server = AppServer.start("2.0.1", folder.getRoot());
        SettingActivity page = open();
        checkUpdate(page);
        assertEquals("已是最新版本", toast());
        server.stop(0);
        server = null;

        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.update).performClick();
        // With the server down, neither a dialog nor a toast signals the end, so settle sleeps
        // once and idles. The test then checks that no new dialog appeared and the page is still
        // open.
        TestSupport.settle();
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());
    }

    /** Starts the APK download as a caller would, runs the service and waits for the condition. */
    private static void downloadApk(Callable<Boolean> condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's startService only records the intent; the next line takes it and builds
        // the service, so onStartCommand receives the same extra.
        app.startService(new Intent(app, ApkDownloadService.class)
                .putExtra("ApkDownloadService.SERVICE_EXTRA_DOWNLOAD_URL", "http://updates.example/app_v2.0.2.apk"));
        Robolectric.buildService(ApkDownloadService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        waitFor(condition);
    }

    @Test
    public void apkDownloadServiceStoresTheFileWholeOrReportsTheFailure() throws Exception {
        // The last byte is set to 9 so that a file cut short fails the byte comparison at the end.
        byte[] apk = new byte[200 * 1024];
        apk[apk.length - 1] = 9;
        Files.write(new File(folder.getRoot(), "app_v2.0.2.apk").toPath(), apk);
        server = AppServer.start("2.0.2", folder.getRoot());
        final List<Integer> progress = new ArrayList<Integer>();
        final List<Integer> failures = new ArrayList<Integer>();
        // The handler records the progress values of what=2 messages and each what=3 message as a
        // failure; returning false lets the message go on to the handler's own handleMessage.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 2) {
                    progress.add(msg.getData().getInt("NotifyBundle_DownloadFinished_PROGRESS"));
                } else if (msg.what == 3) {
                    failures.add(msg.what);
                }
                return false;
            }
        });
        // Unregistering in finally means a failed wait leaves no handler behind for later tests.
        App.register("test", handler);
        try {
            downloadApk(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return progress.contains(100);
                }
            });

            // with the server gone the failure is reported and the progress stops
            server.stop(0);
            server = null;
            downloadApk(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !failures.isEmpty();
                }
            });
            progress.clear();
            // After the progress list is cleared, the clock moves on 3 s; no progress message may
            // arrive once the failure was reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(progress.isEmpty());
        } finally {
            App.unregister("test", handler);
        }
        // Only one file may be left: the failed second download must not add another. The name is
        // expected to end in _v2.0.1.apk even though the URL names 2.0.2.
        File[] files = StorageFactory.create(null, StorageFactory.EXTERNAL).getFile("ar_videos").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_v2.0.1.apk"));
        // The stored file must match the served bytes exactly, including the final 9.
        assertArrayEquals(apk, Files.readAllBytes(files[0].toPath()));
    }
}
