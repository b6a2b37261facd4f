/*
 * Requires implementing types to expose a String identifier through getUid().
 */
package com.selvivex.kroneimmo.model;

public interface UniqueObject {
	public abstract String getUid();
}
