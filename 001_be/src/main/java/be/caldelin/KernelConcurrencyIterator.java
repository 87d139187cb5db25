/*
 * Steps a kernel configuration through growing counts of concurrent work-items, from a minimum to
 * a maximum set by the mode. Each gotoNext writes work-group size, group count and total
 * work-items into the given KernelConf, then advances the count. It returns false once the count
 * passes the maximum, and reset starts the sequence over. freeParam reports the last written step
 * in warps.
 */
package be.caldelin;

import be.ac.garvevex.ir.util.StatUtils;

/** This iterator changes the kernel concurrency
 *
 *  At every iteration, the number of concurrent work-items grows by at most a factor 2.
 *
 */
public class KernelConcurrencyIterator implements KernelConfIterator
{
	OpenCLDevice device;

	uBRunner.MODE mode = uBRunner.MODE.FAST;

	long MIN_CONC_WORK_ITEMS;
	long MAX_CONC_WORK_ITEMS;

	long nbrConcWorkItems;

	/**
	 * Hold the last step written by gotoNext; freeParam reads them.
	 */
	long workgroupSize; //Practical size of work-groups
	int nbrConcWorkgroups;

	int ctr = 0;

	KernelConcurrencyIterator(OpenCLDevice device, uBRunner.MODE mode)
	{
		this.device = device;
		this.mode = mode;

		switch (mode)
		{
			case TEST:
				MIN_CONC_WORK_ITEMS = 512;
				MAX_CONC_WORK_ITEMS = MIN_CONC_WORK_ITEMS;
				break;

			case FAST:
				MIN_CONC_WORK_ITEMS = device.WARP_SIZE;
				// The long literal keeps the multiplication in long arithmetic.
				MAX_CONC_WORK_ITEMS = device.MAX_WORK_GROUP_SIZE * 8L;
				break;

			case ACCURATE:
				MIN_CONC_WORK_ITEMS = 1;
				MAX_CONC_WORK_ITEMS = device.MAX_WORK_GROUP_SIZE * 16L;
				break;

			default:
				throw new IllegalArgumentException("Unknown mode (" + mode + ") when constructing ConcurrencyIterator-object");
		}
		reset();
	}

	@Override
	public void reset()
	{
		nbrConcWorkItems = MIN_CONC_WORK_ITEMS;
		ctr = 0;
	}

	@Override
	public boolean gotoNext(KernelConf conf)
	{
		// Tested before writing, so the maximum itself is a step; with WARP_SIZE 32 and
		// MAX_WORK_GROUP_SIZE 256, FAST runs 32, 64, ... 2048, seven steps.
		if (nbrConcWorkItems > MAX_CONC_WORK_ITEMS)
			return false;

		// spread the concurrent work-items over as few work-groups as possible
		nbrConcWorkgroups = (int) Math.ceil((double) nbrConcWorkItems / device.MAX_WORK_GROUP_SIZE);
		workgroupSize = (int) Math.ceil((double) nbrConcWorkItems / nbrConcWorkgroups);
		conf.workgroupSize = new long[]{workgroupSize};
		conf.nbrConcWorkgroups = nbrConcWorkgroups;
		// the work-groups are repeated for every compute unit, 4 times more in ACCURATE mode
		conf.nbrWorkItems = new long[]{workgroupSize * device.NBR_COMPUTE_UNITS * nbrConcWorkgroups * (mode == uBRunner.MODE.ACCURATE ? 4 : 1)};

		if (mode == uBRunner.MODE.FAST || mode == uBRunner.MODE.TEST)
			nbrConcWorkItems *= 2;
		else if (nbrConcWorkItems < 64)
			nbrConcWorkItems *= 2;
		else if (nbrConcWorkItems > 2 * device.MAX_WORK_GROUP_SIZE)
			nbrConcWorkItems += device.MAX_WORK_GROUP_SIZE;
		else if (nbrConcWorkItems % 3 == 0)
			nbrConcWorkItems = (nbrConcWorkItems * 4) / 3;
		else if (nbrConcWorkItems % 2 == 0)
			nbrConcWorkItems = (nbrConcWorkItems * 3) / 2;
		else
			nbrConcWorkItems *= 2;


		ctr++;
		return true;
	}

	@Override
	public String freeParamName()
	{
		return "Conc Warps";
	}

	@Override
	public double freeParam()
	{
		// Uses the rounded count, e.g. 234 × 3 / 32 = 21.94 warps.
		return (double) (workgroupSize * nbrConcWorkgroups) / device.WARP_SIZE;
	}

	@Override
	public boolean logarithmicScale()
	{
		return false;
	}

	@Override
	public int nbrIterations()
	{
		// estimated number of iterations
		return (MAX_CONC_WORK_ITEMS == MIN_CONC_WORK_ITEMS ? 1 :
			((int) StatUtils.log2(MAX_CONC_WORK_ITEMS / MIN_CONC_WORK_ITEMS) + 1)) *
			(mode == uBRunner.MODE.ACCURATE ? 3 : 1);
	}
}
