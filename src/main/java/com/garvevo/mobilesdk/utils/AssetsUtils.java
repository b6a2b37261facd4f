package com.garvevo.mobilesdk.utils;

import android.content.Context;

import com.garvevo.mobilesdk.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies classpath resources of the SDK (scripts, the HTML stub, bitmaps) into the app's files
 * directory, so that WebViews and bitmap decoders can read them as files.
 */
public class AssetsUtils {
    private final Context context;

    public AssetsUtils(Context context) {
        this.context = context;
    }

    /**
     * Copies the classpath resource {@code source} (or, failing that, {@code alias}) byte for
     * byte to filesDir/alias and returns the file's absolute path.
     */
    public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
        ClassLoader loader = AssetsUtils.class.getClassLoader();
        // source is resolved from the class loader root without a leading slash. alias is resolved
        // by Class.getResourceAsStream, relative to this class's package unless it starts with
        // '/'.
        InputStream in = loader.getResourceAsStream(source);
        if (in == null) {
            in = AssetsUtils.class.getResourceAsStream(alias);
        }
        if (in == null) {
            throw new IOException("Resource not found: " + source);
        }
        // alias is also the path under filesDir; any subdirectories in it are created on the next
        // line.
        File target = new File(context.getFilesDir(), alias);
        target.getParentFile().mkdirs();
        // An existing file at the target is overwritten on every call.
        OutputStream out = new FileOutputStream(target);
        try {
            IOUtils.copy(in, out);
        } finally {
            out.close();
            in.close();
        }
        return target.getAbsolutePath();
    }
}
