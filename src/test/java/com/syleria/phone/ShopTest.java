/*
 * Tests the dealer page. It checks the dealer list shown for the starting province and city, the
 * province and city choice dialogs with their check marks, and an empty result with its toast.
 * dialog() opens a choice dialog by tapping a field, renders each row as its name, followed by a
 * check mark when the check image was made from the checked drawable, and asserts the joined
 * string. dealers() joins the names of the list's current rows.
 */
package com.syleria.phone;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.tapRow;
import static com.syleria.phone.TestSupport.text;
import static com.syleria.phone.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static ShopActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shop).performClick();
        return Robolectric.buildActivity(ShopActivity.class, next()).setup().get();
    }

    /** The rows of the dialog that a tap on the province or city opened, as "name" or "name✓". */
    private static ListView dialog(ShopActivity page, int id, String expectedRows) {
        // getLatestDialog returns the dialog this tap just showed.
        page.findViewById(id).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_filter);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView check = (ImageView) row.findViewById(R.id.img_check);
            rows.append(text(row, R.id.tv_name)).append(
                    shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.icon_checked_blue ? "✓ " : " ");
        }
        assertEquals(expectedRows, rows.toString().trim());
        return list;
    }

    private static String dealers(ShopActivity page) {
        ListView list = (ListView) page.findViewById(R.id.items);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are joined with spaces, and an empty list gives "", which the empty-city test
            // expects.
            names.append(text(list.getAdapter().getView(i, null, list), R.id.name)).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void opensOnGuangzhouDealersWithTheirPhones() {
        ShopActivity page = open();
        assertEquals("广州天河特约店 广州白云特约店", dealers(page));
        ListView list = (ListView) page.findViewById(R.id.items);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("广州市白云区机场路200号", text(row, R.id.address));
        assertEquals("020-82000001", text(row, R.id.phone1));
        assertEquals("020-82000002", text(row, R.id.phone2));
        // A dealer without a third phone shows "--".
        assertEquals("--", text(row, R.id.phone3));
    }

    @Test
    public void provinceDialogIsSortedAndTakesTheFirstCityBySortKey() {
        ShopActivity page = open();
        // Picking row 1 of the province dialog also sets the city field and reloads the list,
        // without the city dialog being opened.
        tapRow(dialog(page, R.id.province, "广东✓ 湖南"), 1);
        assertEquals("湖南", text(page, R.id.province));
        assertEquals("长沙", text(page, R.id.city));
        assertEquals("长沙岳麓特约店", dealers(page));

        // Opening the dialog again shows the check mark on the chosen province.
        dialog(page, R.id.province, "广东 湖南✓");
    }

    @Test
    public void cityWithoutDealersShowsAnEmptyListAndTheCheckFollows() {
        ShopActivity page = open();
        tapRow(dialog(page, R.id.city, "广州✓ 深圳"), 1);
        assertEquals("深圳南山特约店", dealers(page));

        tapRow(dialog(page, R.id.province, "广东✓ 湖南"), 1);
        // After the province changes, the city dialog lists that province's cities, with the first
        // one checked.
        tapRow(dialog(page, R.id.city, "长沙✓ 株洲"), 1);
        assertEquals("株洲", text(page, R.id.city));
        assertEquals("没有查询到相关店信息！", toast());
        assertEquals("", dealers(page));
        // The check mark follows the chosen city even when that city has no dealers.
        dialog(page, R.id.city, "长沙 株洲✓");
    }
}
