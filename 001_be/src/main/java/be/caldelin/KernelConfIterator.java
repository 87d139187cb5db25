package be.caldelin;

/**
 * gotoNext writes each setting into the given conf and returns false when none remain. Call reset
 * to start over.
 */
interface KernelConfIterator{
	/** reset iterator*/
	void reset();
	/** alter configuration and advance state to next element
	 * 
	 * @param conf configuration to alter
	 * @return false if no more elements
	 */
	boolean gotoNext(KernelConf conf);
	/** number of configs this iterator object holds*/
	int nbrIterations();
	/** name of free parameter*/
	String freeParamName();
	/** value of free parameter*/
	double freeParam();
	/** whether the free parameter is on a logarithmic scale*/
	boolean logarithmicScale();
}
