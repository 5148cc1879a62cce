/*
 * Turns a drawable resource into a Bitmap through the shared INSTANCE. loadBitmap resolves the
 * resource with ContextCompat and hands back a bitmap drawable's own bitmap directly. Either
 * vector kind is instead rendered onto a new ARGB_8888 bitmap at the drawable's intrinsic size,
 * and any other type ends in an IllegalArgumentException.
 */
package com.cyvotix.buslocation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

public final class DrawableBitmapConverter {
    public static final DrawableBitmapConverter INSTANCE = new DrawableBitmapConverter();

    private DrawableBitmapConverter() {
        // Prevents new instances
    }

    /**
     * VectorDrawable exists only from API 21, which the annotation records. Setting the bounds to
     * the canvas size makes the vector fill the whole bitmap instead of drawing at whatever bounds
     * it had before.
     */
    @TargetApi(21)
    private Bitmap vectorToBitmap(VectorDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Bitmap compatVectorToBitmap(VectorDrawableCompat drawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public final Bitmap loadBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // A null result from getDrawable matches none of the instanceof checks, so it reaches the
        // exception below.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawableCompat) {
            return compatVectorToBitmap((VectorDrawableCompat) drawable);
        } else if (drawable instanceof VectorDrawable) {
            return vectorToBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("Unsupported drawable type");
        }

    }
}
