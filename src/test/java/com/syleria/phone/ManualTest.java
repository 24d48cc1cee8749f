/*
 * Tests the manual page reached from the main screen: its title and three-row list, a tapped row
 * starting the PDF reader on that row's asset, and a row without a path starting nothing. The PDF
 * view records the asset it loaded as its content description, and that is what the assertions
 * read.
 */
package com.syleria.phone;

import android.content.Intent;
import android.widget.ListView;

import com.joanzapata.pdfview.PDFView;
import com.syleria.phone.ui.view.MainActivity;
import com.syleria.phone.ui.view.ManualActivity;
import com.syleria.phone.ui.view.PdfReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.syleria.phone.TestSupport.next;
import static com.syleria.phone.TestSupport.tapRow;
import static com.syleria.phone.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ManualTest {

    /**
     * The click on the main screen only records the intent it started; next() takes that intent
     * and builds the manual page with it, so the page gets the same extras a real tap would give
     * it.
     */
    private static ManualActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.manual).performClick();
        return Robolectric.buildActivity(ManualActivity.class, next()).setup().get();
    }

    /**
     * The reader's asset must be loaded by the time setup returns, because the caller reads the
     * description right after.
     */
    private static PDFView reader(Intent intent) {
        PdfReaderActivity page = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
        return (PDFView) page.findViewById(R.id.pdfview);
    }

    @Test
    public void tappedManualLoadsItsPdf() {
        ManualActivity page = open();
        assertEquals("操作要点手册", text(page, R.id.titletext));
        ListView list = (ListView) page.findViewById(R.id.items);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("保养要点", text(list.getAdapter().getView(1, null, list), R.id.text));

        // tapRow idles the main looper so the row's startActivity is recorded before next() reads
        // it.
        tapRow(list, 1);
        assertEquals("manual/maintenance.pdf", reader(next()).getContentDescription());
    }

    @Test
    public void entryWithoutUrlOpensNothingAndNoPathLeavesTheReaderEmpty() {
        tapRow((ListView) open().findViewById(R.id.items), 2);
        // Row 2 has no path, so no activity was recorded and next() returns null.
        assertNull(next());
        // Given an empty intent, load never runs, so the description stays null.
        assertNull(reader(new Intent()).getContentDescription());
    }
}
