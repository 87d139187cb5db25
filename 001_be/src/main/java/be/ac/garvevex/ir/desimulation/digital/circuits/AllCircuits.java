package be.ac.garvevex.ir.desimulation.digital.circuits;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This is the main-file. 
 * It will show you a ListBox in which you can choose which
 * digital components you want to play with. 
 *
 */
public class AllCircuits extends JPanel {

	/**
	 * Every entry after the heading must be the simple name of a GraphModel class with a
	 * no-argument constructor in one of the packages below. Selecting the heading itself ends the
	 * program through createObject.
	 */
	public static final String components[] = { "-----Circuits----",
			"HalfAdder", "FullAdder", "RippleCarryAdder", "Latch",
			"Latch_NOR", "Latch_variant", "SRFlipFlop", "SRFlipFlop_WithEnable" };

	/**
	 * Packages are searched in this order, and the first one that holds a class of the given name
	 * wins.
	 */
	public static final String packages[] = {
			"be.ac.garvevex.ir.desimulation.digital.circuits" };

	public static void main(String[] args) {
		// Display the ListBox and make the user choose a GraphModel
		Object selectedValue = JOptionPane.showInputDialog(null,
				"Choose a component", "Digital Circuit Simulation",
				JOptionPane.QUESTION_MESSAGE, null, components,
				components[0]);
		// Null means the dialog was cancelled or closed, so no simulation is started.
		if (selectedValue == null)
			return;

		// instantiate the GraphModel
		GraphModel mProcess = createGraphModel((String) selectedValue, packages);

		new SimulationFrame((String) selectedValue, mProcess, false);

	}

	/**
	 * Convenience methode for creating an object in a test-package. This
	 * factory uses the default package list as declared in
	 * AllCircuits.packages
	 */
	public static Object createObject(final String className) {
		return createObject(className, packages);
	}

	/**
	 * Factory methode for creating an object in given a list of test-packages.
	 */
	public static Object createObject(final String className,
			String[] packages) {
		Object object = null;
		Class clazz = null;

		boolean found = false;
		// The loop stops at the first package where the class loads, so later packages are not
		// tried.
		for (int i = 0; !found && (i < packages.length); i++) {
			try {
				String qualifiedName = packages[i] + "." + className;
				clazz = Class.forName(qualifiedName);
				found = true;
			}// keep trying if it does not work the first time.
			catch (ClassNotFoundException e) {
				found = false;
			}
		}
		// A class found in no package ends the JVM with status -1 instead of returning, so callers
		// never receive null from here.
		if (!found) {
			System.err
					.println("In constructing ProcessTestPanel: class '"
							+ className + "' does not exists");
			System.err
					.println("Or cannot be found. Add package names to list.");
			System.exit(-1);
		}

		try {
			// This needs an accessible no-argument constructor. Any failure, including an
			// exception thrown by that constructor, exits with -1.
			object = clazz.newInstance();
		} catch (InstantiationException e) {
			System.err
					.println("In constructing ProcessTestPanel: class '"
							+ className + "' cannot be instantiated");
			System.err.println("Does the class have a default constructor??");
			System.exit(-1);
		} catch (Exception e) {
			System.err
					.println("Error in constructing ProcessTestPanel: class '"
							+ className + "' cannot be instantiated");
			e.printStackTrace();
			System.exit(-1);
		}
		return object;
	}

	/**
	 * Factory methode for creating a GraphModel given a list of
	 * test-packages. Exits if the created object is not a GraphModel.
	 */
	public static GraphModel createGraphModel(final String className,
			final String[] packages) {
		Object object = createObject(className, packages);
		if (!(object instanceof GraphModel)) {
			System.err
					.println("In constructing AllCircuits: '"
							+ className + "' is not a GraphModel");
			System.exit(-1);
		}
		return (GraphModel) object;
	}
}
