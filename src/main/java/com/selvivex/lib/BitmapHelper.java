/*
 * Static bitmap transforms for Android: fading alpha, decoding and shrinking a resource icon,
 * mirroring on either axis, decoding a file with a half-size retry when memory runs out, and
 * turning a photo upright from its EXIF orientation. Each method stands alone, but rotate expects
 * a bitmap decoded from the same path it reads EXIF from.
 */
package com.selvivex.lib;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;

public class BitmapHelper {

    /**
     * DST_IN scales each pixel's alpha by the fill colour's alpha, which is opacity/255. Only the
     * low 8 bits count, so 128 halves alpha and 300 acts as 44. A mutable input is changed in
     * place; an immutable one is first copied to ARGB_8888.
     */
    public static Bitmap adjustOpacity(Bitmap bitmap, int opacity) {
        Bitmap mutableBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mutableBitmap);
        int colour = (opacity & 0xFF) << 24;
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }

    public static Bitmap getIcon(int id, float zoomX, float zoomY, float prescale, Resources res) {
        // Zoom below 1 becomes 1, so the division only shrinks. For example, a 100x60 image with
        // zoomX 3 is ceil(33.3)=34 wide, and prescale 1.5 makes that 51 before the int cast
        // truncates.
        if (zoomX < 1)
            zoomX = 1;
        if (zoomY < 1)
            zoomY = 1;

        Bitmap bmp = BitmapFactory.decodeResource(res, id);
        bmp = Bitmap.createBitmap(bmp);

        float icon_width = (float) Math.ceil(bmp.getWidth() / zoomX);
        float icon_height = (float) Math.ceil(bmp.getHeight() / zoomY);
        if (prescale != 1.0f) {
            icon_width *= prescale;
            icon_height *= prescale;
        }

        bmp = Bitmap.createScaledBitmap(bmp, (int) icon_width, (int) icon_height, true);

        return bmp;
    }

    public static Bitmap flipY(Bitmap bmp) {
        Bitmap flippedImage = null;
        if (bmp != null) {
            flippedImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(flippedImage);
            Matrix matrix = new Matrix();
            matrix.setScale(1, -1);
            // After y is negated, translating by the height sends row y to height - y, so with
            // height 100, row 10 lands at 90.
            matrix.postTranslate(0, bmp.getHeight());
            c.drawBitmap(bmp, matrix, new Paint());
        }
        return flippedImage;
    }

    public static Bitmap flipX(Bitmap bmp) {
        Bitmap flippedImage = null;
        if (bmp != null) {
            flippedImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(flippedImage);
            Matrix matrix = new Matrix();
            matrix.setScale(-1, 1);
            // Mirrors columns the same way, so column x ends at width - x.
            matrix.postTranslate(bmp.getWidth(), 0);
            c.drawBitmap(bmp, matrix, new Paint());
        }
        return flippedImage;
    }

    public static Bitmap decodeWithFallback(String filename) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filename);
        } catch (OutOfMemoryError e) {
            // After garbage collection there is one retry at inSampleSize 2, which decodes half
            // the width and height; if that also fails, the method returns null.
            System.gc();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeFile(filename, options);
            } catch (OutOfMemoryError e1) {
                System.gc();
            }
        }
        return bitmap;
    }

    public static Bitmap rotate(Uri filename, Bitmap bmp) throws Exception {
        Bitmap sourceBitmap = bmp;

        // The tag is read from the URI's path, so the URI must name a local file; if it cannot be
        // opened, the exception propagates to the caller.
        ExifInterface exif = new ExifInterface(filename.getPath());
        int exifOrientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;

        // Only the pure rotations set an angle; normal, undefined and mirrored orientations return
        // the input bitmap unchanged.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;

                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        if (rotate != 0) {

            // Getting width & height of the given image.
            int w = sourceBitmap.getWidth ();
            int h = sourceBitmap.getHeight ();

            // Setting pre rotate
            Matrix mtx = new Matrix();
            // For 90 and 270 the result's width and height are swapped relative to w and h.
            mtx.preRotate(rotate);

            // Rotating Bitmap
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, w, h, mtx, false);
        }

        return sourceBitmap;
    }
}
