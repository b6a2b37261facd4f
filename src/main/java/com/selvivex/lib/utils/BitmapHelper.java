package com.selvivex.lib.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

/**
 * A helper for manipulating bitmaps.
 *
 */
public class BitmapHelper {
    /**
     * Adjusts the alpha (opacity) of the supplied Bitmap.
     *
     * @param  bitmap  The Bitmap for which to adjust opacity.
     * @param  opacity The integer opacity value, >=0 and <=255.
     * @return         The supplied Bitmap with the specified alpha value.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap result;
        // Mutable bitmaps are changed in place; others are copied, so the caller must use the
        // returned bitmap.
        if (bitmap.isMutable()) {
            result = bitmap;
        } else {
            result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(result);
        // Only the low 8 bits count, so 300 gives alpha 44; they form the top byte of the colour.
        int colour = (opacity & 0xFF) << 24;
        // DST_IN keeps the bitmap's pixels and multiplies their alpha by the colour's alpha.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return result;
    }

    /**
     * Decodes a resource, shrinks it by the zoom factors and then scales it.
     */
    public static Bitmap getIcon(int resId, float zoomX, float zoomY, float scale,
			Resources res) {
		// Zoom factors below 1 are raised to 1, so zoom can only shrink the icon.
		if (zoomX < 1.0f) {
			zoomX = 1.0f;
		}
		if (zoomY < 1.0f) {
			zoomY = 1.0f;
		}
		Bitmap icon = BitmapFactory.decodeResource(res, resId);
		icon = Bitmap.createBitmap(icon);
		// Example: width 100, zoomX 3 gives ceil(33.33) = 34, and scale 1.5 then gives 51.
		float widthIcon = (float) Math.ceil(icon.getWidth() / zoomX);
		float heightIcon = (float) Math.ceil(icon.getHeight() / zoomY);
		if (scale != 1.0f) {
			widthIcon *= scale;
			heightIcon *= scale;
		}
		return Bitmap.createScaledBitmap(icon, (int) widthIcon,
				(int) heightIcon, true);
	}
}
