/*
 * Number subclass storing a double, narrowing it by cast for int, long and float, plus a
 * fixed-decimal text form.
 */
package be.ac.garvevex.ir.util;

/**
 * A wrapper for a number, which can be int, double, float, ...
 */
public class Numeric extends Number {
	/**
	 * Double.MIN_VALUE is the smallest positive double, not the most negative one.
	 */
	public static double MIN_VALUE = Double.MIN_VALUE;
	public static double MAX_VALUE = Double.MAX_VALUE;
	public static double NEGATIVE_INFINITY = Double.NEGATIVE_INFINITY;
	public static double POSITIVE_INFINITY = Double.POSITIVE_INFINITY;
	public static double NaN = Double.NaN;
	public double  value;
	public Numeric(double val) {
		value = (double)val;
	}
	public int     intValue()    {return (int)value;}
	public long    longValue()   {return (long)value;}
	public float   floatValue()  {return (float)value;}
	public double  doubleValue() {return value;}
	/**
	 * Truncates rather than rounds: for -2.75 with 1 decimal, integer part 2 gives "-2." and
	 * 0.75*10 gives digit 7, so "-2.7"; non-negative values start with a space, and 0 decimals
	 * leaves a trailing dot.
	 */
	public String toString(int decimals){
		String       s=new String();
		char         n=' ';
		int          i;
		long         j;
		double       t=value;
		t = Math.abs(t);
		j = (long)t;
		if(value < 0) n='-';
		s += String.valueOf(n)+j+".";
		t -= j;
		for(i=0;i<decimals;i++){
			t=Math.abs(10*t);
			j=(int)t;
			s += j;
			t -= j;
		}
		return s;
	}
}
