package be.ac.garvevex.ir.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Numeric numbers...
 * 
 * Contains static functions to work with numbers, e.g. truncate number
 * to a certain number of decimals.
 */

public class Numeric extends Number
{
	public double value;
	
	/**
	 * Like Double.MIN_VALUE, this is the smallest positive double, not the most negative one.
	 */
	static public double MIN_VALUE = Double.MIN_VALUE;
	
	static public double MAX_VALUE = Double.MAX_VALUE;
	
	static public double NEGATIVE_INFINITY = Double.NEGATIVE_INFINITY;
	
	static public double POSITIVE_INFINITY = Double.POSITIVE_INFINITY;
	
	static public double NaN = Double.NaN;
	
	
	public Numeric(double d)
	{
		this.value = d;
	}
	
	/**
	 * Returns the value of the specified number as an int. This may involve rounding
	 * or truncation.
	 */
	public int intValue()
	{
		return (int) value;
	}
	
	/**
	 * Returns the value of the specified number as an long. This may involve rounding
	 * or truncation.
	 */
	public long longValue()
	{
		return (long) value;
	}
	
/**
 * Returns the value of the specified number as an float. This may involve rounding
 * or truncation.
 */
public float floatValue()
{
	return (float) value;
}
	
	/**
	 * Returns the value of the specified number as an double.
	 */
	public double doubleValue()
	{
		return (double) value;
	}
	
	
	/**
	 * Writes the value with the given number of decimals (truncated),
	 * preceded by its sign or a space.
	 */
	 public String toString(int digits)
	 {
		// Digits are cut, not rounded, and come from the binary value of the double. Example:
		// -3.14159 with 2 digits gives "-3.14"; 2.5 with 0 digits gives " 2." with the point kept.
		char n = ' ';
		
		String s = new String();
		
		double t = Math.abs(value);
		long j = (long) t;

		if (value < 0) n = '-';
		s += "" + n + j + ".";
		t -= j;
		
		for (int i = 0; i < digits; i++)
		{
			t = Math.abs(10 * t);
			j = (int) t;
			s += (j);
			t -= j;
		}
		
		return s;
	}
	
    /**
     * For testing
     */
    public static void main(String args[])
    {
	System.out.println(ssround("45.694", 0));
	double d = 2.33456e-5;
	
	double t = 59.999999;
	double x = 89.99;
	double f = 45.69499;
	System.out.println("t = " + tr(t,2)+ "; x = " + tr(x,1)+ "; f = " + tr(f,2));
	
	t = 99.999999;
	x = 0.99;
	f = 0.995;
	System.out.println("t = " + tr(t,2)+ "; x = " + tr(x,1)+ "; f = " + tr(f,2));
	
	System.out.println(ssround("45.694",2));
	System.out.println(ssround("44.499",2));
	System.out.println(ssround("59.999",2));
    }
    
    /** 
     * @return degrees of given rads.
     */
    public static int deg(double radians)
    {
    	// The int cast truncates before the modulo, and Java's % keeps the sign. So 7 radians give
    	// 401, then 41; -1 radian gives -57.
    	return (int)(radians * 180 / Math.PI) % 360;
    }

    /** 
     * @return degrees of given rads.
     */
    public static int rad2deg(double radians)
    {
    	return deg(radians);
    }
	
	/** The default number of significant digits */
	public static int DEFAULT_SIGNIFICANT_DIGITS = 4;
	
    /**
     * Rounding a double number to DEFAULT_SIGNIFICANT_DIGITS <b>significant</b> digits.
     */
    public static double rs(double x)
    {
    	return roundSignificant(x, DEFAULT_SIGNIFICANT_DIGITS);
    }
    
    /** see rs(double) */
    public static double rs(double x, int nbrSignificantFigures)
    {
    	return roundSignificant(x, nbrSignificantFigures);
    }
    
    /**
     * Rounding a double number to the given number of <b>significant</b> digits.
     */
    public static double roundSignificant(double x, int nbrSignificantFigures)
    {
    	// The BigDecimal holds the exact binary value of x. A NaN or infinite x throws
    	// NumberFormatException.
    	BigDecimal bd = new BigDecimal(x);
    	// MathContext rounds HALF_UP, so 123.456 with 4 figures gives 123.5. With 0 figures
    	// precision is unlimited and x comes back unchanged; a negative count throws
    	// IllegalArgumentException.
    	bd = bd.round(new MathContext(nbrSignificantFigures));
    	double rounded = bd.doubleValue();
    	return rounded;
    }
	
	/** tr stands for "trunc" */
	public static String tr(double x, int prec)
	{
		return truncate(x, prec);
	}
	
