/*
 * Bitmap helpers. One draws a view into a new ARGB_8888 bitmap at the view's current size. The
 * other crops a region clamped to the bitmap's right and bottom edges and can recycle the source.
 */
package com.syleria.phone.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 位图工具
 */
public class BitmapUtils {

    /**
     * 把视图画到位图上
     */
    public static Bitmap fromView(View view) {
        // Width and height are 0 before layout, and createBitmap rejects a zero size, so the view
        // must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 裁剪位图，区域超出位图时截到位图以内
     */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean recycle) {
        // For example, a 100-wide bitmap with x=80 and width=50 crops min(50, 20) = 20 columns.
        width = Math.min(width, bitmap.getWidth() - x);
        height = Math.min(height, bitmap.getHeight() - y);
        Bitmap result = Bitmap.createBitmap(bitmap, x, y, width, height);
        // createBitmap can return the source itself when the region covers all of it, so recycling
        // is skipped then to keep the result usable.
        if (recycle && result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }
}
