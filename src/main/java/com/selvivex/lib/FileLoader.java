/*
 * Downloads URLs into the app's cache directory under names from Utils.getSha1Filename.
 * loadSynchron does this on the caller's thread; load instead enqueues the URL and starts a
 * background worker when none is alive. The worker takes URLs until the queue is empty, skips
 * those already cached, and notifies registered observers after each new download. filePath is the
 * shared mapping that both paths and outside callers use to locate files.
 */
package com.selvivex.lib;

import android.app.Application;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLoader {
    private Queue<String> queue = new LinkedBlockingQueue<String>(Integer.MAX_VALUE);
    /**
     * Created without being started; its isAlive is false, so the first load replaces it with a
     * running thread.
     */
    private WorkerThread worker = new WorkerThread();
    private Application app;
    private File cacheDir;

    Set<FileLoadingObserver> observers = Collections.synchronizedSet(new HashSet<FileLoadingObserver>());

    public FileLoader(Application app) {
        this.app = app;


        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache serves as the fallback.
        this.cacheDir = app.getExternalCacheDir();
        if (this.cacheDir == null) {
            this.cacheDir = app.getCacheDir();
        }
    }

    public synchronized void load(String url) {
        this.queue.add(url);
        if (worker == null || !worker.isAlive()) {
            worker = new WorkerThread();
            worker.start();
        }
    }

    /**
     * Always downloads, replacing any cached copy, and blocks the caller until it finishes.
     */
    public File loadSynchron(String url) throws Exception {
        File file = filePath(url);
        URL u = new URL(url);
        URLConnection con = u.openConnection();
        Utils.downloadWithTmpFile(con.getInputStream(), file);
        return file;
    }

    /**
     * Drops pending URLs only; a download the worker has already taken continues.
     */
    public void clear() {
        this.queue.clear();
    }

    /**
     * Returns null if naming fails; in the worker, that null makes file.exists throw, and the
     * catch logs it for that URL.
     */
    public File filePath(String url) {
        File file = null;
        try {
            file = new File(cacheDir, Utils.getSha1Filename(url));
        } catch (Exception e) {
            Log.v("filePath failed", e);
        }
        return file;
    }

    public void register(FileLoadingObserver observer) {
        observers.add(observer);
    }

    public void unregister(FileLoadingObserver observer) {
        observers.remove(observer);
    }

    private void notifyObservers(String url) {
        // Iterates a copy, so observers may register or unregister meanwhile.
        for (FileLoadingObserver o : observers.toArray(new FileLoadingObserver[0])) {
            o.fileDownloaded(url);
        }
    }

    class WorkerThread extends Thread {
        public void run() {
            while (true) {
                String url;
                // Decided under load's lock, so a URL that load adds meanwhile finds no worker.
                synchronized (FileLoader.this) {
                    // load takes the same lock, so either it adds a URL before this poll and the
                    // URL is taken here, or it sees worker cleared and starts a new thread.
                    url = FileLoader.this.queue.poll();
                    if (url == null) {
                        worker = null;
                        return;
                    }
                }
                try {
                    File file = filePath(url);
                    if (!file.exists()) {
                        URL u = new URL(url);
                        URLConnection con = u.openConnection();
                        Utils.downloadWithTmpFile(con.getInputStream(), file);
                        notifyObservers(url);
                    }
                } catch (Exception e) {
                    Log.w("Download image failed", e);
                }
            }
        }
    }

    public static interface FileLoadingObserver {
        public void fileDownloaded(String url);
    }

    public void clearCache() {
        File[] files = this.cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                Utils.delete(f);
            }
        }
    }
}