	/**
	 * Truncating a number to the given number of digits
	 */
	public static String truncate(double x, int prec)
	{
		if(prec < 0)
		{
			return x + ""; // = as if trunc to Infinity digits...
		}
		// Zero, NaN and the infinities are returned as their plain text, such as "0.0", "NaN" or
		// "Infinity".
		if (x == 0.0) {
			return x + "";
		}
		if (isNaN(x) == true) {
			return x + "";
		}
		if (isPlusInfinity(x) == true) {
			return x + "";
		}
		if (isMinusInfinity(x) == true) {
			return x + "";
		}
		
		if (x != Double.POSITIVE_INFINITY && x != Double.NEGATIVE_INFINITY)
		{
			String ss = "";
			String newss = "";
			Double xx = new Double(x);
			ss = xx.toString();
			// Despite the name, the last kept digit of the Double.toString text is rounded half
			// up. 45.69499 with prec 2 gives "45.69"; 59.999999 gives "60.00".
			newss = ssround(ss,prec);
			return newss;
		}
		else {
			return x + "";
		}
	}
	
	/** tr stands for "trunc" */
	public static String tr(float x, int prec)
	{
		return truncate(x, prec);
	}
	
	/**
	 * Truncating a number to the given number of digits
	 */
	public static String truncate(float x, int prec)
	{
		if(prec < 0) return x + "";
		if (x == 0) return x + "";
		if (isNaN(x) == true) return x + "";
		if (isPlusInfinity(x) == true) return x + "";
		if (isMinusInfinity(x) == true) return x + "";
				
		String ss = "";
		String newss = "";
		Float xx = new Float(x);
		// Works on the Float.toString text, so the digits can differ from the double form of the
		// same value.
		ss = xx.toString();
		newss = ssround(ss,prec);
		return newss;
	}  
	
	/** test: make readable with the given precision */
	public static String tr(double[] arr, int prec)
	{
		// A null array prints like an empty one.
		if(arr == null) return "[]";
		
		StringBuffer text = new StringBuffer();
		text.append("[");
		for(int i = 0; i < arr.length; i++)
		{
			if(i > 0) text.append(",");
			text.append(tr(arr[i], prec));
		}
		text.append("]");
		return text.toString();
	}
	
	/** trf stands for "trunc fixed columns" */
	public static String trf(int x, int nbrCol)
	{
		return truncateFixedColumn(x, nbrCol);
	}
	
	public static String trf(float x, int nbrCol)
	{
		return truncateFixedColumn(x, nbrCol);
	}
	
	public static String trf(double x, int nbrCol)
	{
		return truncateFixedColumn(x, nbrCol);
	}
	
	public static String trf(double x, int prec, int nbrCol)
	{
		return truncateFixedColumn(x, prec, nbrCol);
	}
	
	public static String truncateFixedColumn(int x, int nbrCol)
	{
			return Strings.padLeft("" + x,nbrCol);
	}
	
	public static String truncateFixedColumn(float x, int nbrCol)
	{
		// Leaves room for the sign, the point and the leading digits: nbrCol 8 gives prec 5, and
		// nbrCol 4 gives prec 2.
		return truncateFixedColumn(x, nbrCol > 5 ? nbrCol - 3 : nbrCol - 2, nbrCol);
	}
	
	public static String truncateFixedColumn(float x, int prec, int nbrCol)
	{
		String str = truncate(x, prec);
		int posE = str.indexOf('E');
		if(str.length() > nbrCol && posE > 0)
			str = truncate(x, prec - (str.length() - nbrCol)); // use less prec to represent
		return addWhiteSpace(str, nbrCol);
	}
	
	public static String truncateFixedColumn(double x, int nbrCol)
	{
		return truncateFixedColumn(x, nbrCol > 5 ? nbrCol - 3 : nbrCol - 2, nbrCol);
	}
	
	public static String truncateFixedColumn(double x, int prec, int nbrCol)
	{
		String str = truncate(x, prec);
		int posE = str.indexOf('E');
		// Only exponent forms are shortened, by dropping as many digits as the text overflows.
		// Example: 1.234567E-5 at prec 5 gives "1.23457E-5", two characters too long for 8
		// columns, so prec 3 gives "1.235E-5". Other strings may still be wider than nbrCol.
		if(nbrCol > 3 && str.length() > nbrCol && posE > 0)
			str = truncate(x, prec - (str.length() - nbrCol)); // use less prec to represent
		return addWhiteSpace(str, nbrCol);
	}
	
