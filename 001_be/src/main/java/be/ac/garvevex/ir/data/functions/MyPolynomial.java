/*
 * Evaluates a polynomial with coefficients in ascending order, and its derivative, by building
 * powers of x one term at a time. The array is kept by reference, so later changes by the caller
 * alter results.
 */
package be.ac.garvevex.ir.data.functions;

class MyPolynomial implements FunctieMetAfgeleide { // Deze heeft de vorm: y = f(x) = a_0 + a_1 * x + a_2 * x^2 + ...
	
	double[] coefficients;
	
	MyPolynomial(double[] coefficients) {
		this.coefficients = coefficients;
	}

	public double f(double x) {
		double y = 0;
		double powerOfX = 1;
		for (int i=0; i<coefficients.length; i++) {
			y += powerOfX * coefficients[i];
			powerOfX *= x;
		}
		return y;
	}
	
	/**
	 * coefficients {1,2,3} at x = 2: f gives 1 + 4 + 12 = 17, and this gives 2 + 2*2*3 = 14.
	 */
	public double afgeleide(double x) {
		double y = 0;
		double powerOfX = 1;
		for (int i=1; i<coefficients.length; i++) {
			y += i * powerOfX * coefficients[i];
			powerOfX *= x;
		}
		return y;
	}

}
