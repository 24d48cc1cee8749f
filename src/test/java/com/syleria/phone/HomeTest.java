/*
 * Checks that each home-screen entry starts its expected activity, and that each target activity
 * can be set up from the exact intent the click sent.
 */
package com.syleria.phone;

import android.content.Intent;

import com.syleria.phone.ar.VirtualButtons;
import com.syleria.phone.ui.view.KnowledgeActivity;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.ManualActivity;
import com.syleria.phone.ui.view.SearchArActivity;
import com.syleria.phone.ui.view.SettingActivity;
import com.syleria.phone.ui.view.ShopActivity;
import com.syleria.phone.ui.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.syleria.phone.TestSupport.next;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void eachEntryOpensItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row pairs a view id with the expected activity class. The id is stored boxed in
        // Object, so it is cast back to Integer before findViewById.
        Object[][] entries = {
                {R.id.scan, VirtualButtons.class},
                {R.id.shop, ShopActivity.class},
                {R.id.knowledge, KnowledgeActivity.class},
                {R.id.cardate, WebActivity.class},
                {R.id.manual, ManualActivity.class},
                {R.id.search, SearchArActivity.class},
                {R.id.setting, SettingActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            Intent intent = next();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // the page starts from the intent the home screen sent
            Robolectric.buildActivity(((Class<?>) entry[1]).asSubclass(android.app.Activity.class), intent).setup();
        }
    }
}
