/*
 * Holds one length in both DIP and pixels, working out the other unit from the screen density each
 * time a value is set.
 */
package com.garvevo.mobilesdk.bridge.sizeunit;

public class SizeUnit {

	private int valueInDIP;
	private int valueInPixel;
	
	private float density;
	
	SizeUnit(float density) {
		this.density = density;
	}
	
	public void setValue(int value, SizeUnitType sizeUnitType) {
		switch (sizeUnitType) {
		case DIP:
			valueInDIP = value;
			// The cast truncates, so at a density of 1.5, 3 DIP gives 4 pixels and 5 pixels gives
			// 3 DIP.
			valueInPixel = (int)(value * density);
			break;
		case PIXEL:
			valueInPixel = value;
			valueInDIP = (int)(value / density);
			break;
		}
	}
	
	public int getValue(SizeUnitType sizeUnitType) {
		int value = 0;
		
		switch (sizeUnitType) {
		case DIP:
			value = valueInDIP;
			break;
		case PIXEL:
			value = valueInPixel;
			break;
		}
		
		return value;
	}

}
