/*
 * Serializable real function of one variable, evaluated through valueAt.
 */
package be.ac.garvevex.ir.data;

import java.io.Serializable;

public interface Function extends Serializable {
	long serialVersionUID = 23;

	public double valueAt(double d);
	public String toString();
}
