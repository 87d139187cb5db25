package be.ac.garvevex.ir.data.functions;

import be.ac.garvevex.ir.data.UniVarFunction;

/**
 * vindNulpuntMetNewton divides by afgeleide(x), so it must return the true derivative of f.
 */
interface FunctieMetAfgeleide extends UniVarFunction {

	/**
	 * De afgeleide van de functie. DIT IS NODIG ZODAT DE NEWTON-RAPHSON METHODE
	 * MET BEHULP VAN DEZE INTERFACE NULPUNTEN KAN TERUGVINDEN!
	 */
	double afgeleide(double x);
}
