package be.ac.garvevex.ir.util;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A rectangle with the colour it is drawn in.
 */
public class ColoredRectangle extends Rectangle {
	private static final long serialVersionUID = 1L;
	private final Color mColor;

	public ColoredRectangle(Rectangle rect, Color color) {
		super(rect);
		mColor = color;
	}

	public Color getColor() {
		return mColor;
	}
}
