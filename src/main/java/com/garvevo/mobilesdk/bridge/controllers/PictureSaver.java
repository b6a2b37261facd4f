package com.garvevo.mobilesdk.bridge.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

/**
 * Class to save a screenshot or a picture from the web to the pictures folder, or to start the camera
 */
public class PictureSaver {

  /**
   * Computed once when the class loads, from the external storage root at that time.
   */
  private static final String PICTURES_FOLDER = Environment
      .getExternalStorageDirectory().getAbsolutePath() + "/Pictures";
  /**
   * MessageFormat puts the number in place of {0}, e.g. "Screenshot1.jpg". Numbers are formatted
   * by locale, so 1000 may come out as "1,000".
   */
  private static final String SCREENSHOT_NAME = "Screenshot{0}.jpg";
  private static final int PICTURE_QUALITY = 90;
  private static final String PICTURE_URL = "mraid://photo";
  private static final String SCREENSHOT_URL = "mraid://screenshot";

  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(PictureSaver.class);

  private MediaScannerConnection mediaScannerConnection;

  private LocalizedTextsProvider localizedTextsProvider = new LocalizedTextsProvider();
  
  private MRAIDViewCallback mraidViewCallback;
  
  public PictureSaver(MRAIDViewCallback mraidViewCallback) {
    this.mraidViewCallback = mraidViewCallback;
  }

  /**
   * Store the current view into a file
   * 
   * @param v
   *            the view whose root view is stored as image
   * @throws CannotSavePictureException
   *             if screenshot can't be saved
   */
  private synchronized void takeScreenShot(View v, Context ctx)
      throws CannotSavePictureException {
    // "lock" the current view and create the bitmap
    View currentScreen = v.getRootView();
    // The cache has to be enabled and built before getDrawingCache returns a bitmap. The cache
    // bitmap belongs to the view, so it is copied into bmp before the cache is destroyed below.
    currentScreen.setDrawingCacheEnabled(true);
    currentScreen.buildDrawingCache();
    Bitmap bitmap = currentScreen.getDrawingCache();

    if (bitmap == null) {
      throw new CannotSavePictureException("Cannot access drawing cache.");
    }

    final Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(),
        bitmap.getHeight(), bitmap.getConfig());
    final Canvas canvas = new Canvas(bmp);
    canvas.drawBitmap(bitmap, new Matrix(), null);

    // unlock the view
    currentScreen.setDrawingCacheEnabled(false);
    currentScreen.destroyDrawingCache();

