/*
 * Panel holding a JSlider and an optional label that forwards each value change to the subclass's
 * positionChanged. Each constructor builds the slider first, then construct registers the panel as
 * change listener, lays slider and label along the chosen axis, and adds the label only when
 * non-empty.
 */
package be.ac.garvevex.ir.util;

import javax.swing.BoundedRangeModel;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class JJSlider extends JPanel implements ChangeListener {

	JSlider slider;

	public JJSlider(String label) {
		slider = new JSlider();
		// JSlider() is horizontal, yet VERTICAL is passed here, so the panel stacks the label
		// below a horizontal slider; the BoundedRangeModel and min/max constructors do the same.
		construct(slider, label, JSlider.VERTICAL);
	}

	public JJSlider(String label, int orientation) {
		slider = new JSlider(orientation);
		construct(slider, label, orientation);
	}

	public JJSlider(String label, BoundedRangeModel brm){
		slider = new JSlider(brm);
		construct(slider, label, JSlider.VERTICAL);
	}

	public JJSlider(String label, int min, int max) {
		slider = new JSlider(min, max);
		construct(slider, label, JSlider.VERTICAL);
	}

	public JJSlider(String label, int min, int max, int value){
		slider = new JSlider(min, max, value);
		construct(slider, label, JSlider.VERTICAL);
	}

	public JJSlider(String label, int orientation, int min, int max, int value){
		slider = new JSlider(orientation, min, max, value);
		construct(slider, label, orientation);
	}

	private void construct(JSlider slider1, String label, int orientation) {
		slider1.addChangeListener(this);
		setLayout(new BoxLayout(this, orientation == JSlider.HORIZONTAL?BoxLayout.X_AXIS:BoxLayout.Y_AXIS));
		add(slider1);
		if (label != null && !label.equals("")){
			add(new JLabel(label));
		}
	}

	public void stateChanged(ChangeEvent ev) {
		// Runs on every value change, including each step of a drag and any setValue call that
		// alters the value.
		positionChanged(slider.getValue());
	}

	public void setValue(int val){
		slider.setValue(val);
	}

	public int getValue(){
		return slider.getValue();
	}

	protected abstract void positionChanged(int position);

}
