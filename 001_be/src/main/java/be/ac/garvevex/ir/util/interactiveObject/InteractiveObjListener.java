package be.ac.garvevex.ir.util.interactiveObject;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Listens to the mouse on a panel and hands the events to the InteractiveObj under the pointer,
 * searched in the collections given by AddIntObjectCollection (the last added is searched first,
 * as it is drawn on top). A left click calls leftMouseClicked, a drag leftMouseDragged; a right
 * click opens a popup menu with the object's attributes (describeAttributes) and its menu items
 * (giveMenuItems). The collections are kept live, so objects added later are found too.
 */
public class InteractiveObjListener extends MouseAdapter {
	private final JComponent mComponent;
	private final List<Collection<?>> mCollections = new ArrayList<Collection<?>>();
	private InteractiveObj mSelected;
	private JPopupMenu mMenu;

	public InteractiveObjListener(JComponent component) {
		mComponent = component;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}

	/** Adds a collection whose InteractiveObj elements react to the mouse; other elements are skipped. */
	public void AddIntObjectCollection(Collection<?> objects) {
		mCollections.add(objects);
	}

	/** Adds the attribute "name: value" to the popup menu being built. */
	public void Attribute(String name, Object value) {
		JMenuItem item = new JMenuItem(name + ": " + value);
		item.setEnabled(false);
		mMenu.add(item);
	}

	/** Adds an item to the popup menu being built. */
	public void AddMenuItem(JMenuItem item) {
		mMenu.add(item);
	}

	/** The object under (x,y), or null. */
	private InteractiveObj find(int x, int y) {
		for (int c = mCollections.size() - 1; c >= 0; c--) {
			List<?> objects;
			try {
				objects = new ArrayList<Object>(mCollections.get(c));
			} catch (ConcurrentModificationException e) {
				continue;
			}
			for (Object o : objects)
				if (o instanceof InteractiveObj && ((InteractiveObj) o).contains(x, y))
					return (InteractiveObj) o;
		}
		return null;
	}

	public void mousePressed(MouseEvent e) {
		InteractiveObj obj = find(e.getX(), e.getY());
		if (obj != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)) {
			showMenu(obj, e);
			mSelected = null;
		} else
			mSelected = obj;
	}

	public void mouseReleased(MouseEvent e) {
		mSelected = null;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		InteractiveObj obj = find(e.getX(), e.getY());
		if (obj != null) {
			obj.leftMouseClicked();
			mComponent.repaint();
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (mSelected != null) {
			mSelected.leftMouseDragged(e.getX(), e.getY());
			mComponent.repaint();
		}
	}

	private void showMenu(InteractiveObj obj, MouseEvent e) {
		mMenu = new JPopupMenu();
		obj.describeAttributes(this);
		mMenu.addSeparator();
		obj.giveMenuItems(this);
		mMenu.show(mComponent, e.getX(), e.getY());
	}
}
