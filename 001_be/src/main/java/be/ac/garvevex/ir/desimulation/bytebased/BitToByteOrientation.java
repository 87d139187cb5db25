/*
 * Connector layouts a BitToByte block can be built with.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

public enum BitToByteOrientation {
	VerticalInputsLeft,
	HorizontalInputsTop,
	HorizontalInputsBottom,
	VerticalOutputsLeftUpsideDown
	
}
