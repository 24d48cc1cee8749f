/*
 * Robolectric tests of the knowledge section: the question grid and its answer page, question
 * search with its result, no-data and cleared states, the car-data page opened from home, and the
 * toast WebActivity shows without a path. web() builds a WebActivity from an intent. loaded()
 * reads the last URL its WebView was asked to load, so each check is against the asset URL
 * actually loaded.
 */
package com.syleria.phone;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.syleria.phone.ui.view.KnowledgeActivity;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.SearchActivity;
import com.syleria.phone.ui.view.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.settle;
import static com.syleria.phone.TestSupport.tapRow;
import static com.syleria.phone.TestSupport.text;
import static com.syleria.phone.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    private static WebActivity web(Intent intent) {
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static String loaded(WebActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void gridOfQuestionsOpensTheAnswer() {
        // The grid holds three questions; item 1 is the tyre-pressure question, shown with its
        // picture.
        KnowledgeActivity page = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        GridView grid = (GridView) page.findViewById(R.id.items);
        assertEquals(3, grid.getAdapter().getCount());
        View item = grid.getAdapter().getView(1, null, grid);
        assertEquals("胎压报警灯亮起如何处理", text(item, R.id.title));
        assertNotNull(((ImageView) item.findViewById(R.id.image)).getDrawable());

        // Tapping item 1 opens its answer under the knowledge title, and that page loads q2.html
        // from assets.
        tapRow(grid, 1);
        WebActivity answer = web(next());
        assertEquals("用车知识", text(answer, R.id.titletext));
        assertEquals("file:///android_asset/knowledge/q2.html", loaded(answer));
    }

    @Test
    public void searchListsMatchingQuestions() throws Exception {
        KnowledgeActivity knowledge = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
        knowledge.findViewById(R.id.search).performClick();
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, next()).setup().get();
        EditText input = (EditText) page.findViewById(R.id.content);
        ListView items = (ListView) page.findViewById(R.id.items);

        // A match shows the result area with one item. Tapping it passes the question title and
        // loads q3.html.
        input.setText("蓄电池");
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.result).getVisibility());
        assertEquals("搜索结果", text(page, R.id.resulttitle));
        assertEquals(1, items.getAdapter().getCount());
        tapRow(items, 0);
        Intent intent = next();
        assertEquals("蓄电池亏电无法启动", intent.getStringExtra("WebActivity.EXTRA_TITLE"));
        assertEquals("file:///android_asset/knowledge/q3.html", loaded(web(intent)));

        // No match shows the no-data title and an empty list.
        input.setText("变速箱");
        settle();
        assertEquals("没有搜索到相关数据", text(page, R.id.resulttitle));
        assertEquals(0, items.getAdapter().getCount());

        // Clearing the input hides the whole result area.
        input.setText("");
        settle();
        assertEquals(View.GONE, page.findViewById(R.id.result).getVisibility());
    }

    @Test
    public void carDataOpensTheModelOverview() {
        // The home car-data entry opens the technical-parameters page on
        // cardata/model_overview.html.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cardate).performClick();
        WebActivity page = web(next());
        assertEquals("车辆技术参数", text(page, R.id.titletext));
        assertEquals("file:///android_asset/cardata/model_overview.html", loaded(page));
    }

    @Test
    public void pageWithoutPathSaysSo() {
        // An intent with no path extra makes WebActivity toast instead of loading a page.
        web(new Intent());
        assertEquals("加载路径为空", toast());
    }
}
