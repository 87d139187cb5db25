package be.ac.garvevex.ir.data;

import be.ac.garvevex.ir.util.Chrono;
import be.ac.garvevex.ir.util.StatUtils;

import java.util.Arrays;
import java.util.Random;

/**
 * Sorting algorithms on double arrays that count the comparisons and exchanges they do.
 */
public class Quicksort
{
	/**
	 * These counters are shared by every sort in this class, including the instance-based
	 * quicksort. Each public sort resets them on entry, so they only describe the most recent
	 * sort.
	 */
	private static long comparisons= 0;
	private static long exchanges= 0;
	
	/**
	 * quicksort(double[], double[]) sets this to false while it sorts and restores the previous
	 * value afterwards.
	 */
	public static boolean shuffle = true;
	
	static enum ALG {SELECTION, BUBBLE, QUICK, MERGE_RECURSIF, MERGE_NATURAL};		
    static ALG algorithm = ALG.QUICK;
    static boolean PRINT = false;
    
    /**
     * <span style="font-weight:bold;color:red;">Rearranges</span> the array in ascending order, using
     * the natural order.
     * @param a the array to be sorted
     */
    public static void quicksort(double[] a) 
    {
    	comparisons= 0;
    	exchanges= 0;
    	// The pivot is always a[right]. Shuffling makes it random, so already sorted input no
    	// longer drives the recursion to n^2 comparisons.
    	if (shuffle) 
    		shuffle(a); // To guard against worst-case 
    	quicksort(a, 0, a.length - 1);
    }
    
    public static void quicksort(double[] a, int left, int right) 
    {
        // Handles empty and one-element ranges. For an empty array the first call has right = -1.
        if (right <= left) return;
        int i = partition(a, left, right);
        quicksort(a, left, i-1);
        quicksort(a, i+1, right);
    }
    
    // partition a[left..right] so that:
    // * a[right] is moved to a[i]
    // * a[left..i-1] <= a[i]
    // * a[i+1..right] >= a[i]
    private static int partition(double[] a, int left, int right) 
    {
        // Both scans pre-increment or pre-decrement, so they start one step outside the range, at
        // left - 1 and at right.
        int i = left - 1;
        int j = right;
        while (true) 
        {
            // The scan stops on elements equal to the pivot. With many duplicates this still
            // splits the range near the middle instead of putting everything on one side.
            while (less(a[++i], a[right]))      // find item on left to swap
                ;                               // a[right] acts as sentinel
            // The right scan has no sentinel, so it needs the explicit j == left stop.
            while (less(a[right], a[--j]))      // find item on right to swap
                if (j == left) break;           // don't go out-of-bounds
            if (i >= j) break;                  // check if pointers cross
            exch(a, i, j);                      // swap two elements into place
        }
        // This puts the pivot at index i, its final sorted position, so the recursion leaves a[i]
        // out.
        exch(a, i, right);                      // swap with partition element
        return i;
    }

    // is array entry x less than y?
    private static boolean less(double x, double y) 
    {
    	// Sentinel stops and bounds-limited scans are counted as comparisons too.
    	comparisons++;
        if (x < y) return true;
        return false;
    }

    // exchange a[i] and a[j]
    private static void exch(double[] a, int i, int j) 
    {
        // A self-swap is not counted as an exchange.
        if (i==j) return;
        exchanges++;
        double swap = a[i];
        a[i] = a[j];
        a[j] = swap;
    }   
    /**
     * <span style="font-weight:bold;color:RED;">Rearranges</span> the array in a
     * uniformly random order.
     * 
     * @param a
     *            the array to be shuffled
     */
    private static void shuffle(double[] a)
    {
    	int N= a.length;
        for (int i = 0; i < N; i++) 
        {
            // Math.random() is in [0, 1), so r ranges from i to N-1 and never reaches N. Each
            // position takes a uniform pick from the elements not yet placed.
            int r = i + (int) (Math.random() * (N-i));   // between i and N-1
            exch(a, i, r);
        }
    }
    
