/*
 * Stand-in for the PDF view library's PDFView (not served; it is a renderer). It inflates from a
 * layout; fromAsset(path)...load() opens and reads that asset whole, so a missing one fails, and
 * the view then describes itself by that path. It draws no pages.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator a(int page) {
            return this;
        }

        public Configurator b(boolean enabled) {
            return this;
        }

        public Configurator a(boolean enabled) {
            return this;
        }

        public void load() {
            try {
                InputStream in = getContext().getAssets().open(assetName);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // Unlike the real PDFView, which renders pages, this stub only records the asset
                // path as content description.
                setContentDescription(assetName);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open " + assetName, e);
            }
        }
    }
}
