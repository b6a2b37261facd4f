package com.garvevo.mobilesdk.bridge.sizeunit;

/**
 * PIXEL values are raw screen pixels; they are divided by density to get DIP.
 */
public enum SizeUnitType {
	PIXEL,
	DIP //Density-independent; multiplied by density to get pixels.
}
