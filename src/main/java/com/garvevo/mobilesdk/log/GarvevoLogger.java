package com.garvevo.mobilesdk.log;

import android.util.Log;

import com.garvevo.mobilesdk.utils.VersionProvider;

public class GarvevoLogger {

	/**
	 * The level is static and shared by all logger instances; by default it is V, so everything is
	 * logged.
	 */
	private static GarvevoLogLevel logLevel = GarvevoLogLevel.V;
	
	private String prefix = null;
	private String className;
	
	private GarvevoLogger(Class<?> clazz) {
		this.className = clazz.getSimpleName();
		// Each message is prefixed with the SDK version, for example "[x.y] message", with the
		// simple class name as the tag.
		prefix = "[" + VersionProvider.getSDKVersion() + "] ";
	}

	/** Sets the log level. **/
	public static void setLogLevel(GarvevoLogLevel logLevel) {
		// A null argument is ignored and the current level is kept.
		if (logLevel != null)
			GarvevoLogger.logLevel = logLevel;
	}

	/** Returns the current log level. **/
	public static GarvevoLogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 * Sends a debug log message.
	 * 
	 * @param message
	 *            The message to send.
	 **/
	public void d(String message) {
		// Each method checks the level before building the string, so no concatenation happens
		// when the level is filtered out.
		if (logLevel.getLevel() <= GarvevoLogLevel.D.getLevel())
			Log.d(className, prefix + message);
	}

	/**
	 * Sends a verbose log message.
	 * 
	 * @param message
	 *            The message to send.
	 **/
	public void v(String message) {
		if (logLevel.getLevel() <= GarvevoLogLevel.V.getLevel())
			Log.v(className, prefix + message);
	}

	/**
	 * Sends an info log message.
	 * 
	 * @param message
	 *            The message to send.
	 **/
	public void i(String message) {
		if (logLevel.getLevel() <= GarvevoLogLevel.I.getLevel())
			Log.i(className, prefix + message);
	}

	/**
	 * Sends a warning log message.
	 * 
	 * @param message
	 *            The message to send.
	 **/
	public void w(String message) {
		if (logLevel.getLevel() <= GarvevoLogLevel.W.getLevel())
			Log.w(className, prefix + message);
	}

	/**
	 * Sends an error log message.
	 * 
	 * @param message
	 *            The message to send.
	 **/
	public void e(String message) {
		if (logLevel.getLevel() <= GarvevoLogLevel.E.getLevel())
			Log.e(className, prefix + message);
	}

	/**
	 * Sends a debug exception.
	 * 
	 * @param message
	 *            A custom debug message to send along with the exception.
	 * @param tr
	 *            The exception to log.
	 */
	public void d(String message, Throwable tr) {
		if (logLevel.getLevel() <= GarvevoLogLevel.D.getLevel())
			Log.d(className, prefix + message, tr);
	}

	/**
	 * Sends a error exception.
	 * 
	 * @param message
	 *            A custom error message to send along with the exception.
	 * @param throwable
	 *            The exception to log.
	 */
	public void e(String message, Throwable throwable) {
		if (logLevel.getLevel() <= GarvevoLogLevel.E.getLevel())
			Log.e(className, prefix + message, throwable);
	}

	/**
	 * Sends a warning exception.
	 * 
	 * @param message
	 *            A custom warning message to send along with the exception.
	 * @param throwable
	 *            The exception to log.
	 */
	public void w(String message, Throwable throwable) {
		if (logLevel.getLevel() <= GarvevoLogLevel.W.getLevel())
			Log.w(className, prefix + message, throwable);
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param clazz
	 *            The class of the logging object.
	 */
	public static GarvevoLogger getInstance(Class<?> clazz) {
		// Each call creates a new logger; callers hold it in a static field.
		return new GarvevoLogger(clazz);
	}
}
