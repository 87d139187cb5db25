package be.ac.garvevex.ir.util;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A small slider to change one end of a range (e.g. the maximum or minimum of a chart axis). Its
 * knob rests in the middle; when the user lets it go at a distance from the middle, resizeValue
 * gets the current value moved by that fraction of the current range (a full drag to one end =
 * one range), and the knob goes back to the middle.
 */
public abstract class ResizeSlider extends JSlider implements ChangeListener {

	private static final int HALF = 50;
	/** Whether the slider changes the maximum (true) or the minimum (false) of the range. */
	private final boolean max;

	public ResizeSlider() {
		this(HORIZONTAL, true);
	}

	public ResizeSlider(boolean max) {
		this(HORIZONTAL, max);
	}

	public ResizeSlider(int orientation) {
		this(orientation, true);
	}

	public ResizeSlider(int orientation, boolean max) {
		super(orientation, -HALF, HALF, 0);
		this.max = max;
		setOpaque(false);
		setToolTipText("Drag to change the " + (max ? "maximum" : "minimum"));
		addChangeListener(this);
	}

	public void stateChanged(ChangeEvent e) {
		if (getValueIsAdjusting() || getValue() == 0)
			return;
		float fraction = getValue() / (float) HALF;
		float newValue = getCurrentValue() + fraction * getCurrentRange();
		setValue(0);
		resizeValue(newValue);
	}

	protected abstract float getCurrentValue();

	protected abstract float getCurrentRange();

	protected abstract void resizeValue(float newValue);
}
