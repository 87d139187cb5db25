/*
 * Stand-in for edu.cmu.tetrad.data.ContinuousVariable of the old (column-based) Tetrad library,
 * which no package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

import java.io.Serializable;

/** A variable with real values; the missing value is NaN. */
public class ContinuousVariable implements Variable, Serializable {
    private static final long serialVersionUID = 23L;

    private String name;
    private String units;

    public ContinuousVariable(String name) {
        this(name, "");
    }

    public ContinuousVariable(String name, String units) {
        this.name = name;
        this.units = units;
    }

    /** The value that marks a missing datum. */
    public static double getDoubleMissingValue() {
        return Double.NaN;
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
