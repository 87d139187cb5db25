/*
 * Catalogues the kinds of benchmark result as enum constants, each fixing display labels, short
 * and long descriptions, a unit string, a value type and an integer expert level at construction.
 * Scalar results use a plain unit, while curve results (ARRAY) encode both axes in one string of
 * the form "Y vs X", such as "GBs vs bytes". The four curve methods split that unit, or the short
 * label, at the first "vs" found from index 1, so a caller can label both axes of a plot from the
 * constant alone.
 */
package be.caldelin;

public enum ResultType {
		/**
		 * Performance and MaximalPerformance carry identical short labels and units, as do
		 * Bandwidth and MaximalBandwidth, so neither labelShort nor unit identifies a constant on
		 * its own.
		 */
		Performance 	("Computational performance", 		"Perf",	
				"The maximal number of instructions the GPU can execute, expressed in operations per second.",
				"long description to come...", 
				"GOps", "Giga operations per second", TYPE.FLOAT, 1),
		Bandwidth   	("Memory bandwidth",				"BW",		"The maximal number of bytes the GPU can read/write from/to memory.", 
				"long description to come...",
				"GBs", "Giga bytes per second", TYPE.FLOAT, 1),
		SmallLambda 	("Issue latency", 					"l",		"The number of cycles after which the following instruction of the hardware thread (warp) can be " +
				"launched by the core.",
				"long description to come...",
				"c", "cycles per warp per core", TYPE.FLOAT, 2),
		BigLambda   	("Completion latency",				"L",		"The number of cycles needed for a core to finish the execution of the instruction", 
				"long description to come...",
				"c", "cycles per warp per core", TYPE.FLOAT, 2),
		RidgePoint  	("Ridge point",						"r",		"The minimal number of concurrent hardware threads (warps) at which the peak performance is reached.",
				"long description to come...",
				"warps", "number of concurrent warps", TYPE.INTEGER, 2),
		MemorySize  	("Memory size", 					"size",		"The size in Kilobytes (1024 bytes) of memory",
				"long description to come...",
				"KB", "Kilobytes", TYPE.INTEGER, 2),
		/**
		 * An empty unit contains no "vs", so both curve unit methods return the empty string
		 * unchanged.
		 */
		Data	    	("Experimental data",				"data",		"Experimental data",
				"long description to come...",
				"", "", TYPE.ARRAY, 10),
		/**
		 * This entry and the random-walk one below share the short label, so plots of either get
		 * the X label "memory size" and the Y label "bandwidth".
		 */
		BWifoSize	    ("Memory bandwidth (full occupancy)","bandwidth vs memory size",			"Memory performance in function of memory size (full occupancy)",	
				"long description to come...",
				"GBs vs bytes", "Giga Bytes per second versus bytes", TYPE.ARRAY, 1),
		BWifoSizeRW	    ("Memory bandwidth with random walk (full occupancy)","bandwidth vs memory size",			"Memory performance in function of memory size with random walk (full occupancy)",	
				"long description to come...",
				"GBs vs bytes", "Giga Bytes per second versus bytes", TYPE.ARRAY, 3),
		PerfifoConc	    ("Computational performance","perf vs conc warps",		"Computational performance in function of number of concurrent hardware threads (warps)",	
				"long description to come...",
				"GFlops vs ", "Giga Floating point operations versus cycles", TYPE.ARRAY, 1),
		BWifoConc	    ("Memory bandwidth","bandwidth vs conc warps",			"Memory performance in function of number of concurrent hardware threads (warps)",	
				"long description to come...",
				"GBs vs ", "Giga Bytes per second versus cycles", TYPE.ARRAY, 1),
		/**
		 * For the unit " vs " the match is at index 1, so both axis units come out as empty
		 * strings.
		 */
		CPIifoConc	    ("CPI ifo concurrency","CPI vs conc warps",			"Cycles per Instruction in function of number of concurrent hardware threads (warps)",	
				"long description to come...",
				" vs ", "Cycles Per Instructions versus concurrent hardware threads (warps)", TYPE.ARRAY, 3),
		CPIifoSize	    ("Memory cache analysis","CPI vs array size",	  "Cycles per Instruction in function of varying array size (memory usage)",
				"long description to come...",
				"cycles vs bytes", "Cycles Per Instructions versus array size", TYPE.ARRAY, 3),
		CPIifoSizeRW	    ("Memory cache analysis (random walk)","CPI vs array size",	  "Cycles per Instruction in function of varying array size (memory usage) with random walk",
				"long description to come...",
				"cycles vs bytes", "Cycles Per Instructions versus array size", TYPE.ARRAY, 3),
		CPIifoSizeMinOcc	    ("minimal occupancy (1 warp)","CPI vs array size",	  "Experimental data",
				"long description to come...",
				"cycles vs bytes", "Cycles Per Instructions versus array size in case of minimal occupancy", TYPE.ARRAY, 3),
		CPIifoSizeMaxOcc	    ("maximal occupancy","CPI vs array size",	  "Experimental data",
				"long description to come...",
				"cycles vs bytes", "Cycles Per Instructions versus array size in case of maximal occupancy", TYPE.ARRAY, 3),
		WarpSize	       ("Size of a hardware thread (warp)","warp size",	  "Number of work items per hardware thread (warp)",
				"long description to come...",
				"work items", "number of work items", TYPE.INTEGER, 1),
		CIRidgePoint		("Ridge point of Computational Intensity", "ridge point of CI", "Computational Intensity",
				"long description to come...",
				"ops/byte", "comp/mem", TYPE.INTEGER, 1),
		PerfifoConvergence		("Computational performance in function of convergence", "perf vs convergence", "Computational performance in function of number of succeeding work items that follow the same branch",
				"long description to come...",
				"GFlops vs work items", "Giga Floating point operations versus convergent work items", TYPE.ARRAY, 1),
		PerfifoCI		("Computational performance in function of computational intensity", "perf vs computational intensity", "Computational performance in function of the computational intensity (instructions per byte)",
				"long description to come...",
				"GFlops vs instructions per byte", "Giga Floating point operations versus computational intensity", TYPE.ARRAY, 1),
		PerfifoMatrixSize		("Computational performance in function of matrix size", "perf vs size", "Computational performance in function of the matrix size",
				"long description to come...",
				"GFlops vs size", "Giga Floating point operations versus matrix size", TYPE.ARRAY, 1),
		MaximalPerformance("Maximal computational performance", 		"Perf",	
				"The maximal number of instructions the GPU can execute, expressed in operations per second.",
				"long description to come...", 
				"GOps", "Giga operations per second", TYPE.FLOAT, 1),
		BWifoVectorSize		("Memory bandwidth in function of vector size", "bandwidth vs vector size",			"Memory bandwidth in function of vector size",	
				"long description to come...",
				"GBs vs ", "Giga Bytes per second versus vector size", TYPE.ARRAY, 1),
		MaximalBandwidth   	("Maximal memory bandwidth",				"BW",		"The maximal number of bytes the GPU can read/write from/to memory.", 
				"long description to come...",
				"GBs", "Giga bytes per second", TYPE.FLOAT, 1);
	public final String label;
	public final String labelShort;
	public final String description;
	public final String longDescription;
	/**
	 * For ARRAY types this holds "Y vs X" with exactly one space on each side of "vs"; the curve
	 * methods cut the string on that layout.
	 */
	public final String unit;
	public final String unitLong;
	public final TYPE valueType;
	public final int expertLevel;

