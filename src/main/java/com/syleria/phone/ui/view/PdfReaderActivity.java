/*
 * Opens the PDF asset named in the intent extra in a PDFView.
 */
package com.syleria.phone.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syleria.phone.R;
import com.syleria.phone.core.ActivityWrapper;
import com.joanzapata.pdfview.PDFView;

public class PdfReaderActivity extends ActivityWrapper {
    private PDFView pdfView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader);
        pdfView = (PDFView) findViewById(R.id.pdfview);
        
        Intent intent = getIntent();
        String path = intent.getStringExtra("PdfReaderActivity.IEXTRA_PATH");
        // With a missing or empty path nothing is loaded; otherwise the path is used as an asset
        // name.
        if (!TextUtils.isEmpty(path)) {
            pdfView.fromAsset(path).a(1).b(false).a(true).load();
        }
    }
}
