/*
 * Reads benchmark results and device data from one SQLite file through a StandardDatabase opened
 * in the constructor, which every query method then shares. Each query is built as SQL text, with
 * caller strings passed through escape before they go inside quotes. Lookups return string lists,
 * an OpenCLDevice built from the device and architecture tables, or ExecutionParams rows parsed
 * from the benchmarks table; the stored instruction graph of a kernel can be read and written back
 * as text.
 */
package be.ac.garvevex.ir.pipelinemodel.sim;

import be.ac.garvevex.ir.database.StandardDatabase;
import be.caldelin.OpenCLDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ExperimentsDatabase {
	
	StandardDatabase db;
	
	/**
	 * Opens a fixed SQLite file and prints the names found in its kernels table.
	 */
	public static void main(String[] args) {
		
		ExperimentsDatabase db = new ExperimentsDatabase("D:\\parallel\\source\\OpenCLCBenchmarks\\Testing the Pipeline Model\\mmul.sqlite");
		
		List<String> kernels = db.getKernels();
		
		System.out.println("kernels = "+Arrays.toString(kernels.toArray()));

	}
	
	
	public ExperimentsDatabase(String dbfile) {
		db = new StandardDatabase(StandardDatabase.DB_TYPE.SQLITE, dbfile);
	}
	
	// Escapes single quotes so a value can be placed inside an SQL string literal
	private static String escape(String value) {
		// Doubling each quote keeps the value as one literal, so a'b is sent as 'a''b'. A null
		// passes through, and the string concatenation then puts the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	public List<String> getKernels() {
		
		return db.queryStrings("SELECT name FROM kernels");
	}
	

	public List<String> getKernelVariants(String kernel) {
		
		List<String> list = new ArrayList<String>();
		
		return list;
	}


	public List<String> getConcWGsValues(String kernel) {
		return db.queryStrings("SELECT DISTINCT conc_workgroups FROM benchmarks WHERE name = '"+escape(kernel)+"'");		
	}

	public List<String> getWGsizeValues(String kernel) {		
		return db.queryStrings("SELECT DISTINCT workgroup_size FROM benchmarks WHERE name = '"+escape(kernel)+"'");
	}
	
	public List<String> getGPUs() {
		return db.queryStrings("SELECT product, cl_name FROM devices ORDER BY cl_name");
	}

	/**
	 * Name is the product name 
	 */
	public OpenCLDevice getGPUparameters(String gpu) {
		// Two lookups in sequence: the device row supplies the compute unit count, clock and
		// arch_id, and that arch_id then selects the architecture row with warp size, local memory
		// and maximum group size.
		String query = "SELECT cu_count, p_clock, arch_id FROM devices WHERE product = '"+escape(gpu)+"'";
		Vector<String> gpuParams1 = db.queryColumns(query);
		// Parsing assumes the columns hold plain integers; other text throws
		// NumberFormatException.
		int BR_COMPUTE_UNITS= Integer.parseInt(gpuParams1.get(0));
		int DEVICE_CLOCK_FREQUENCY= Integer.parseInt(gpuParams1.get(1));
		query = "SELECT warp_size, local_mem_size, max_group_size FROM architectures WHERE id = '"+escape(gpuParams1.get(2))+"'";		
		Vector<String> gpuParams2 = db.queryColumns(query);
		int WARP_SIZE= Integer.parseInt(gpuParams2.get(0));
		long MAXLOCALMEM = Long.parseLong(gpuParams2.get(1));		
		long DEVICE_MAX_WORK_GROUP_SIZE= Long.parseLong(gpuParams2.get(2));
		// Vendor, platform and device type do not come from the database and are fixed for every
		// device built here.
		OpenCLDevice.VENDOR vendor = OpenCLDevice.VENDOR.UNKNOWN;
		String platform = "";
		OpenCLDevice.DEVICE_TYPE deviceType = OpenCLDevice.DEVICE_TYPE.GPU;
		OpenCLDevice dev = new OpenCLDevice(gpu, vendor, platform, deviceType, MAXLOCALMEM, 
				BR_COMPUTE_UNITS, DEVICE_MAX_WORK_GROUP_SIZE, DEVICE_CLOCK_FREQUENCY, WARP_SIZE);		
		return dev;
	}

	/**
	 * Holds one parsed benchmarks row; as an inner class, each instance is tied to the
	 * ExperimentsDatabase that built it.
	 */
	class ExecutionParams {
		long [] globalWorkSize;
		long [] localWorkSize;
		long nbrWorkItems;
		long WGsize;
		int nbrConcWGs;
		long executiontime;
		int nbrRuns;
		int warpsPerWG;
		int nbrWGs;
		ExecutionParams(long[] globalWorkSize, long[] localWorkSize,
				long nbrWorkItems, long WGsize, int nbrConcWGs,
				long executiontime, int nbrRuns, int warpsPerWG,  int nbrWGs) {
			super();
			this.globalWorkSize = globalWorkSize;
			this.localWorkSize = localWorkSize;
			this.nbrWorkItems = nbrWorkItems;
			this.WGsize = WGsize;
			this.nbrConcWGs = nbrConcWGs;
			this.executiontime = executiontime;
			this.nbrRuns = nbrRuns;
			this.warpsPerWG = warpsPerWG;
			this.nbrWGs = nbrWGs;
		}
		
		@Override
		public String toString() {
			return "#WI="+nbrWorkItems + " WGsize="+WGsize+" nbrConcWgs="+nbrConcWGs;
		}
		
	}
	
	public List<ExecutionParams> getExecutionParams(String kernel, String device, String whereClause) {

		// The device is matched on cl_name and the kernel on name; a non-null whereClause is
		// appended as-is after AND, while null adds no condition.
		String query  = "Select global_0, global_1, global_2, local_0, local_1, local_2, " +
				"num_workitems, workgroup_size, conc_workgroups, best_time, num_runs, warps_per_workgroup, num_workgroups, warp_count " +
				"FROM benchmarks WHERE cl_name = '"+escape(device)+"'" +
				" AND name = '"+escape(kernel)+"'" +
				(whereClause==null?"":(" AND "+whereClause) );

		final List<ExecutionParams> executionParamsList = new ArrayList<ExecutionParams>();

		Vector<String []> results = db.queryStringArrays(query);		

		for (String [] strAr : results) {
			// Columns 0-2 and 3-5 become the global and local size arrays, and columns 6-12 fill
			// the remaining fields in SELECT order; every parse throws on non-numeric text.
			ExecutionParams params = new ExecutionParams(
					new long[] {Long.parseLong(strAr[0]), Long.parseLong(strAr[1]), Long.parseLong(strAr[2])},
					new long[] {Long.parseLong(strAr[3]), Long.parseLong(strAr[4]), Long.parseLong(strAr[5])},
					Long.parseLong(strAr[6]),
					Long.parseLong(strAr[7]),
					Integer.parseInt(strAr[8]),
					Long.parseLong(strAr[9]),
					Integer.parseInt(strAr[10]),
					Integer.parseInt(strAr[11]),
					Integer.parseInt(strAr[12])
					);
			executionParamsList.add(params);
		}		
		
		return executionParamsList;
	}
	
	public String getGraph(String kernel) {
		String query = "SELECT igraph FROM kernels WHERE name = '"+escape(kernel)+"'";
		return db.queryFirst(query);
	}

	public void saveGraph(String kernel, String iGraph) {
		String query = "Update kernels SET igraph = '"+escape(iGraph)+"' WHERE name = '"+escape(kernel)+"'";
		db.queryUpdate(query);
	}
}
