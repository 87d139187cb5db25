/*
 * Creates an OpenCLDevice with arguments 0, 0 and sets the static uBRunner and KernelLauncher
 * flags for TEST mode. It then prints a banner with the mode and its experiment count from
 * NBR_EXPS.
 */
package be.caldelin.test;

import be.caldelin.KernelLauncher;
import be.caldelin.OpenCLDevice;
import be.caldelin.uBRunner;

/**
 * <p>Sets up the runner for the validation benchmarks and prints the mode used.</p>
 *
 */
public class Validation {
	static String s_openCLFile = "benchmarks_for_validation.ocl";
	
	public static void main(String[] args) {
		new OpenCLDevice(0 ,0);
		uBRunner.MODE mode = uBRunner.MODE.TEST;
	    uBRunner.PRINT_DETAILS = true;
	    uBRunner.PRINT_RESULTS = false;
	    uBRunner.DISPLAY_COMP_PERF = false;
	    KernelLauncher.READ_OPENCL_FROM_JAVA_FILE = false;
	    System.out.println(" = = = = = = = =   Mode "+mode+"  ("+uBRunner.NBR_EXPS(mode)+" experiments) = = = = = = = = = = = ");
	      
		
	}

}