    /**
     * <span style="font-weight:bold;color:rgb(255,102,0);">Rearranges</span> the first
     * <code>nbrShuffles</code> positions of the array with randomly chosen elements.
     * 
     * @param a
     *            the array to be shuffled
     * @param nbrShuffles
     *            the number of rearrangements needed, must not exceed the arrays length
     */
    private static void shuffle(double[] a, int nbrShuffles)
    {
    	int N= a.length;
        // nbrShuffles must be at most a.length, otherwise a[i] is indexed past the end.
        for (int i = 0; i < nbrShuffles; i++) 
        {
            int r = i + (int) (Math.random() * (N-i));   // between i and N-1
            exch(a, i, r);
        }
    }
    
	/**
	 * Return the nbr of comparisons done during the last sort.
	 * 
	 * @return nbr of comparisons done during the last sort.
	 */
	public static long nbrComparison()
	{
		return comparisons;
	}
    
	/**
	 * Return the nbr of swaps done during the last sort.
	 * 
	 * @return nbr of swaps done during the last sort.
	 */
	public static long nbrSwaps()
	{
		return exchanges;
	}
    
    /**
     * The constructor sorts the array in place. The object exists only so that swap and isLess can
     * be overridden.
     */
    public Quicksort(double[] array)
    {
    	comparisons= 0;
    	exchanges= 0;
    	
    	if (shuffle) 
    		shuffle(array); // To guard against worst-case 
        quicksortRec(array, 0, array.length - 1);    	
    }
    
    // quicksort the subarray from a[lo] to a[hi]
    private void quicksortRec(double a[], int lo, int hi) 
    { 
        if (hi <= lo) return;
        int j = partition2(a, lo, hi);
        quicksortRec(a, lo, j-1);
        quicksortRec(a, j+1, hi);
    }

    // partition the subarray a[lo..hi] around a[hi] so that a[lo..i-1] <= a[i] <= a[i+1..hi]
    // and return the index i.
    private int partition2(double a[], int lo, int hi) 
    { 
        int i = lo - 1, j = hi; 
        while (true) 
        { // find item on lo to swap, a[hi] acts as sentinel
            while (isLess(a[++i], a[hi])) 
                ; 
            
            // find item on hi to swap   
            while (isLess(a[hi], a[--j]))
                if (j == lo) break;      
            
            // check if pointers cross   
            if (i >= j) break;         
            
            // Going through the overridable swap lets a subclass mirror every move made during
            // partitioning.
            swap(a, i, j);                // swap two elements into place  
        } 
        swap(a, i, hi);               // swap with partitioning item  
        return i;    
    }    

    // is v < w ?
    protected boolean isLess(double v, double w) 
    {      
		comparisons++;
        if (v < w) return true;
        return false;
    }

    // swap a[i] with a[j]
    protected void swap(double a[], int i, int j) 
    {      
        if (i==j) return;
        exchanges++;
        double swap = a[i]; 
        a[i] = a[j]; 
        a[j] = swap; 
    }
    
    /**
     * Sorts a and rearranges B in the same way. Shuffling is off during this sort.
     * @param a
     * @param B
     */
    public static void quicksort(final double a[], final double[] B) {
    	if(a.length!=B.length) throw new IllegalArgumentException("a and b should be of equal length!");
    	// The shuffle moves elements with the static exch, not with swap, so B would not follow it
    	// and the pairs would come apart.
    	final boolean previousShuffle= shuffle;
    	shuffle=false;
        // All the sorting happens inside the constructor of this anonymous subclass, and the
        // instance is then discarded.
        new Quicksort(a) {
        	
        	@Override
        	protected void swap(double[] a, int i,
				int j) {
				// When i == j the swap on B below changes nothing, so skipping the early return is
				// harmless.
				super.swap(a, i, j);
				// also swap corresponding entries
				double tmp = B[i]; 
    		    B[i] = B[j]; 
    		    B[j] = tmp; 
			}
    	} ;
        shuffle= previousShuffle;
        return;
    }

