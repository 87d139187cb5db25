/*
 * Abstract kernel launch description: subclasses supply the kernel parameter, instruction counts
 * and array setup, while iterators such as KernelConcurrencyIterator fill the work-item,
 * work-group and concurrency fields.
 */
package be.caldelin;

import java.util.Arrays;

public abstract class KernelConf
{
	abstract int kernelparameter();

	abstract double nbrCompInstr();

	abstract int nbrMemInstr();

	String openCLFile;
	String kernelName;
	uBMem.DATA_TYPE dataType = uBMem.DATA_TYPE.Int;

	long[] nbrWorkItems;
	long[] workgroupSize; //Practical size of work-groups
	int nbrConcWorkgroups;

	int minimalLocalMem = 0;
	int internalLocalMem = 0;

	abstract void initArray(KernelLauncher launcher);

	int arraySize;

	public void setArraySize(int arraySize)
	{
		this.arraySize = arraySize;
	}

	long runtimeCorrectionFactor()
	{
		return 0;
	}

	boolean IGNORE_INCOMPLETE_RUNS = true;

	@Override
	public String toString()
	{
		// Both arrays must be set first; a one-element array prints as a plain number, e.g.
		// "WI=4096 WG=256".
		return kernelName + " WI=" + ((nbrWorkItems.length == 1) ? nbrWorkItems[0] : Arrays.toString(nbrWorkItems)) + " WG=" + ((workgroupSize.length == 1) ? workgroupSize[0] : Arrays.toString(workgroupSize)) + " concWG=" + nbrConcWorkgroups + " ; arraysize=" + arraySize + " ";
	}
}
