/*
 * Stand-in for edu.cmu.tetrad.data.DiscreteDataSet of the old (column-based) Tetrad library, which
 * no package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

/** A data set meant for discrete columns. */
public class DiscreteDataSet extends DataSet {
    private static final long serialVersionUID = 23L;

    public DiscreteDataSet() {
    }
}
