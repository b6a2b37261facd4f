/*
 * Accepts file names that begin with one given string and end with another.
 */
package com.selvivex.lib.utils;

import java.io.File;
import java.io.FilenameFilter;

public final class FilenameStartEndFilter implements FilenameFilter {

	private String startExp, endExp;
	
	public FilenameStartEndFilter(String startExp, String endExp) {
		this.startExp = startExp;
		this.endExp = endExp;
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		// Both tests must pass. An empty string matches any name at its end. For example, the pair
		// "log" and ".txt" accepts "log1.txt" but not "mylog.txt".
		return filename.startsWith(startExp) && filename.endsWith(endExp);
	}
}
