/*
 * Stand-in for edu.cmu.tetrad.data.ContinuousDataSet of the old (column-based) Tetrad library, which
 * no package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

/** A data set meant for continuous columns. */
public class ContinuousDataSet extends DataSet {
    private static final long serialVersionUID = 23L;

    public ContinuousDataSet() {
    }
}
