/*
 * Accepts only directories. TYPE is a shared instance because the filter holds no state.
 */
package com.selvivex.lib.utils;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFileFilter implements FileFilter {

	public final static DirectoryFileFilter TYPE = new DirectoryFileFilter();

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory();
	}
}
