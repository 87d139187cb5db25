/*
 * Holds one microbenchmark kernel configuration: each constructor copies its arguments into
 * inherited fields plus three local fields, and the overrides hand the kernel parameter and the
 * compute and memory instruction counts back unchanged. main sizes a launch from the first OpenCL
 * device it opens and builds one configuration from it.
 */
package be.caldelin;

public class KernelConfImp extends KernelConf {

	int kernelParameter;
	double nbrCompInstr; int nbrMemInstr;
	
	public static void main(String[] args) throws uBException
	{
		OpenCLDevice device = new OpenCLDevice(0,1);
		uBRunner.MODE mode = uBRunner.MODE.FAST;
		final int workgroup_size = (int) device.MAX_WORK_GROUP_SIZE; //set the number of WIs per workgroup to the maximum
		final int nbr_conc_WGS = 8; 		 //nbr of WGs that will be launched concurrently
		// fast mode: 
		// nbrWIs = max WG size x number compute units x nbr_conc_WGS
		// accurate mode:
		// nbrWIs = 8 x the fast mode count
		
		final int nbr_workItems = (workgroup_size * device.NBR_COMPUTE_UNITS *nbr_conc_WGS)*(mode == uBRunner.MODE.ACCURATE ? 8: 1);// calculate total nbr of WIs to be launched
		// Mode is FAST, so the factor is 1: with 256 work items per group and 16 compute units,
		// 256 × 16 × 8 = 32768 work items, and the array gets the same size.
		final int array_size=nbr_workItems;                   			//determine size of array
		final int N=1024;
		// Passes kernel parameter 1, compute count 2N = 2048 and memory count N = 1024.
		new KernelConfImp("microbenchmarks_special_kernels.ocl", "independent1sp_divergence" , nbr_workItems,  workgroup_size, nbr_conc_WGS, array_size, uBMem.DATA_TYPE.Float, 1, 2*N, N);
	}
	
	
	
	/**
	 * Leaves dataType unassigned, unlike the other two constructors.
	 */
	public KernelConfImp(String openCLFile,String kernelName,long nbrWorkItems,long workgroupSize,int nbrConcWorkgroups,int arraySize, int kernelParameter, double nbrCompInstr, int nbrMemInstr ) {
		this.openCLFile=openCLFile;
		this.kernelName = kernelName ;
		// Scalar sizes are wrapped into one-element arrays so that every constructor stores the
		// array form the third one accepts.
		this.nbrWorkItems=new long[1]; this.nbrWorkItems[0]=nbrWorkItems;
		this.workgroupSize=new long[1]; this.workgroupSize[0]=workgroupSize;
		this.nbrConcWorkgroups=nbrConcWorkgroups;
		this.arraySize=arraySize;
		this.kernelParameter=kernelParameter;
		this.nbrCompInstr=nbrCompInstr;
		this.nbrMemInstr=nbrMemInstr;
	}	

	public KernelConfImp(String openCLFile,String kernelName,long nbrWorkItems,long workgroupSize,int nbrConcWorkgroups,int arraySize,uBMem.DATA_TYPE dataType,int kernelParameter, double nbrCompInstr, int nbrMemInstr ) {
		this.openCLFile=openCLFile;
		this.kernelName = kernelName ;
		this.nbrWorkItems=new long[1]; this.nbrWorkItems[0]=nbrWorkItems;
		this.workgroupSize=new long[1]; this.workgroupSize[0]=workgroupSize;
		this.nbrConcWorkgroups=nbrConcWorkgroups;
		this.arraySize=arraySize;
		this.dataType= dataType;
		this.kernelParameter=kernelParameter;
		this.nbrCompInstr=nbrCompInstr;
		this.nbrMemInstr=nbrMemInstr;
	}	

	public KernelConfImp(String openCLFile,String kernelName,long[] nbrWorkItems,long[] workgroupSize,int nbrConcWorkgroups,int arraySize,uBMem.DATA_TYPE dataType,int kernelParameter, double nbrCompInstr, int nbrMemInstr) {
		this.openCLFile=openCLFile;
		this.kernelName = kernelName ;
		// Stores the caller's arrays by reference, so later changes to them show through this
		// object.
		this.nbrWorkItems=nbrWorkItems;
		this.workgroupSize=workgroupSize;
		this.nbrConcWorkgroups=nbrConcWorkgroups;
		this.arraySize=arraySize;
		this.dataType= dataType;
		this.kernelParameter=kernelParameter;
		this.nbrCompInstr=nbrCompInstr;
		this.nbrMemInstr=nbrMemInstr;
	}	

	
	
	
	//no array initialisation needed
	@Override
	void initArray(KernelLauncher cb) {}

	/**
	 * Returns the constructor value; nothing here recomputes it.
	 */
	@Override
	int kernelparameter() {
		return kernelParameter;
	}



	@Override
	double nbrCompInstr() {
		return nbrCompInstr;
	}

	@Override
	int nbrMemInstr() {
		return nbrMemInstr;
	}
	
}