	public enum TYPE {INTEGER, FLOAT, DOUBLE, XYRAWDATA, ARRAY};
	ResultType(String label, String labelShort, String description, String longDescription, String unit, String unitLong, TYPE valueType, int expertLevel) {
		this.label = label;
		this.labelShort = labelShort;
		this.description = description;
		this.longDescription = longDescription;
		this.unit = unit;
		this.unitLong = unitLong;
		this.valueType = valueType;
		this.expertLevel = expertLevel;
	}
    /**
     * Returns the X-axis unit, the text starting three characters past the match. Example: "GBs vs
     * bytes" has "vs" at 4, so substring(7) gives "bytes", while "GBs vs " gives "". Without "vs"
     * the whole unit is returned, so scalar types get the same string for both axes.
     */
    public String curveUnitX()
    {
        // Searching from index 1 keeps idx at least 1, so the idx-1 end index in the Y methods
        // never goes negative.
        int idx = unit.indexOf("vs", 1);
        if(idx < 0)
            return unit;
        return unit.substring(idx+3);
    }
    /**
     * Returns the Y-axis unit, the text before the space that precedes "vs". Example: "GBs vs
     * bytes" gives substring(0,3), which is "GBs".
     */
    public String curveUnitY()
    {
        int idx = unit.indexOf("vs", 1);
        if(idx < 0)
            return unit;
        return unit.substring(0,idx-1);
    }
    /**
     * Applies the same split to labelShort: "perf vs conc warps" has "vs" at 5, so the X label is
     * substring(8), "conc warps".
     */
    public String curveLabelX()
    {
        int idx = labelShort.indexOf("vs", 1);
        if(idx < 0)
            return labelShort;
        return labelShort.substring(idx+3);
    }
    /**
     * Y label from labelShort. For "perf vs conc warps", substring(0,4) gives "perf". Labels
     * without "vs", such as "BW", come back whole.
     */
    public String curveLabelY()
    {
        int idx = labelShort.indexOf("vs", 1);
        if(idx < 0)
            return labelShort;
        return labelShort.substring(0,idx-1);
    }
}
