/*
 * Runs a fixed sequence of GPUPerfDB calls and prints each result. It starts with the internet and
 * database connection checks, then looks up vendors, NVIDIA devices, one device's info and lambda
 * values for named GeForce devices.
 */
package be.caldelin.http;

import be.caldelin.uBComp;
import be.caldelin.uBMem;

/**
 * Checks whether the dot-org site is online and prints the results of its queries
 *
 */
public class DotOrgDBTest {

	public static void main(String[] args) {
		System.out.println("-----------------------------TEST DB connection-----------------------------------");
		System.out.println("testInternet : "+GPUPerfDB.testInternet());
		System.out.println("testDB : "+GPUPerfDB.hasDBConnection());
		System.out.println("-----------------------------TEST retrieve Data from DB-----------------------------------");
		System.out.println("1) Vendors : "+GPUPerfDB.getVendors());
		System.out.println("2) GPUs From NVIDIA : "+GPUPerfDB.getDevicesFromVendor("NVIDIA"));
		System.out.println("3) Device GeForceGT640 : "+GPUPerfDB.getDeviceInfo("GeForce GT 640"));
		// The lambda lookups take either an instruction type plus an extra argument (here 1) or a
		// memory type alone. The last line repeats the Global memory query for a second device.
		System.out.println("4) Lambdas DP1 from GT640: "+GPUPerfDB.getLambdas("GeForce GT 640", uBComp.INSTRUCTION_TYPE.DP, 1));
		System.out.println("5) Lambdas Global from GT640 : "+GPUPerfDB.getLambdas("GeForce GT 640", uBMem.MEMORY_TYPE.Global));
		System.out.println("6) Lambdas Global from GT540M : "+GPUPerfDB.getLambdas("GeForce GT 540M", uBMem.MEMORY_TYPE.Global));
	}

}