    /**
     * Any comparison with NaN is false, so NaN entries never cause a false result.
     */
    public static boolean isSorted(double[] array)
    {
    	for(int i= 1; i < array.length; i++)
    		if (array[i] < array[i-1]) return false;
    		
    	return true;
    }
   /**
    *  look for smalles in array vanaf vanaf,
    *  exchange smalles met a[vanaf]    
    * 
    * @param array
    */
    public static void selectionSort(double[] array)
    {
    	comparisons= 0;
    	exchanges= 0;
    	
    	// After length-1 passes the last element is already the largest, so it needs no pass.
    	for (int i= 0; i < array.length - 1; i++)
    	{
    		int minIndex= indexMinimumVanaf(array, i);
    		exch(array, i, minIndex);
    	}
    }
  
    /**
     * Requires vanaf < array.length. Because the test is strict, ties keep the first minimum
     * found.
     */
    public static int indexMinimumVanaf(double[] array, int vanaf)
    {
    	double min= array[vanaf];
    	int minIndex= vanaf;
    	
    	for(int i= vanaf + 1; i <array.length; i++)
    	{
    		if (array[i] < min)
    		{
    			min= array[i];
    			minIndex= i;
    		}
    		comparisons++;
    	}  	    	
    	return minIndex;
    }
    
    public static void bubbleSort(double[] array)
    {
    	comparisons= 0;
    	exchanges= 0;
    	
    	// Pass i moves the smallest of a[i..] down to a[i]. The loop stops after a pass with no
    	// exchanges, which happens at the latest when the inner loop becomes empty.
    	for (int i= 0;; i++)
    	{
    			boolean sorted= true;
    		   	for(int j= array.length - 1; j > i; j--)
		    	{
		    		if (array[j] < array[j- 1])
		    		{
		    			exch(array, j, j - 1);
		    			sorted= false;
		    		}
		    		comparisons++;	    		
		    	} 		
			   	if (sorted) return;
    	}
    }
    
    public static double[] mergeSortQueue(double[] array)
    {
    	comparisons= 0;
    	exchanges= 0;
    	
    	FIFOQueue<double[]> queue= new FIFOQueue<double[]>(array.length);
    	    	
    	int start= 0;
    	// This splits the input into maximal ascending runs. For example, [3,5,1,2,4] gives [3,5]
    	// and [1,2,4].
    	for (int i= 1; i < array.length; i++)
    	{
    		if (array[i]<array[i-1]) 
    		{
    			queue.add(Arrays.copyOfRange(array, start, i)); 
    			start= i;
    		}    			
    	}
    	
    	queue.add(Arrays.copyOfRange(array, start, array.length)); 
    	
    	// Each round merges the two oldest runs and appends the result at the tail, so merged runs
    	// grow in rounds of roughly equal size.
    	while (queue.size() > 1)
    	{
    		double[] 	arr1= queue.get(),
    					arr2= queue.get();
    		
    		double[] arr3= merge(arr1,arr2); 		
    		queue.add(arr3);
    	}
    	
    	// merge counts one copy per element. Dividing by 3 expresses copies as swap-equivalents of
    	// three assignments each. The integer division truncates, so 10 copies become 3.
    	exchanges= exchanges/3;
    	return queue.get();
    }

    public static double[] mergeSortRecursief(double[] array)
    {
    	comparisons= 0;
    	exchanges= 0;
    	
    	double[] result= mergeSortRecursiefRec(array);
    	exchanges= exchanges/3;
    	return result;
    }
    
    private static double[] mergeSortRecursiefRec(double[] array)
    {
    	// For odd lengths arr1 gets the shorter half, so length 5 splits 2 and 3. Lengths 0 and 1
    	// still work because merge copies the non-empty side.
    	int halveLengte= array.length/2;
    	double[] 	arr1= Arrays.copyOfRange(array, 0, halveLengte),
				arr2= Arrays.copyOfRange(array, halveLengte, array.length);
    	// Recursive sortering

    	if (arr1.length> 1) arr1= mergeSortRecursiefRec(arr1);
    	if (arr2.length> 1) arr2= mergeSortRecursiefRec(arr2);
    	
    	double[]  arr3= merge(arr1,arr2);
    	
    	return arr3; 
    }    
    
