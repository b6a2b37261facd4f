/*
 * Ranks log levels by number, from 0 for verbose up to 5 for OFF.
 */
package com.garvevo.mobilesdk.log;

/** Enumerates the different log levels. */
public enum GarvevoLogLevel {
	V(0),D(1),I(2),W(3),E(4),OFF(5);
	
	private int level;
	
	public int getLevel() {
		return level;
	}
	
	private GarvevoLogLevel(int level) {
		this.level = level;
	}
}
