/*
 * Robolectric tests of the AR flow: a pressed virtual button opening its menu list, the detail
 * page's intro, buttons and web page, the prompt before streaming off Wi-Fi, video download
 * through VideoDownloadServiceV2 against a local AppServer, search, and video playback. Detail
 * pages are built through detail(), which records their controllers so leavePages can pause each
 * one. noCachedVideo clears the download cache first, so button visibility starts from the
 * not-downloaded state. Download tests run the service by hand with runService and use waitFor to
 * poll until the progress box closes.
 */
package com.syleria.phone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.syleria.phone.ar.VirtualButtons;
import com.syleria.phone.core.App;
import com.syleria.phone.model.ArMenu;
import com.syleria.phone.ui.view.ArDetailActivity;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.SearchArActivity;
import com.syleria.phone.ui.view.VideoActivity;
import com.syleria.phone.utility.ArMenuManager;
import com.syleria.phone.utility.VideoDownloadServiceV2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import appserver.AppServer;
import arengine.ArEngine;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.settle;
import static com.syleria.phone.TestSupport.tapRow;
import static com.syleria.phone.TestSupport.text;
import static com.syleria.phone.TestSupport.toast;
import static com.syleria.phone.TestSupport.waitFor;
import static com.syleria.phone.TestSupport.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArTest {

    /**
     * Expected remote URL of the engine light's video, checked as the VideoActivity path extra.
     */
    private static final String VIDEO = "http://videos.example/ar/engine.mp4";

    /**
     * A fresh directory for each test; the download test writes the served video under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Controllers of every detail page built during a test, kept so leavePages can pause each one.
     */
    private final List<ActivityController<ArDetailActivity>> pages = new ArrayList<ActivityController<ArDetailActivity>>();

    @Before
    public void noCachedVideo() {
        // Runs before each test so a video cached by an earlier test does not make pages show
        // play_offline and delete.
        VideoDownloadServiceV2.clearCache();
    }

    /** Resumed pages stay registered for app messages: pause them, as leaving them would. */
    @After
    public void leavePages() {
        for (ActivityController<ArDetailActivity> page : pages) {
            page.pause();
        }
    }

    /**
     * Finds the menu by exact title among all menus, passes it as the serializable extra and
     * returns the set-up, resumed activity. An unknown title fails with that title as the message.
     */
    private ArDetailActivity detail(String title) {
        for (ArMenu menu : ArMenuManager.getInstance().getAllMenus()) {
            if (menu.getTitle().equals(title)) {
                Intent intent = new Intent().putExtra("ArDetailActivity.EXTRA_MENU", menu);
                pages.add(Robolectric.buildActivity(ArDetailActivity.class, intent).setup());
                return pages.get(pages.size() - 1).get();
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Lists the visible action buttons in fixed order, joined by single spaces, for example
     * "detail play download". names and buttons are parallel arrays and must keep the same length
     * and order.
     */
    private static String shown(ArDetailActivity page) {
        StringBuilder ids = new StringBuilder();
        String[] names = {"detail", "play", "download", "play_offline", "delete"};
        int[] buttons = {R.id.detail, R.id.play, R.id.download, R.id.play_offline, R.id.delete};
        for (int i = 0; i < buttons.length; i++) {
            if (page.findViewById(buttons[i]).getVisibility() == View.VISIBLE) {
                ids.append(names[i]).append(' ');
            }
        }
        return ids.toString().trim();
    }

    /**
     * Condition for waitFor, true once the dialog is no longer showing.
     */
    private static Callable<Boolean> closed(final Dialog dialog) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !dialog.isShowing();
            }
        };
    }

    /**
     * Robolectric records started services without running them. This takes the next recorded
     * intent, checks that it targets VideoDownloadServiceV2, and drives create and onStartCommand
     * (flags 0, start id 1) with it.
     */
    private static void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoDownloadServiceV2.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(VideoDownloadServiceV2.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pressedVirtualButtonShowsItsMenus() {
        // Opens the scan page with the intent the home screen's scan button sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.scan).performClick();
        Intent scan = next();
        assertEquals(VirtualButtons.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(VirtualButtons.class, scan).setup();

        // The engine callback posts to the main looper, so idle() must run before the menu dialog
        // exists.
        assertTrue(ArEngine.press("meter"));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menus = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items);
        // The meter button has two menus. Row 1 is the tyre-pressure light, and its icon must
        // load.
        assertEquals(2, menus.getAdapter().getCount());
        View row = menus.getAdapter().getView(1, null, menus);
        assertEquals("胎压报警指示灯", text(row, R.id.title));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());

        // Tapping a row closes the dialog and starts the detail page with that menu as its extra.
        tapRow(menus, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ArMenu menu = (ArMenu) next().getSerializableExtra("ArDetailActivity.EXTRA_MENU");
        assertEquals("胎压报警指示灯", menu.getTitle());
    }

    @Test
    public void emptyOrUnknownButtonShowsAToast() {
        // Built without an intent, since only the engine callback is exercised.
        Robolectric.buildActivity(VirtualButtons.class).setup();
        // An empty name and a name without menus each end in a toast, which is read after idling
        // the main looper.
        ArEngine.press("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("按钮名字为空，请确认", toast());
        ArEngine.press("horn");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有找到对于的菜单，请确认", toast());
    }

    @Test
    public void detailShowsTheIntroWithIconsAndOpensThePage() {
        // The engine light intro has three rows, each with exactly one ImageSpan. The first two
        // spans cover the icon-1 marker and the third covers icon-2.
        ArDetailActivity page = detail("发动机故障指示灯");
        assertEquals("发动机故障指示灯", text(page, R.id.titletext));
        assertNotNull(((ImageView) page.findViewById(R.id.intro_bg)).getDrawable());
        LinearLayout contents = (LinearLayout) page.findViewById(R.id.contents);
        assertEquals(3, contents.getChildCount());
        for (int i = 0; i < 3; i++) {
            Spanned row = (Spanned) ((TextView) contents.getChildAt(i)).getText();
            ImageSpan[] spans = row.getSpans(0, row.length(), ImageSpan.class);
            assertEquals(1, spans.length);
            // Reads the spanned characters themselves, which shows which marker each image
            // replaced.
            String marker = row.toString().substring(row.getSpanStart(spans[0]), row.getSpanEnd(spans[0]));
            assertEquals(i < 2 ? "[icon-1]" : "[icon-2]", marker);
        }
        // The engine menu shows play and download beside detail, while the tyre-pressure menu
        // shows detail alone.
        assertEquals("detail play download", shown(page));
        assertEquals("detail", shown(detail("胎压报警指示灯")));

        // Detail opens WebActivity on the menu's asset page, using the menu title as the page
        // title.
        page.findViewById(R.id.detail).performClick();
        Intent web = next();
        assertEquals("ar/engine.html", web.getStringExtra("WebActivity.EXTRA_PATH"));
        assertEquals("发动机故障指示灯", web.getStringExtra("WebActivity.EXTRA_TITLE"));
    }

    @Test
    public void playOffWifiAsksFirst() {
        ArDetailActivity page = detail("发动机故障指示灯");
        // Before wifi() is called, play first shows a network reminder box.
        page.findViewById(R.id.play).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        assertEquals("网络提醒", text(box, R.id.title));
        assertEquals("取消", text(box, R.id.button1));
        // button1 cancels: the box closes and no activity starts.
        box.findViewById(R.id.button1).performClick();
        assertFalse(box.isShowing());
        assertNull(next());

        page.findViewById(R.id.play).performClick();
        // button2 goes ahead and starts VideoActivity with the remote URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(VIDEO, next().getStringExtra("VideoActivity.EXTRA_PATH"));

        // On Wi-Fi, play starts the video straight away with no box.
        wifi();
        page.findViewById(R.id.play).performClick();
        assertEquals(VIDEO, next().getStringExtra("VideoActivity.EXTRA_PATH"));
    }

    @Test
    public void downloadedVideoPlaysOfflineUntilDeleted() throws Exception {
        // A 300 KB payload whose last byte is non-zero, so the later byte comparison catches a
        // truncated copy.
        byte[] video = new byte[300 * 1024];
        video[video.length - 1] = 7;
        new File(folder.getRoot(), "ar").mkdir();
        Files.write(new File(folder.getRoot(), "ar/engine.mp4").toPath(), video);
        // Serves the temp folder. It is stopped in finally so a failed assertion does not leave it
        // running.
        HttpServer server = AppServer.start("2.0.1", folder.getRoot());
        try {
            wifi();
            ArDetailActivity page = detail("发动机故障指示灯");
            // The click shows the progress box at once, but the service only runs inside
            // runService, and the 0% title appears after the main looper idles.
            page.findViewById(R.id.download).performClick();
            Dialog box = ShadowDialog.getLatestDialog();
            runService();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("正在下载（0%）...", text(box, R.id.title));
            // waitFor polls until the box closes, which marks the end of the download.
            waitFor(closed(box));
        } finally {
            server.stop(0);
        }
        // The same page as inside the try block, fetched again because that variable is out of
        // scope.
        ArDetailActivity page = pages.get(0).get();
        assertEquals("下载完成", toast());
        // Once the download finishes, the page swaps download for play_offline and delete.
        assertEquals("detail play play_offline delete", shown(page));

        page.findViewById(R.id.play_offline).performClick();
        // The offline path is a local file whose name ends with an underscore, the menu title and
        // .mp4, and whose bytes must equal the served file.
        File cached = new File(next().getStringExtra("VideoActivity.EXTRA_PATH"));
        assertTrue(cached.getName().endsWith("_发动机故障指示灯.mp4"));
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));

        // Delete removes the cached file and brings the download button back.
        page.findViewById(R.id.delete).performClick();
        assertEquals("删除成功", toast());
        assertFalse(cached.exists());
        assertEquals("detail play download", shown(page));
    }

    @Test
    public void cancelOrFailureClosesTheProgressBox() throws Exception {
        // Wi-Fi is set as in the other download test.
        wifi();
        ArDetailActivity page = detail("发动机故障指示灯");
        page.findViewById(R.id.download).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // Cancel closes the box and stops the service that the click had started.
        box.findViewById(R.id.cancel).performClick();
        assertFalse(box.isShowing());
        assertEquals(VideoDownloadServiceV2.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // no server is running here
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Started services were cleared first, so runService takes this click's intent and not the
        // cancelled one.
        page.findViewById(R.id.download).performClick();
        box = ShadowDialog.getLatestDialog();
        runService();
        // With no server the download fails: the box closes, an error toast shows, and the buttons
        // stay in the not-downloaded state.
        waitFor(closed(box));
        assertEquals("下载出错，请检查您的网络。", toast());
        assertEquals("detail play download", shown(page));
        // A handler registered under a test key collects app messages while idleFor advances
        // main-looper time by three seconds. None may arrive, so the failed download must leave no
        // delayed message behind.
        final List<Integer> messages = new ArrayList<Integer>();
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                messages.add(msg.what);
                return false;
            }
        });
        App.register("test", handler);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        App.unregister("test", handler);
        assertTrue(messages.isEmpty());

        // the server has no such video
        HttpServer server = AppServer.start("2.0.1", folder.getRoot());
        // The server is up but the temp folder is empty, so this download fails with the same
        // toast.
        try {
            page.findViewById(R.id.download).performClick();
            box = ShadowDialog.getLatestDialog();
            runService();
            waitFor(closed(box));
        } finally {
            server.stop(0);
        }
        assertEquals("下载出错，请检查您的网络。", toast());
        assertEquals("detail play download", shown(page));
    }

    @Test
    public void searchMatchesTitlesAndIntroTexts() throws Exception {
        // Search opens from the home screen, and settle() runs after each setText before the
        // results are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        SearchArActivity page = Robolectric.buildActivity(SearchArActivity.class, next()).setup().get();
        EditText input = (EditText) page.findViewById(R.id.content);
        ListView items = (ListView) page.findViewById(R.id.items);

        // A title match finds only the tyre-pressure menu.
        input.setText("胎压");
        settle();
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("胎压报警指示灯", text(items.getAdapter().getView(0, null, items), R.id.title));

        // This term matches no title but still finds one menu, the headlight switch, through its
        // intro text.
        input.setText("拨杆");
        settle();
        assertEquals("搜索结果", text(page, R.id.resulttitle));
        assertEquals(1, items.getAdapter().getCount());
        tapRow(items, 0);
        Intent intent = next();
        assertEquals(ArDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("大灯开关", ((ArMenu) intent.getSerializableExtra("ArDetailActivity.EXTRA_MENU")).getTitle());
    }

    @Test
    public void videoPlaysTheUrlGiven() {
        // VideoActivity takes its URI from the path extra. START is the last state the shadow
        // recorded, so playback was started.
        Intent intent = new Intent().putExtra("VideoActivity.EXTRA_PATH", VIDEO);
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) page.findViewById(R.id.video));
        assertEquals(VIDEO, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getPrevVideoState());
    }
}
