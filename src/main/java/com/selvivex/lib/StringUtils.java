/*
 * String helpers: find the longest string, capitalise a first letter, and test for non-empty text.
 */
package com.selvivex.lib;

public class StringUtils {
	
	/**
	 * Returns the index of the first longest string; ties keep the earlier one because of the
	 * strict comparison. For {"ab","xyz","abc"} it returns 1. An empty array or all-empty strings
	 * give 0.
	 */
	public static int maxString(String[] strs){
		int max = 0;
		int pos = 0;
		
		for (int i = 0; i < strs.length; i++) {
			String s = strs[i];
			if(s.length() > max){
				max = s.length();
				pos = i;
			}
		}
		return pos;
	}
	public static String getMaxString(String[] strs){
		if(strs == null || strs.length == 0)
			return "";
		return strs[maxString(strs)];
	}
	
  public static String firstCharToUppercase(final String name) {
    String n = name;
    if (n == null)
      n = "";
    else if (n.length() > 0 && !Character.isUpperCase(n.charAt(0))) {
      final Character upper = Character.toUpperCase(n.charAt(0));
      final StringBuffer ss = new StringBuffer(n);
      // Inserts the upper-case letter in front, then deletes the old first letter, which is now at
      // index 1.
      ss.insert(0, upper);
      ss.deleteCharAt(1);
      n = ss.toString();
    }
    return n;
  }
  
  public static boolean check(final String s) {
    return s == null || s.length() == 0 ? false : true;
  }

  /**
   * True when at least one of the three strings is non-empty.
   */
  public static boolean has(final String a, final String b, final String c) {
    if (check(a) || check(b) || check(c))
      return true;
    else
      return false;
  }
}