    // check for file system access
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      throw new CannotSavePictureException(
          "Removable storage is not mounted. Cannot save screenshot.");
    }

    // create the file and save there the bitmap
    initPicturesDir();
    try {
      String filename = MessageFormat.format(SCREENSHOT_NAME, 1);
      int shotNumber = 1;
      // find the first unused file name
      while ((new File(PICTURES_FOLDER + "/" + filename)).exists()) {
        filename = MessageFormat.format(SCREENSHOT_NAME, ++shotNumber);
      }

      filename = PICTURES_FOLDER + "/" + filename;

      File file = new File(filename);

      OutputStream output = new FileOutputStream(file);
      // JPEG quality 90 on the 0–100 scale.
      bmp.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, output);
      output.flush();
      output.close();

      // The gallery is notified only after the stream is flushed and closed, so the scanner sees
      // the whole file.
      notifyGallery(ctx, filename);
      
      // postInvalidate can be called off the UI thread; it asks the view to redraw after its cache
      // was dropped.
      v.postInvalidate();
    } catch (Exception e) {
      // Any failure while naming, writing or scanning comes out as CannotSavePictureException with
      // the cause attached.
      throw new CannotSavePictureException("An exception occurred while shooting the screen.", e);
    }
  }

  /**
   * Downloads an image file from the web into the pictures folder
   */
  private void savePictureFromWeb(String url, Context ctx) throws CannotSavePictureException {
    // download
    HttpRequester requester = new HttpRequester();

    // check for file system access
    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      throw new CannotSavePictureException("External storage not mounted.");
    }

    // where to save
    initPicturesDir();

    // try the download
    try {
      // fetch the image file from web
      String filename = requester.downloadFile(url, PICTURES_FOLDER);
      notifyGallery(ctx, filename);
    } catch (HttpRequesterException e) {
      throw new CannotSavePictureException("Picture cannot be saved.", e);
    }
  }

  private void initPicturesDir() {
    // be sure to create the pictures directory
    File picdir = new File(PICTURES_FOLDER);
    if (!picdir.exists()) {
      picdir.mkdirs();
    }
  }
  
  /**
   * Force media scanner to refresh the gallery
   * 
   * @param filename
   *            the pathname of the updated file
   */
  private void notifyGallery(final Context ctx, final String filename) {
    // The client reaches its own connection through the local holder, which is set before
    // connect(), so a second save does not take it over. The scan starts once connected, and the
    // connection is closed when the scan of this exact path completes.
    final MediaScannerConnection[] connection = new MediaScannerConnection[1];
    MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
      public void onMediaScannerConnected() {
        connection[0].scanFile(filename, null);
      }

      public void onScanCompleted(String sourcePath, Uri uri) {
        if (sourcePath.equals(filename)) {
          connection[0].disconnect();
        }
      }
    };

    mediaScannerConnection = connection[0] = new MediaScannerConnection(ctx, client);
    mediaScannerConnection.connect();
  }

  /**
   * Asks the user for confirmation and then takes a screenshot, starts the
   * camera or downloads the picture, depending on the given url.
   * 
   * @param url
   *            is the url which points to picture which should be stored
   * @param ctx
   *            the ad ContentView instance context
   */
  public void storePicture(final String url, final Context ctx)
      throws CannotSavePictureException {
    // A null url shows no dialog and injects no event.
    if (null != url) {
      
      AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

      DialogInterface.OnClickListener ok;
      
      // take a screenshot if provided flag given
      if (url.trim().equals(SCREENSHOT_URL)) {
        builder.setMessage(localizedTextsProvider.getText(ctx, LocalizedTextsProvider.TextResources.TXT_STORE_SCREENSHOT_ALERT));
        
        ok = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            try {
              // ctx must be an Activity here; the cast is made only after the user confirms.
              View currentScreen = ((Activity) ctx).findViewById(android.R.id.content);
              takeScreenShot(currentScreen, ctx);
            } catch (CannotSavePictureException e) {
              // On failure the dialog is closed and the ad gets an error event for "storePicture".
              dialog.dismiss();
              mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
              LOGGER.e("An exception occurred during storePicture", e);
            }
          }
        };
      } else if (url.trim().equals(PICTURE_URL)) {
        builder.setMessage(localizedTextsProvider.getText(ctx, LocalizedTextsProvider.TextResources.TXT_TAKE_PHOTO_ALERT));
        
        ok = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            try {
              takePicture(ctx);
            } catch (CannotSavePictureException e) {
              dialog.dismiss();
              mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
              LOGGER.e("An exception occurred during storePicture", e);
            }
          }
        };
      } else {
        builder.setMessage(localizedTextsProvider.getText(ctx, LocalizedTextsProvider.TextResources.TXT_STORE_PICTURE_ALERT));
        
        ok = new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            try {
              savePictureFromWeb(url, ctx);
            } catch (CannotSavePictureException e) {
              dialog.dismiss();
              mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
              LOGGER.e("An exception occurred during storePicture", e);
            }
          }
        };
      }
        
      builder.setPositiveButton(localizedTextsProvider.getText(ctx,
          LocalizedTextsProvider.TextResources.TXT_CONFIRM), ok);

      builder.setNegativeButton(localizedTextsProvider.getText(ctx, LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW),
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.", "storePicture"));
              
              dialog.dismiss();
            }
          });
      // The back button cannot close the dialog, so the user must pick a button. A refusal reaches
      // the ad only through the negative button's event.
      builder.setCancelable(false);
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

  private void takePicture(Context ctx) throws CannotSavePictureException {
    // take photo
    try {
      // Tries the generic still-image camera action first. On any Throwable it retries with a
      // fixed camera component, and throws only if both fail.
      Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
      ctx.startActivity(intent);
    } catch (Throwable e) {
      // fall back to the Motorola camera app
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        ComponentName comp = new ComponentName("com.motorola.Camera",
            "com.motorola.Camera.Camera");
        intent.setComponent(comp);
        ctx.startActivity(intent);
      } catch (Throwable ex) {
        throw new CannotSavePictureException("Cannot start camera.", ex);
      }
    }
  }
  
  /**
   * Covers every save, screenshot and camera failure of this class.
   */
  public static class CannotSavePictureException extends BaseException {
    private static final long serialVersionUID = -3036321071287036244L;

    public CannotSavePictureException() {
      super();
    }

    public CannotSavePictureException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }

    public CannotSavePictureException(String detailMessage) {
      super(detailMessage);
    }

    public CannotSavePictureException(Throwable throwable) {
      super(throwable);
    }
  }
}
