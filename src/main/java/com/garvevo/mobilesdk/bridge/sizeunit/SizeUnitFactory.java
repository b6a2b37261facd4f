/*
 * Creates SizeUnit objects bound to one device density, which is held in a single process-wide
 * instance. init must run before getInstance, which otherwise throws IllegalStateException.
 */
package com.garvevo.mobilesdk.bridge.sizeunit;

public class SizeUnitFactory {
	
	private float deviceDenisty;
	
	private static SizeUnitFactory INSTANCE;
	
	private SizeUnitFactory(float deviceDenisty) {
		this.deviceDenisty = deviceDenisty;
	}
	
	public static SizeUnitFactory getInstance() {
		if (INSTANCE == null) {
			throw new IllegalStateException("Please initialize the factory.");
		}
		
		return INSTANCE;
	}
	
	public static void init(float deviceDensity) {
		// Only the first call sets the density; later calls are ignored, even when they pass a
		// different value.
		if (INSTANCE == null) {
			INSTANCE = new SizeUnitFactory(deviceDensity);
		}
		
	}
	
	public SizeUnit getNewSizeUnit() {
		return new SizeUnit(deviceDenisty);
	}
	
	public SizeUnit getNewSizeUnit(int value, SizeUnitType sizeUnitType) {
		SizeUnit sizeUnit = new SizeUnit(deviceDenisty);
		sizeUnit.setValue(value, sizeUnitType);
		
		return sizeUnit;
	}

}
