package be.ac.garvevex.ir.desimulation.composite;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.graph.Connector;

/**
 * This class is the super class of the submodel classes.
 */

public
abstract class SubModel
  extends GraphModel
{
  /**
   * Subclasses must not put null in either connector array: the bridge and the tester reject a
   * null entry.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor.  Just set the name.
   *
   * @param name the model name.
   */

  public
  SubModel(String name)
  {
    super(name);
  }

  /**
   * Get the input connectors.
   *
   * @return returns a possibly newly constructed array of
   *         connectors in input direction (input).
   */

  public abstract Connector[]
  getInputConnectors();

  /**
   * Get the output connectors.
   *
   * @return returns a possibly newly constructed array of
   *         connectors in output direction (output).
   */

  public abstract Connector[]
  getOutputConnectors();
}
