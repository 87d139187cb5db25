/*
 * Serializable real function of one variable, evaluated through valueAt.
 */
package be.ac.garvevex.ir.data;

import java.io.Serializable;

public interface Function extends Serializable {
	public static final long serialVersionUID = 23; 
	
	double valueAt(double x);
	String toString();
}
