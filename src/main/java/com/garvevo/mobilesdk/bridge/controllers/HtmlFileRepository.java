package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;

import java.io.File;

/**
 * This class provides methods to create and manage the html and manifest files of ads.
 * Files are kept per ad view and have to be deleted after use.
 */
public class HtmlFileRepository {
  
  /**
   * The repository folder, inside the application's private files dir
   */
  private static final String FILES_DIR = "/ads/";
  /**
   * Files older than this time (in ms.) will be deleted
   */
  private static final long MAXIMUM_FILE_AGE = 3600000;

  /**
   * The context
   */
  private Context ctx;

  public HtmlFileRepository(Context ctx) {
    this.ctx = ctx;
  }

  /**
   * Creates a html file into the repository and deletes all old repeated for the same adview
   * @param adViewHashcode The hashcode of the view the html file is generated
   * @return The new file
   */
  public File createFile(int adViewHashcode) {
    // The folder is created if missing. Older .html files of this view are deleted first, so each
    // view keeps at most one; its .manifest files are left alone.
    File dir = getFilesDir(true);
    deleteFilesForAdView(dir, adViewHashcode, ".html");

    // Name is "ad_<hash>_<millis>.html", e.g. "ad_42_1000.html". The "ad_<hash>_" prefix is what
    // deleteFilesForAdView matches on.
    String fileName = "ad_" + adViewHashcode + "_" + System.currentTimeMillis() + ".html";
    // Only a path is built; nothing is written to disk here.
    return new File(dir, fileName);
  }

  /**
   * Creates a manifest file into the repository and deletes all old repeated for the same adview
   * @param adViewHashcode The hashcode of the view the html file is generated
   * @return The new file
   */
  public File createManifest(int adViewHashcode) {
    File dir = getFilesDir(true);
    // Same as createFile but for .manifest; the view's .html files are kept.
    deleteFilesForAdView(dir, adViewHashcode, ".manifest");

    String fileName = "ad_" + adViewHashcode + "_" + System.currentTimeMillis() +  ".manifest";
    return new File(dir, fileName);
  }

  /**
   * This should be called when an AdView is destroyed to delete the files related to it.
   * @param adViewHashcode The hashcode of the view the files belong to
   * @param suffix The file suffix to delete, or null for all files of the view
   */
  public void deleteFilesForAdView(int adViewHashcode, String suffix) {
    // The folder is not created just to delete from it; a missing folder gives null and nothing is
    // deleted.
    File dir = getFilesDir(false);
    deleteFilesForAdView(dir, adViewHashcode, suffix);
  }

  /**
   * This should be called occasionally from the application lifecycle. 
   * Eliminate old files given MAXIMUM_FILE_AGE
   */
  public void cleanOldFiles() {
    File dir = getFilesDir(false);
    if (dir != null) {
      String[] files = dir.list();
      long now = System.currentTimeMillis();
      for (String filename : files) {
        File f = new File(dir, filename);
        // Removes any file whose last change was at least 3600000 ms (one hour) ago, whatever view
        // owns it. For example, a file modified at 0 and checked at 3600000 is deleted.
        if (now - f.lastModified() >= MAXIMUM_FILE_AGE) {
          f.delete();
        }
      }
    }
  }
  
  /**
   * Deletes the files of the given ad view in the given directory
   * @param dir The directory, may be null
   * @param adViewHashcode The hashcode of the view the files belong to
   * @param suffix The file suffix to delete, or null for all files of the view
   */
  private void deleteFilesForAdView(File dir, int adViewHashcode, String suffix) {
    if (dir != null) {
      String[] files = dir.list();
      for (String filename : files) {
        // The "_" after the hash keeps view 42 from matching view 421's files. A null suffix
        // matches every file of the view.
        if (filename.startsWith("ad_" + adViewHashcode + "_") && (suffix == null || filename.endsWith(suffix))) {
          File f = new File(dir, filename);
          f.delete();
        }
      }
    }
  }

  /**
   * Returns the HTML files directory.
   * 
   * @param create
   *          if true, creates it if not exists
   * @return file or null if the dir doesn't exist and isn't created
   */
  private File getFilesDir(boolean create) {
    // The resulting folder is "ads" inside the application's private files dir.
    File dir = new File(ctx.getApplicationContext().getFilesDir(), FILES_DIR);
    if (dir.exists()) {
      if (dir.isDirectory()) {
        return dir;
      } else {
        if (create) {
          // delete the eventual file and create the dir
          dir.delete();
          dir.mkdir();
          return dir;
        }
      }
    } else {
      if (create) {
        dir.mkdir();
        return dir;
      }
    }

    // Reached only when the folder is missing or is a file, and create is false.
    return null;
  }
}
