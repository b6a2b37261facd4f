package com.selvivex.lib;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.selvivex.lib.list.BaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Small static helpers for streams, files and views.
 */
public class Utils {

	/**
	 * Reads the stream to its end as UTF-8 and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The stream is closed even when reading fails.
		try {
			copy(is, out);
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}

	/**
	 * Sets the text of the child with id res, or does nothing when that child is absent.
	 */
	public static void t(View view, int res, String text) {
		BaseAdapter.t(view, res, text);
	}

	/**
	 * Lays a half-transparent grey over the frame's content.
	 */
	public static void setGreyForgroundFrameLayout(FrameLayout layout) {
		layout.setForeground(new ColorDrawable(0x99808080));
	}

	/**
	 * The SHA-1 of the text in hex, usable as a file name.
	 */
	public static String getSha1Filename(String text) throws Exception {
		// SHA-1 is 20 bytes, giving 40 lowercase hex characters. %02x treats a negative byte as
		// unsigned, so each byte gives exactly two digits.
		byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : hash)
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	public static void download(String url, File target) throws IOException {
		downloadWithTmpFile(new URL(url).openStream(), target);
	}

	/**
	 * Writes the stream to a temporary file beside the target and renames it when complete, so
	 * that no partial file stands under the target's name.
	 */
	public static void downloadWithTmpFile(InputStream is, File target) throws IOException {
		// For "a.jpg" the temporary file is "a.jpg.tmp" in the same folder.
		File tmp = new File(target.getPath() + ".tmp");
		OutputStream out = new FileOutputStream(tmp);
		try {
			copy(is, out);
		} finally {
			// Both streams are closed whether or not the copy succeeds.
			out.close();
			is.close();
		}
		// On a failed rename the temporary file is removed before the exception.
		if (!tmp.renameTo(target)) {
			tmp.delete();
			throw new IOException("Cannot rename " + tmp + " to " + target);
		}
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children go first
		// because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/**
	 * Copies until end of stream in 8 KB chunks. Neither stream is closed here; callers close
	 * them.
	 */
	private static void copy(InputStream is, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}
}
