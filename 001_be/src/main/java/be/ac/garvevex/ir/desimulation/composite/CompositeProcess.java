package be.ac.garvevex.ir.desimulation.composite;

/**
 * Implemented by processes whose internal behavior is given by a submodel rather than by their own
 * code.
 */
public interface CompositeProcess
{
  /**
   * Get the submodel that describes the internal behavior of this
   * composite process.
   *
   * <p>This must be a subclass of the SubModel class.
   */
  public SubModel
  getSubModel();
}
