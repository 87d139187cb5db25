package be.caldelin.http;

public class testprimes {

	/**
	 * Searches for numbers x with an even number of digits for which x times y,
	 * y being the digits of x in reverse order, equals z, the digits of x followed by y.
	 */
	public static void main(String[] args) {
	long z=0;
	for (int x = 10000; x < 1000000000;x++ ){
		int n = (int)Math.log10(x);
		// For x=123456, n=5 and m=6; only x with an even m is reversed and tested.
		int m = n+1;
		if (m%2==0){
			int deler = (int)Math.pow(10,n);
			int factor = 1;
			int y = 0;
			int rest = x;
			// Reverses the digits of x, e.g. 123456 gives y=654321.
			while (deler>1){
				int dec = rest/deler; 
				rest = rest%deler;
				y = y+factor*dec;
				deler = deler/10;
				factor = factor*10;
			}
			y = y+factor*rest;
			z = x*(long)Math.pow(10,m)+y;
			if ((long)x*y==z){
					System.out.println("z="+z+" x*y="+((long)x*y));
			}
		}


	}
	System.out.println("last one z = "+z);

	



	}

}
