package be.ac.garvevex.ir.desimulation.composite;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ProcessTestPanel;
import be.ac.garvevex.ir.desimulation.SimulationFrame;
import be.ac.garvevex.ir.graph.Connector;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JOptionPane;

/**
 * This is a utility class to test the internals of a submodel.
 * It extracts the model of the process and then creates input
 * and output connectors to be able to run the model in a test
 * environment.
 */

public final class SubModelTester
{
  /**
   * Test a submodel created from one of the node-based
   * components.
   *
   * @param componentName the component name.
   */

  public
  SubModelTester(String componentName)
  {
    // The name is tried first relative to be.ac.garvevex.ir.desimulation, then as a full class name.
    // Any failure here ends the VM with status -1.
    Class creator = null;
    try {
      creator = Class.forName("be.ac.garvevex.ir.desimulation."+componentName);
    }
    catch (ClassNotFoundException e1) {
      try {
        creator = Class.forName(componentName);
      }
      catch (ClassNotFoundException e2) {
        System.err.println("In constructing SubModelTester: component "+
                           componentName+" does not exist");
        System.exit(-1);
      }
    }

    Object createdComponent = null;
    try {
      // Needs a public no-argument constructor.
      createdComponent = creator.newInstance();
    }
    catch (Exception e) {
      System.err.println("In constructing SubModelTester: component "+
                         componentName+" cannot be instantiated");
      System.exit(-1);
    }

    if(! (createdComponent instanceof SubModel)) {
      System.err.println("In constructing SubModelTester: component "+
                         componentName+" is not a submodel (class SubModel)");
      System.exit(-1);
    }

    test((SubModel)createdComponent,componentName);
  }

  /**
   * Build a submodel with IO processes for each submodel
   * input and output and display it in a simulation frame.
   * @param rawClass this class must extend the SubModel class.
   */

  public
  SubModelTester(SubModel rawClass)
  {
    // The submodel's own name becomes the frame title.
    this(rawClass,rawClass.name());
  }

  public
  SubModelTester(SubModel rawClass, String componentName)
  {
    test(rawClass,componentName);
  }

  private void
  test(SubModel rawClass, String name)
  {
    // IO processes are added to this copy, not to rawClass.
    GraphModel model = new GraphModel(name);
    model.addNodes(rawClass.nodes());
    model.addLinks(rawClass.links());

    Connector[] connectors = null;
    try {
      Connector[] inputs = rawClass.getInputConnectors();
      Connector[] outputs = rawClass.getOutputConnectors();
      // Inputs come first, then outputs: 2 inputs and 1 output give input indices 0 and 1 and
      // output index 2.
      connectors = new Connector[inputs.length+outputs.length];
      System.arraycopy(inputs,0,connectors,0,inputs.length);
      System.arraycopy(outputs,0,connectors,inputs.length,outputs.length);
    }
    catch(Exception exc) {
      System.err.println("Error: unable to construct SubModelTester: "+
                         "failed to get connectors for submodel \""+name+
                         "\": "+exc.toString());
      System.exit(-1);
    }

    Rectangle visualArea = null;
    try {
      visualArea = rawClass.visualArea();
    }
    catch(Exception exc) {
      System.err.println("Error: unable to construct SubModelTester: "+
                         "failed to get visual area for submodel \""+name+
                         "\": "+exc.toString());
      System.exit(-1);
    }

    // Create an IO process for each input and output connector.

    try {
      // IO process ids follow the submodel's nodes: 4 nodes and 3 connectors give ids 4, 5 and 6.
      for(int i=0,_process_ctr=rawClass.nodes().toArray().length;
          i<connectors.length;
          i++,_process_ctr++) {
        if(connectors[i]==null) {
          throw new java.lang.NullPointerException();
        }

        Point p = ProcessTestPanel.calculateOutsidePoint(visualArea,connectors[i],kDistance);
        be.ac.garvevex.ir.desimulation.Process processIOProcessUI = ProcessTestPanel.createIOProcess(connectors[i],
                                                            p,
                                                            _process_ctr);
        model.addNode(processIOProcessUI);

        // Channel direction follows the connector. An input is fed from its IO process, and an
        // output feeds its IO process.
        model.addLink(connectors[i].isInput() ?
                         ProcessTestPanel.createChannel(processIOProcessUI.getConnector(0),
                                              connectors[i]) :
                         ProcessTestPanel.createChannel(connectors[i],
                                              processIOProcessUI.getConnector(0)));
      }
    }
    catch(Exception exc) {
      System.err.println("Error: unable to construct SubModelTester: "+
                         "failed to assign IO controls for submodel \""+name+
                         "\": "+exc.toString());
      System.exit(-1);;
    }

    new SimulationFrame(name,model,false);
  }

  /**
   * Main method to run this app.
   *
   * Lets the user choose the submodel to test from a list
   * of class names, which do not include the
   * be.ac.garvevex.ir.desimulation prefix.
   */

  public static void
  main(String[] args)
  {
    // Try to get one of the standard components.

    String[] components = { "digital.circuits.SRFlipFlopSubModel" };

    String choice = (String)
      JOptionPane.showInputDialog(null,"Choose a submodel",
                                  "SubModel Simulation",
                                  JOptionPane.QUESTION_MESSAGE,
                                  null,
                                  components,
                                  components[0]);

    if(choice == null) {
      System.exit(0);
    }

    new SubModelTester(choice);
  }

  private static final int kDistance = 60; // offset from the outside point where the output IO puts its
                                           // process.
}
