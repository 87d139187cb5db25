/*
 * Stand-in for edu.cmu.tetrad.data.Column of the old (column-based) Tetrad library, which no
 * package registry serves in this form. Only the members this program calls.
 */
package edu.cmu.tetrad.data;

import java.util.List;

/** A column of data: a list of values described by one variable. */
public interface Column extends List {
    Variable getVariable();

    /** The backing array itself (int[], double[], ...), which may be longer than size(). */
    Object getRawData();
}