    private static <T> double[] merge(double[] array1, double[] array2)
	{
		double[] result= new double[array1.length + array2.length];

		int i= 0, j= 0, k= 0;
		while (i < array1.length && j < array2.length)
		{
			if (array1[i] < array2[j])
				result[k++]= array1[i++];
			else
				result[k++]= array2[j++];
			// Only elements taken in this loop are compared. The tail copies below count as copies
			// only.
			comparisons++;
			exchanges++;
		}

		while (i < array1.length)
		{
			result[k++]= array1[i++];
			exchanges++;
		}

		while (j < array2.length)
		{
			result[k++]= array2[j++];
			exchanges++;
		}

		return result;
	}    

    public static void main(String[] args)
    {
    	final int arraySize=(args.length>0)?Integer.parseInt(args[0]):1000;
     	
    	PRINT=false;

	    compAndExchIfoN(50, 50, arraySize);
   }

	public static double testRandom(int arraySize)
	{ 
	    // Random values in [0, 1).
	    double[] array= new double[arraySize];
	    for(int i= 0; i < arraySize; i++)
	      array[i]= Math.random();
	    
	    return testArray(array);
	}
	
	public static double testArray(double[] array)
	{
		Chrono chrono= new Chrono();
		switch (algorithm)
		{
			case SELECTION: selectionSort(array); break;
			case BUBBLE: bubbleSort(array); break;
			case QUICK: quicksort(array); break;
			// The merge sorts return a new array and leave the argument unsorted, so the result is
			// reassigned for isSorted and the length below.
			case MERGE_RECURSIF: array= mergeSortRecursief(array); break;
			case MERGE_NATURAL: array= mergeSortQueue(array); break;
		}			
		double elapsed= chrono.stop() / 1000;
		
	    if (!isSorted(array))
	    	System.err.println("Problem with " + algorithm + " array is not sorted");
	    
	    if (PRINT)
	    	System.out.println(algorithm + ":   " + elapsed + " microseconds");
	    
		int arraySize= array.length;
		// For n = 1000, log2 is about 9.97, so nlogn = 9965.
		int nlogn= (int) (arraySize*StatUtils.log2(arraySize));
		if (PRINT)
		{
			System.out.println("#elements: " + arraySize + " (n log n = " + (nlogn) + "; n^2 = " + arraySize*arraySize + ")");
			System.out.println("Comparisons: " + comparisons + " (" + ((int) (100*comparisons/nlogn)) + "%; " + (((int) (100*comparisons/(arraySize*arraySize))) + "%)"));
			System.out.println("Exchanges:   " + exchanges);
		}
		return elapsed;
	}
	
	public static FrequencyTable testRandom(int nbrTests, int arraySize)
	{ 
		PRINT =false;
	    FrequencyTable 	nbrExchanges= new FrequencyTable("Aantal uitwisselingen voor " + arraySize + " elementen.", 3000f, 4000f, 200),
						nbrComparisons= new FrequencyTable("Aantal vergelijkingen voor " + arraySize + " elementen", 10000f, 15000f, 200);

	    for(int i= 0; i < nbrTests; i++)
	    {
	    	System.out.print(".");
	    	testRandom(arraySize);
	    	// The counters are read immediately, because the next sort resets them.
	    	nbrComparisons.PointAdded(comparisons);
	    	nbrExchanges.PointAdded(exchanges);
	    }
    	System.out.println();

		int nlogn= (int) (arraySize*StatUtils.log2(arraySize));
		System.out.println("#elements: " + arraySize + " (n log n = " + nlogn + "; 1.39 n log n = " + (1.39*nlogn)+" )");
	    
		System.out.println("Average number of comparisons :" + nbrComparisons.avg());
	    nbrExchanges.show();
		return nbrComparisons;
	}

