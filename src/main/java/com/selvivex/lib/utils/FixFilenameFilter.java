package com.selvivex.lib.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only entries whose name equals the given fixed name.
 */
public final class FixFilenameFilter implements FilenameFilter {

	private String name;
	
	public FixFilenameFilter(String name) {
		this.name = name;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		// Case-sensitive exact comparison; a null filename throws here.
		return (filename.equals(name));
	}
}