	/** Adds left padding with white space to length if necessary */
	public static String addWhiteSpace(String str, int nbrCol)
	{
		int n = nbrCol - str.length();
		// Strings already at or over nbrCol come back unchanged, never cut.
		if(n < 1) return str;
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < n; i++) buf.append(' ');
		buf.append(str);
		return buf.toString();
	}
	
	/**
	 * Attempts to truncate a number according to prec
	 */
	private static String ssround(String ss, int prec)
	{
		String newss1 = "";
		String newss2 = "";
		String newss3 = "";
		int posdot = 0;
		int pose = 0;
		int posf = 0;
		int posplace = 0;
		
		// prec counts digits after the point in the text. In exponent form that is the mantissa,
		// so "2.33456E-5" with prec 2 gives "2.33E-5".
		if(prec < 0) throw new IllegalArgumentException("precision less than zero places");
		posf = ss.length()-1;
		pose = ss.indexOf('E');
		posdot = ss.indexOf('.');
		posplace = posdot + prec;
		if (pose > 0)
		{
			if (posplace < pose)
			{ //fine
				if (posplace+1 < pose)
				{
					// Keeps one digit more than prec, so subround can round on it and drop it.
					newss1 = subround(ss.substring(0,posplace+2));
				}
				else
				{
					newss1 = ss.substring(0,posplace+1);
				}
			}
			else
			{ //float limit exceeded
				// The mantissa has no more than prec digits, so it is kept whole.
				newss1 = ss.substring(0,pose);
			}
			newss2 = ss.substring(pose,posf+1);
			newss3 = newss1.concat(newss2);
		}
		else if (posplace < posf)
		{ //ok
			if (posplace+1 <= posf)
			{
				newss3 = subround(ss.substring(0,posplace+2));
			}
			else
			{
				newss3 = ss.substring(0,posplace+1);
			}
		}
		else
		{ //big enough
			newss3 = ss;
		}
		
		// With prec 0 the rounded text ends in a point, which is cut: "45.694" gives "46".
		if (newss3.endsWith(".")) return newss3.substring(0,newss3.length()-1);
		else return newss3;
	}
	
	/**
	 * Drops the last digit of the given number string, rounding the
	 * remaining digits half up.
	 */
	private static String subround(String ss)
	{
		int ii = 0;
		int jj = 0;
		int posdot = 0;
		int n = ss.length();
		int[] iss = new int[n+1];
		boolean finish = false;
		String newss = "";
		
		posdot = ss.indexOf('.');
		for (int i = 0; i < n; i++)
		{
			iss[i] = (int) ss.charAt(i);
		}
		// These are char codes: 52 is '4', 58 is one past '9', and 48 is '0'. A last digit from 0
		// to 4 is simply dropped; otherwise a carry runs leftward, skipping the point.
		if (iss[n-1] <= 52) finish = true;
		jj = n-2;
		boolean need_extra_digit = false;
		while (!finish)
		{
			if (jj == posdot) jj--;
			iss[jj]++;
			if (iss[jj] < 58) // still a digit
				break;
			iss[jj] = 48;
			// A carry out of the leading digit adds a 1 in front: "99.999" becomes "100.00", and
			// "-9.99" becomes "-10.0".
			if (--jj < 0 || iss[jj] == '-') // the start of the digits is reached
			{ // add a 1 before the given digits:
				need_extra_digit = true;
				break;
			}
		}
		StringBuffer strbuff = new StringBuffer();
		int firstDigit = 0;
		if(need_extra_digit)
		{
			if(iss[0] == '-') // keep the sign in front
			{
				strbuff.append('-');
				firstDigit = 1;
			}
			strbuff.append('1');
		}
		for (int k = firstDigit; k < n-1 ; k++)
		{
			strbuff.append((char) iss[k]);
		}
		newss =strbuff.toString();
		return newss;
	}
	
	// ---------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------------------------------------------------------------------------
	
	  /**
	   * @return true if x is positive or negative infinity.
	   */
	  public static boolean isInfinity(double x)
	  {
	    boolean test;
	    test = false;
	    if (x == Double.POSITIVE_INFINITY) {
	      test = true;
	    }
	    if (x == Double.NEGATIVE_INFINITY) {
	      test = true;
	    }

	    return test;
	  }

	   /**
	   * @return true if x is positive or negative infinity.
	   */
	  public static boolean isInfinity(float x)
	  {
	    boolean test;
	    test = false;
	    if (x == Float.POSITIVE_INFINITY) {
	      test = true;
	    }
	    if (x == Float.NEGATIVE_INFINITY) {
	      test = true;
	    }

	    return test;
	  }
	  
	  /**
	   * @return true if x is positive infinity.
	   */
	  public static boolean isPlusInfinity(double x)
	  {
	    boolean test;
	    test = false;
	    if (x == Double.POSITIVE_INFINITY) {
	      test = true;
	    }
	    return test;
	  }

	   /**
	   * @return true if x is positive infinity.
	   */
	  public static boolean isPlusInfinity(float x)
	  {
	    boolean test;
	    test = false;
	    if (x == Float.POSITIVE_INFINITY) {
	      test = true;
	    }

	    return test;
	  }
	  
	  /**
	   * @return true if x is negative infinity.
	   */
	  public static boolean isMinusInfinity(double x)
	  {
	    boolean test;
	    test = false;
	    if (x == Double.NEGATIVE_INFINITY) {
	      test = true;
	    }
	    return test;
	  }

	   /**
	   * @return true if x is negative infinity.
	   */
	  public static boolean isMinusInfinity(float x)
	  {
	    boolean test;
	    test = false;
	    if (x == Float.NEGATIVE_INFINITY) {
	      test = true;
	    }

	    return test;
	  }
	  
	  /**
	   * @return true if x is not a number.
	   */
	  public static boolean isNaN(double x)
	  {
	    boolean test;
	    test = false;
	    // Only NaN compares unequal to itself.
	    if (x != x) {
	      test = true;
	    }
	    return test;
	  }
	  
	   /**
	   * @return true if x is not a number.
	   */
	  public static boolean isNaN(float x)
	  {
	    boolean test;
	    test = false;
	    if (x != x) {
	      test = true;
	    }

	    return test;
	  }

	  
}
