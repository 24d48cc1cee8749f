/*
 * Robolectric tests of the shared page frame. The nav popup shows a snapshot of the page as its
 * background and opens entries that finish the current page. Header title, logo and buttons follow
 * each page. A paused detail page misses download progress messages sent through
 * App.dispatchMessage.
 */
package com.syleria.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syleria.phone.core.App;
import com.syleria.phone.model.ArMenu;
import com.syleria.phone.ui.view.ArDetailActivity;
import com.syleria.phone.ui.view.KnowledgeActivity;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.ManualActivity;
import com.syleria.phone.ui.view.SettingActivity;
import com.syleria.phone.ui.view.ShopActivity;
import com.syleria.phone.ui.view.WebActivity;
import com.syleria.phone.utility.ArMenuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Clicks the nav button and returns the latest popup, failing unless it is showing.
     */
    private static PopupWindow openNav(Activity page) {
        page.findViewById(R.id.nav).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void navMenuShowsOverThePagePictureAndOpensItsEntries() {
        KnowledgeActivity page = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        PopupWindow popup = openNav(page);
        // The background bitmap must be as wide as the page root and as tall as the smaller of the
        // root height and the screen height less 125dp, rounded like AppUtils.dip2px. At density 2
        // on a 1280-pixel screen, below is 1280 - 250 = 1030.
        ImageView background = (ImageView) popup.getContentView().findViewById(R.id.background);
        View root = page.findViewById(R.id.root);
        BitmapDrawable picture = (BitmapDrawable) background.getDrawable();
        assertEquals(root.getWidth(), picture.getBitmap().getWidth());
        int below = page.getWindowManager().getDefaultDisplay().getHeight()
                - (int) (125 * page.getResources().getDisplayMetrics().density + 0.5F);
        assertEquals(Math.min(root.getHeight(), below), picture.getBitmap().getHeight());
        // Tapping the background closes the popup.
        background.performClick();
        assertFalse(popup.isShowing());

        // Reopens the nav. Shop starts ShopActivity and the current page finishes.
        page.findViewById(R.id.nav).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.shop).performClick();
        assertEquals(ShopActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachNavEntryClosesThePage() {
        // entries and targets are parallel arrays. A fresh ShopActivity is built each round
        // because the previous one is finishing.
        int[] entries = {R.id.manual, R.id.cardate, R.id.knowledge};
        Class<?>[] targets = {ManualActivity.class, WebActivity.class, KnowledgeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            ShopActivity page = Robolectric.buildActivity(ShopActivity.class).setup().get();
            openNav(page).getContentView().findViewById(entries[i]).performClick();
            assertEquals(targets[i].getName(), next().getComponent().getClassName());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void titleOrLogoAndTheHeaderButtonsFollowTheConfig() {
        // The home page shows the logo instead of a title text and keeps search visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.titletext).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.titlelogo).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());

        // The setting page shows its title text and hides the logo, search and its own setting
        // button.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(setting, R.id.titletext));
        assertEquals(View.GONE, setting.findViewById(R.id.titlelogo).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.setting).getVisibility());

        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class).setup().get();
        // Home starts MainActivity, while back finishes the page.
        manual.findViewById(R.id.home).performClick();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        manual.findViewById(R.id.back).performClick();
        assertTrue(manual.isFinishing());
    }

    @Test
    public void pausedPageMissesAppMessages() {
        // Wi-Fi is set before the download click, as in ArTest's download tests.
        TestSupport.wifi();
        ArMenu menu = ArMenuManager.getInstance().getAllMenus().get(0);
        ActivityController<ArDetailActivity> controller = Robolectric.buildActivity(ArDetailActivity.class,
                new Intent().putExtra("ArDetailActivity.EXTRA_MENU", menu)).setup();
        controller.get().findViewById(R.id.download).performClick();
        Dialog box = ShadowDialog.getLatestDialog();

        // Progress 40 reaches the resumed page. After pause a 60 is missed and the title stays at
        // 40; after resume the next 60 shows. The final pause takes the page off app messages so
        // later tests get no stray receiver.
        dispatchProgress(40);
        assertEquals("正在下载（40%）...", text(box, R.id.title));
        controller.pause();
        dispatchProgress(60);
        assertEquals("正在下载（40%）...", text(box, R.id.title));
        controller.resume();
        dispatchProgress(60);
        assertEquals("正在下载（60%）...", text(box, R.id.title));
        controller.pause();
    }

    /**
     * Dispatches message code 2 with a progress extra, then idles the main looper so handlers run
     * before the caller asserts.
     */
    private static void dispatchProgress(int progress) {
        Bundle data = new Bundle();
        data.putInt("NotifyBundle_DownloadFinished_PROGRESS", progress);
        App.dispatchMessage(2, data);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
