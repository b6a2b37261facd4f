/*
 * Base for database helpers. It provides SQL fragments, a shared timestamp format, and column
 * getters that look up a cursor column by name. For example, CREATE_TABLE + "t" + ID + "name" +
 * TEXT gives "CREATE TABLE t (_id INTEGER PRIMARY KEY, name TEXT, ", which the caller must finish
 * and close.
 */
package com.selvivex.lib;

import android.database.Cursor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class TailoredDatabase {
	protected final static String CREATE_TABLE = "CREATE TABLE ";
	protected final static String TEXT = " TEXT, ";
	protected static final String ID = " (_id INTEGER PRIMARY KEY, ";
	/**
	 * "yyy" prints at least four year digits, and "HH" is the 24-hour clock.
	 */
	protected static DateFormat df = new SimpleDateFormat("yyy-MM-dd HH:mm:ss.SSS");
	public static String s(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}
	public static long l(Cursor cursor, String name) {
		return cursor.getLong(cursor.getColumnIndex(name));
	}
	public static float f(Cursor cursor, String name) {
		return cursor.getFloat(cursor.getColumnIndex(name));
	}
	public static int i(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}
	public static boolean b(Cursor cursor,String name) {
		// Any non-zero integer reads as true, matching SQLite's 0/1 booleans.
		return cursor.getInt(cursor.getColumnIndex(name)) != 0;
	}
}
