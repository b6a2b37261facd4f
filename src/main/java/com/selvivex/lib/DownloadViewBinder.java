/*
 * Binds image URLs from SimpleAdapter rows to ImageViews and fills those views from a local file
 * cache. download(data) fetches each row's IMAGE URL into downloadDir on a thread pool, while
 * setViewValue records which views want which URL. updateImage runs either when setViewValue finds
 * a cached file or on the UI thread after a download finishes. It sets the bitmap on each
 * registered view still bound to that URL and hides the progress bar beside it. The two maps are
 * shared by these paths and guarded by this object's lock.
 */
package com.selvivex.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.selvivex.lib.widget.HeightAdjustingImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadViewBinder implements SimpleAdapter.ViewBinder {
    public static final String IMAGE = "IMAGE";

    /**
     * Views waiting for each URL, held weakly so that discarded views can still be collected.
     */
    private HashMap<String, List<WeakReference<ImageView>>> requestedView = new HashMap<String, List<WeakReference<ImageView>>>();
    /**
     * Newest URL bound to each view, keyed by its hash code, so a recycled view only accepts the
     * image it was last asked for.
     */
    private HashMap<Integer, String> lastestUrl = new HashMap<Integer, String>();

    Executor executor = Executors.newCachedThreadPool();
    File downloadDir;
    Activity ctx;
    ImageLoader imageLoader;
    int progressResourceId;
    float density;

    public DownloadViewBinder(Activity ctx, File downloadDir,
                              ImageLoader loader, int progressResourceId) {
        this.downloadDir = downloadDir;
        this.ctx = ctx;
        this.imageLoader = loader;
        this.progressResourceId = progressResourceId;

        DisplayMetrics metrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
    }

    public void download(List<? extends Map<String, ?>> data) {
        for (Map<String, ?> map : data) {
            final String url = (String) map.get(DownloadViewBinder.IMAGE);
            final File saveName = saveName(url);
            // Existence is checked when the call is made, so only URLs with no cache file yet are
            // queued.
            if (!saveName.exists()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            download(url, saveName);
                        } catch (Exception e) {
                            Log.w("Download failed", e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returning true tells SimpleAdapter the view is handled; returning false lets the adapter
     * bind the value itself. An image is shown here only if it is already cached; fetching is left
     * to download.
     */
    public synchronized boolean setViewValue(View view, Object data,
                                            String textRepresentation) {

        if (view instanceof HeightAdjustingImageView
                || view instanceof ImageView) {
            String url = (String) data;

            Log.v("setViewValue with image for: " + url);
            Log.v("setViewValue called for " + view.hashCode());

            List<WeakReference<ImageView>> viewList = requestedView.get(url);
            if (viewList == null) {
                viewList = new ArrayList<WeakReference<ImageView>>();
                requestedView.put(url, viewList);
            }
            viewList.add(new WeakReference<ImageView>((ImageView) view));
            // Rebinding the same view overwrites its entry, so an older download that finishes
            // later is ignored for that view.
            lastestUrl.put(view.hashCode(), url);

            File saveFile = saveName(url);
            if (saveFile.exists()) {
                updateImage(url, saveFile);
            }

            return true;
        }

        return false;
    }

    private File saveName(String url) {
        File saveFile;

        try {
            // The file name comes from Utils.getSha1Filename(url), so a given URL maps to the same
            // file each time. If that call throws, a random name is used instead, and later
            // lookups for the URL never find that file again.
            saveFile = new File(this.downloadDir, Utils.getSha1Filename(url));
        } catch (Exception e) {
            Log.d("Creating random cachefile");
            saveFile = new File(this.downloadDir, UUID.randomUUID().toString());
        }
        return saveFile;
    }

    private void download(final String url, final File saveName) throws Exception {

        // Queues a further task on the same pool, so the calling task returns at once. After
        // Utils.download, updateImage is posted to the UI thread because it touches views.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    Log.v("Downloading: " + url);
                    Utils.download(url, saveName);
                    ctx.runOnUiThread(new Runnable() {
                        public void run() {
                            updateImage(url, saveName);
                        }
                    });

                } catch (Exception e) {
                    Log.w("Download image failed: " + url, e);
                }
            }
        });
    }

    private synchronized void updateImage(String url, File saveName) {
        try {
            List<WeakReference<ImageView>> list = requestedView.get(url);
            if (list != null) {
                for (WeakReference<ImageView> ref : list) {
                    // A stale entry is skipped, so every later view in the list still gets the image.
                    if (ref == null) {
                        Log.v("WeakReference is null: " + url);
                        continue;
                    }
                    ImageView imageView = ref.get();
                    if (imageView == null) {
                        Log.v("View is null: " + url);
                        continue;
                    }
                    // Skips views that have been rebound to a different URL since they registered.
                    if (!url.equals(lastestUrl.get(imageView.hashCode()))) {
                        Log.v("the url is not the latest request one for this imageView!!" + url);
                        continue;
                    }

                    // The progress bar is looked up in the image's parent. If it is absent, the
                    // resulting exception is caught below, which ends the loop.
                    ProgressBar progress = (ProgressBar)(((View) imageView.getParent()).findViewById(progressResourceId));

                    progress.setVisibility(View.GONE);

                    Log.v("Updating view: " + imageView.hashCode());
                    Log.v("with URL : " + url);
                    Log.v("from File: " + saveName.toString());

                    Bitmap bitmap = imageLoader.loadImage(saveName);
                    if (bitmap == null) {
                        Log.w("Downloaded image from " + url
                                + " could not read from: "
                                + saveName.toString());
                        // An unreadable file stops the loop, leaving the remaining views
                        // untouched.
                        break;
                    }

                    imageView.setImageBitmap(bitmap);
                    ((View) imageView.getParent()).invalidate();
                }
            }
        } catch (Exception e) {
            Log.e("Download image failed", e);
        }
    }

}