	public static void testRandomIfoN(int nbrTests, int maxArraySize)
	{ 
		final XYData comparisonsVsN= new XYRawData("arraygrootte", "aantal vergelijkingen");

	    Random r= new Random();
	    for(int i= 0; i < nbrTests; i++)
	    {
	    	System.out.print(".");
	    	// nextInt gives a size from 0 to maxArraySize-1, so maxArraySize must be positive. A
	    	// size of 0 is possible.
	    	int arraySize= r.nextInt(maxArraySize);
	    	testRandom(arraySize);
	    	comparisonsVsN.add(arraySize, comparisons);
	    }
    	System.out.println();
    	
    	final ChartOptions opt= new ChartOptions(comparisonsVsN);
    	opt.addFunction(new UniVarFunction()
    			{
    				@Override
    				public double f(double x)
    				{
    					return 1.28*x*StatUtils.log2(x);
    				}
    			});   	    	
    	opt.addFunction(new UniVarFunction()
    	{
    		@Override
    		public double f(double x)
    		{
    			return x*StatUtils.log2(x);
    		}
    	});   	    	
    	opt.mConnectDataPoints= false;
    	opt.mMinMaxSliders= false;
    	opt.mShowCorrelation= false;
    	opt.mShowLegend= false;
    	opt.show();
	}

	public static void compAndExchIfoN(int nbrTests, final int STEP, final int maxArraySize)
	{
		final ChartOptions opt= new ChartOptions("#vergelijkingen sorteeralgoritmen"), 
		opt2= new ChartOptions("#kopies sorteeralgoritmen"),
		opt3= new ChartOptions("runtimes sorteeralgoritmen");

		for (ALG alg: ALG.values())
		{
			// testArray reads this static field. After the loop it keeps the last enum value.
			algorithm= alg;
			
			final XYRawData comparisonsVsN= new XYRawData("arraygrootte", "#");
			comparisonsVsN.SetName(alg + "");

			final XYRawData copiesVsN= new XYRawData("arraygrootte", "#");
			copiesVsN.SetName(alg + "");

			final XYRawData runtimesVsN= new XYRawData("arraygrootte", "ms");
			runtimesVsN.SetName(alg + "");


			for(int arraySize= STEP; arraySize <= maxArraySize; arraySize+= STEP)
		    {
		    	System.out.print(".");
		    	double run_time= testRandom(arraySize);
		    	runtimesVsN.add(arraySize, run_time);
		    	comparisonsVsN.add(arraySize, comparisons);
		    	// This converts swap-equivalents back to element copies. For merge sorts the
		    	// earlier truncation can leave this up to 2 below the real count.
		    	copiesVsN.add(arraySize, exchanges*3);
		    }
			
			opt.AddData(comparisonsVsN);
			opt2.AddData(copiesVsN);
			opt3.AddData(runtimesVsN);
		}
	    	
    	System.out.println();
	    	
    	opt.mConnectDataPoints= false;
    	opt.mMinMaxSliders= false;
    	opt.mShowCorrelation= false;
    	opt.mBlackToWhiteColors = true;
    	opt.mShowLegend= true;
    	opt.mXMin= 0;
    	opt.mYMin= 0;
    	opt.show();

    	opt2.mConnectDataPoints= false;
    	opt2.mMinMaxSliders= false;
    	opt2.mShowCorrelation= false;
    	opt2.mShowLegend= true;
    	opt2.mBlackToWhiteColors = true;
    	opt2.mXMin= 0;
    	opt2.mYMin= 0;
    	opt2.show();

    	opt3.mConnectDataPoints= false;
    	opt3.mMinMaxSliders= false;
    	opt3.mShowCorrelation= false;
    	opt3.mShowLegend= true;
    	opt3.mBlackToWhiteColors = true;
    	opt3.mXMin= 0;
    	opt3.mYMin= 0;
    	opt3.show();
	}

}
