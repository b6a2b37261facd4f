/*
 * Reports whether the soft keyboard is shown to the ad's JavaScript. The keyboard state is worked
 * out from the Activity's window size, either on request through getKeyboard or by a background
 * task that polls twice a second and injects a keyboard-state script through the view callback
 * whenever the state changes.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.log.GarvevoLogger;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.internal.SafeAsyncTask;

public class KeyboardController extends Controller {
  
  private static final GarvevoLogger LOGGER = GarvevoLogger.getInstance(KeyboardController.class);


  private MRAIDViewCallback mraidViewCallback;
  
  private KeyboardListenerTask keyboardListenerTask;
  
  //store the activity for keyboard state detection
  private Activity activity;
  
  public KeyboardController(MRAIDViewCallback mraidViewCallback, Context ctx) {
    super(ctx);
    
    this.mraidViewCallback = mraidViewCallback;
    // Window size is read only from an Activity. With any other context, activity stays null and the
    // keyboard is always reported hidden.
    if (ctx instanceof Activity) {
      this.activity = (Activity) ctx;
    }
  }
  
  public void startKeyboardListener() {
    // The null check keeps a second start from launching another polling task;
    // stopKeyboardListener clears the field so a later start can create a new one.
    if (keyboardListenerTask == null) {
      keyboardListenerTask = new KeyboardListenerTask();
      keyboardListenerTask.execute();
    }
  }
  
  public void stopKeyboardListener() {
    if (keyboardListenerTask != null) {
      keyboardListenerTask.cancel(true);
      keyboardListenerTask = null;
    }
  }
  
  public synchronized boolean isKeyboardVisible() {
    boolean result = false;
    
    if (activity != null) {
      int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
  
      // visible area of the window
      Rect r = new Rect();
      activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      int statusBarHeight = r.top;
      int appHeight = r.bottom;
  
      // The keyboard height is the screen height minus the visible window area; e.g. screen 1280,
      // frame top 50 and bottom 700 give 1280 - 650 = 630, so it is visible, while bottom 1280
      // gives 50 and counts as hidden.
      int keyboardHeight = screenHeight - (appHeight - statusBarHeight);
      result = keyboardHeight > 128; 
    }
    
    return result;
  }
  
  
  public String getKeyboard() {
    return "{ keyboardState: " + isKeyboardVisible() + " }";
  }

  @Override
  public void stopAllListeners() {
    stopKeyboardListener();
  }

  
  private class KeyboardListenerTask extends SafeAsyncTask<Void, Boolean> {

    @Override
    protected Void doInBackground(Void... arg0) {
      
      // The first state is published at once so the ad gets a value before any change happens.
      boolean keyboardVisible = isKeyboardVisible();
      publishProgress(keyboardVisible);
      while ( ! isCancelled()) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException ignore) {}
        
        boolean newVal = isKeyboardVisible();
        // Only a change from the last published value is sent, so a steady keyboard produces no
        // further injections.
        if (newVal != keyboardVisible) {
          keyboardVisible = newVal;
          publishProgress(keyboardVisible);
        }
      }
      
      return null;
    }
    
    @Override
    protected void onProgressUpdate(Boolean... values) {
      JSBridgeInjectionBuilder injectionBuilder =
          jsBridgeInjectionBuilderFactory.createJsBridgeInjectionBuilder();
      String runtimeJS = injectionBuilder.appendKeyboardState(values[0]).buildInjectionString();

      mraidViewCallback.injectJavaScript(runtimeJS);
    }
  }
}
