/*
 * Stand-in for edu.cmu.tetrad.data.Variable of the old (column-based) Tetrad library, which no
 * package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

/** A named variable (with units) of a data set. Implementations print as their name. */
public interface Variable {
    String getName();

    void setName(String name);

    String getUnits();

    void setUnits(String units);
}
