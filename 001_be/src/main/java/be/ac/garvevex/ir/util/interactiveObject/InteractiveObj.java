package be.ac.garvevex.ir.util.interactiveObject;

/**
 * An object drawn on a panel that the user can work with through the mouse: an
 * InteractiveObjListener finds it under the pointer, passes left clicks and drags on to it, and
 * on a right click shows a popup menu with its attributes and its own menu items.
 */
public interface InteractiveObj {
	/** Whether the point (x,y) of the panel lies on this object. */
	boolean contains(int x, int y);

	/** The left mouse button was clicked on this object. */
	void leftMouseClicked();

	/** The object was dragged with the left mouse button to (x,y). */
	void leftMouseDragged(int x, int y);

	/** Tells the listener its attributes, through listener.Attribute(name, value). */
	void describeAttributes(InteractiveObjListener listener);

	/** Gives the listener its menu items, through listener.AddMenuItem(item). */
	void giveMenuItems(InteractiveObjListener listener);
}
