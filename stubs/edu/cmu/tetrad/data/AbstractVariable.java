/*
 * Stand-in for edu.cmu.tetrad.data.AbstractVariable of the old (column-based) Tetrad library, which
 * no package registry serves in this form: the name and units that ContinuousVariable and
 * DiscreteVariable share.
 */
package edu.cmu.tetrad.data;

import java.io.Serializable;

/** A variable with a name and units; it prints as its name. */
public abstract class AbstractVariable implements Variable, Serializable {
    private static final long serialVersionUID = 23L;

    private String name;
    private String units;

    protected AbstractVariable(String name, String units) {
        this.name = name;
        this.units = units;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String toString() {
        return name;
    }
}
