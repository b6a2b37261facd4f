package com.garvevo.mobilesdk.bridge.controllers;

/**
 * 
 *         Callback interface for asynchronous image size parsing
 */
public interface OnImageSizeCallback {
  /**
   * Invoked with the determined image size
   * @param width image width
   * @param height image height
   */
  void onImageSize(int width, int height);
}
