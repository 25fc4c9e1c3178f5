/*
 * Stateless helpers for screen pixel sizes and bitmap scaling.
 */
package com.lanvitor.thumbelina.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片与尺寸工具类
 */
public class ImageTools {

    /**
     * dp to pixels on this screen, rounded to the nearest pixel; negative values keep their sign,
     * e.g. -425dp at density 2 gives -850.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Math.round rounds halves up, so -0.5 px gives 0 and 0.5 px gives 1.
        return Math.round(dpValue * scale);
    }

    /**
     * A new bitmap of the source scaled to w x h; the source is left as it is.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the result to exactly w x h even when aspect ratios
        // differ; a 200x100 source scaled to 100x100 uses 0.5 and 1.
        matrix.postScale((float) w / width, (float) h / height);
        // The last argument turns on bilinear filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
