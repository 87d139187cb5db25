/*
 * Compares GPU performance-model estimates with measured kernel runtimes and charts both. Each
 * constructor loads an InstructionGraph (from a PTX file or from the database) and binds per-uB
 * lambda values for a named device through GPUPerfDB. GPUPerfDB's static database and source must
 * be set before getDeviceInfo is called. The first two constructors then read measurements (a CSV
 * via readExperiments into exps, or the kernels and experiments tables via Kernel and Experiment)
 * and plot measured against modelled values, with error figures for the multi-model case. The
 * third only runs the simulator for fixed settings.
 */
package be.ac.garvevex.ir.pipelinemodel;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.util.FileReaderTokens;
import be.ac.garvevex.ir.util.Numeric;
import be.ac.garvevex.ir.util.StatUtils;
import be.caldelin.OpenCLDevice;
import be.caldelin.http.GPUPerfDB;
import be.caldelin.uB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.Vector;

public class PerformanceExperiments {

	/**
	 * Filled by readExperiments with one entry per CSV data line, sized in doFirst from the line
	 * count minus the header.
	 */
	Experiment2[] exps;

	/**
	 * Escapes single quotes so a value can be used inside a quoted SQL string literal.
	 */
	static String escapeSql(String value) {
		// Doubles each quote, so "a'b" becomes "a''b"; null is returned as null and then
		// concatenates into the query as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Launch geometry of one kernel invocation, read from the kernels table; fields left unparsed
	 * stay 0.
	 */
	class Kernel {
		String algorithm;
		String kernel;
		int invocation;
		int global_size, local_size, local_memory;
		Kernel(StandardDatabase db, String algorithm,String kernel,int invocation) {
			this.algorithm=algorithm;
			this.kernel=kernel;
			this.invocation=invocation;
			String query="select global_size, local_size, local_memory from "+
					"kernels where algorithm = '"+escapeSql(algorithm)+"' and kernel = '"+escapeSql(kernel)+"' "+
					"and invocation = "+invocation;
			// The columns are expected in the order of the select list: global size, local size,
			// local memory.
			Vector<String> columns=db.queryColumns(query);
			try {
				global_size=Integer.parseInt(columns.get(0));
				local_size=Integer.parseInt(columns.get(1));
				local_memory=Integer.parseInt(columns.get(2));
			} catch(Exception e) {
				// A short result or a non-numeric value stops parsing at that field, and the error
				// is only printed.
				System.err.println("Error while querying kernels table: "+e);
			}
		}
	}

	/**
	 * Measured runtime of one invocation on one device: the mean over all matching rows, or -1
	 * when there are none.
	 */
	class Experiment {
		String device;
		String algorithm;
		String kernel;
		String date;
		String comment;
		int invocation;
		double runtime;
		Experiment(StandardDatabase db, String algorithm,String kernel,int invocation,String deviceName) {
			this.algorithm=algorithm;
			this.kernel=kernel;
			this.invocation=invocation;
			String query="select runtime from "+
					"experiments where algorithm = '"+escapeSql(algorithm)+"' and kernel = '"+escapeSql(kernel)+"' "+
					"and invocation = "+invocation+" and device = '"+escapeSql(deviceName)+"'";
			int[] runtimes=db.queryFirstIntegersArray(query);
			if (runtimes.length>0) {
				System.out.println("Runtimes "+Arrays.toString(runtimes));
				// For example, runtimes [100, 110, 120] give a mean of 110.
				runtime=StatUtils.mean(runtimes);
			} else
				runtime=-1;
		}
	}




	/**
	 * Entry point.
	 */
	public static void main(String[] args) {

		String deviceName="GeForce GTX 1060 6GB";
		String algorithm="hotspot3Docc";
		String kernelName="hotspotOpt1occ";
		PerformanceModels.MODEL[] models = new PerformanceModels.MODEL[] {
				PerformanceModels.MODEL.GPUMech_RR,PerformanceModels.MODEL.GPUMech_GTO,
				PerformanceModels.MODEL.MWPCWP,PerformanceModels.MODEL.MWPCWP_CORR,PerformanceModels.MODEL.VOLKOV,
				PerformanceModels.MODEL.PIPELINE,PerformanceModels.MODEL.PIPELINE_GTO};
		int invocation=35;
		// Runs the multi-model comparison for invocations 1 through 35 inclusive, with the seven
		// models above.
		new PerformanceExperiments(deviceName, algorithm, kernelName,1,invocation,models);

    }




	/**
	 * One CSV row; cpr and cpr_modelJGC are cycles per run, which endOfLine computes once the
	 * whole line has been read.
	 */
	class Experiment2 {
		String device;
		String algorithm;
		String kernel;
		int occupancy;
		int nbrWGs;
		int warpsPerWg;
		float cpr, cpr_modelJGC;
		double cycles;
		/**
		 * Used by the CSV reader, which then sets the fields one token at a time.
		 */
		Experiment2() {}
		Experiment2(String device,String kernel,int occupancy,int nbrWGs,float cpr,float cpr_modelJGC) {
			this.device=device;
			this.kernel=kernel;
			this.occupancy=occupancy;
			this.nbrWGs=nbrWGs;
			this.cpr=cpr;
			this.cpr_modelJGC=cpr_modelJGC;
		}
	}


	/**
	 * Reads the PTX from a file and the measurements from a CSV, then plots measured CPR against
	 * the PIPELINE and VOLKOV estimates per occupancy.
	 */
	PerformanceExperiments(String deviceName) {
		String dbfile="D:\\mycode\\GPU Computing\\rodinia-ocl benchmarks\\rodinia-ocl\\rodinia.db";
		StandardDatabase db = new StandardDatabase(StandardDatabase.DB_TYPE.SQLITE, dbfile);
		ArrayList<InstructionGraph> v = InstructionGraph.readFromFile(new File("D:\\research\\gpu\\GPU performance model\\pipeline model papers 2021\\matrixmul\\mmul_0808_f32.ptx")," ",true,false);
		// Only the first graph that is read gets modelled.
		InstructionGraph igraph=v.get(0);

		// Set device
		GPUPerfDB.setDatabase(dbfile);
		// The source is set before getDeviceInfo so that the device data comes from the lambdas
		// table.
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		OpenCLDevice device = GPUPerfDB.getDeviceInfo(deviceName);

		// Set all the uB's on device to run on
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		// Binds the device's lambdas to each uB in the graph and returns the set of uBs, which is
		// printed below.
		Set<uB> mbList = igraph.setLambdas(device);
		System.out.println("Lambdas of "+device+": ");
		for(uB ub : mbList) {
			System.out.println(ub+": l="+Numeric.tr(ub.lambdas.smallLambda,2)+" L="+Numeric.tr(ub.lambdas.bigLambda,2)+"c");
		}
		System.out.println();

		ChartOptions opt = new ChartOptions("Performance of matrixMult on "+deviceName);
		opt.mMinMaxSliders=false;
		opt.mYMin=0;
		opt.mConnectDataPoints=false;
		XYRawData data_real = new XYRawData("Real runtime", "occupancy", "CPR");
		XYRawData data_ppl = new XYRawData("Pipeline model", "occupancy", "CPR");
		XYRawData data_volkov = new XYRawData("Volkov", "occupancy", "CPR");
		opt.AddData(data_real);
		opt.AddData(data_ppl);
		opt.AddData(data_volkov);

		// Read the experiments from CSV file
		readExperiments(new File("D:\\research\\gpu\\GPU performance model\\pipeline model papers 2021\\matrixmul\\mmul_experimenten.csv"));

		// Create performance model instance
		int issueLimit=4;
		PerformanceModels perfModel = new PerformanceModels(igraph,issueLimit);
		perfModel.printParams();
		// Rows measured on other devices are skipped.
		for (Experiment2 exp : exps) {
			if (exp.device.equals(deviceName)) {
				data_real.add(exp.occupancy, exp.cpr);
				// Here runtime receives the total workgroup count and the occupancy, whereas the
				// multi-model constructor passes concurrent workgroups and warps per workgroup.
				float runtime_ppl = perfModel.runtime(PerformanceModels.MODEL.PIPELINE, exp.nbrWGs, exp.occupancy);
				float runtime_volkov = perfModel.runtime(PerformanceModels.MODEL.VOLKOV, exp.nbrWGs, exp.occupancy);
				System.out.println("Occupancy = "+exp.occupancy+": real="+exp.cpr+" JGC = "+exp.cpr_modelJGC+"  PPL estimate = "+runtime_ppl+" Volkov estimate = "+runtime_volkov);
				data_ppl.add(exp.occupancy, runtime_ppl);
				data_volkov.add(exp.occupancy, runtime_volkov);
			}
		}

		// Show
		opt.show();

	}


	/**
	 * Read all the experiments to array "exps" and return it.
	 */
	Experiment2[] readExperiments(File file) {
		  try {
		    // The work happens in the overridden hooks of the anonymous reader. The fields exp,
		    // cycles, modeledCycles and nbrRuns carry the current line's values from readToken to
		    // endOfLine.
		    new FileReaderTokens (file, ",") {
		    	Experiment2 exp;
		    	int cycles, modeledCycles, nbrRuns;
		        protected void doFirst (File file,int nbrLines, String firstline) {
		          	System.out.println("File "+file+" got "+(nbrLines-1)+" experiments");
		          	exps=new Experiment2[nbrLines-1];
		        }
		        protected void readToken (String token,int lineNbr,int tokenNbr) {
		          try {
		            if (lineNbr>0) {
				           if (tokenNbr==0) {
				        	   // Token 0 starts a new Experiment2, so the kernel name must be the
				        	   // first column for the later tokens to land in the right object.
				        	   exp=new Experiment2();
				        	   exp.kernel=token;
				           } else if (tokenNbr==1) {
				        	   exp.device=token;
				           } else if (tokenNbr==10)
		         	   		  exp.occupancy=Integer.valueOf(token);
				           else if (tokenNbr==5)
				        	   cycles=Integer.valueOf(token);
				           else if (tokenNbr==7)
				        	   modeledCycles=Integer.valueOf(token);
				           else if (tokenNbr==11)
				        	   nbrRuns=Integer.valueOf(token);
				           else if (tokenNbr==15)
				        	   exp.nbrWGs=Integer.valueOf(token);
				           else if (tokenNbr==14)
				        	   exp.warpsPerWg=Integer.valueOf(token);
		            }
		          } catch(Exception e) {
		        	  // A non-numeric token is logged and its field keeps its previous value,
		        	  // which is 0 for a new Experiment2.
		        	  System.err.println("Error on line "+lineNbr+" with token "+tokenNbr+ " = "+token+": "+e);
		          }
		        }
		        protected void endOfLine(int lineNbr) {
		            if (lineNbr>0) {
		            	// The float cast keeps fractions: 9000 cycles over 3 runs gives 3000.0,
		            	// and 10 over 4 gives 2.5. A zero run count yields Infinity or NaN, not an
		            	// exception.
		            	exp.cpr = (float)cycles/nbrRuns;
		            	exp.cpr_modelJGC = (float)modeledCycles/nbrRuns;
		            	// Data line n goes to index n-1 because of the header offset.
		            	exps[lineNbr-1]=exp;
		            }
		        }
		    };
		  } catch(FileNotFoundException e) {
		      e.printStackTrace();
		  } catch(IOException e) {
		      e.printStackTrace();
		  }
		  // Returns the same array that exps holds.
		  return exps;
		}


	/**
	 * Constructor: set a GPU and a kernel, and all uB's in it
	 *
	 * Model the kernel and compare with the runtime data in experiments table
	 */
	PerformanceExperiments(String deviceName,String algorithm,String kernelName,int invocationMin,int invocationMax,
			PerformanceModels.MODEL[] models) {

		String dbfile="D:\\mycode\\GPU Computing\\rodinia-ocl benchmarks\\rodinia-ocl\\rodinia.db";
		StandardDatabase db = new StandardDatabase(StandardDatabase.DB_TYPE.SQLITE, dbfile);
		// The PTX for the algorithm and kernel is read from the database instead of from a file.
		ArrayList<InstructionGraph> v = InstructionGraph.readPTX(db, algorithm, kernelName,false);
		InstructionGraph igraph=v.get(0);

		// Set device
		GPUPerfDB.setDatabase(dbfile);
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		OpenCLDevice device = GPUPerfDB.getDeviceInfo(deviceName);


		// Set all the uB's on device to run on
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		Set<uB> mbList = igraph.setLambdas(device);
		System.out.println("Lambdas of "+device+": ");
		for(uB ub : mbList) {
			System.out.println(ub+": l="+Numeric.tr(ub.lambdas.smallLambda,2)+" L="+Numeric.tr(ub.lambdas.bigLambda,2)+"c");
		}
		System.out.println();

		// Multiplies every model WPC; a value of 1 leaves the estimates unchanged, and any other
		// value prints a warning banner.
		float SCALE_FACTOR=1;
		if (SCALE_FACTOR!=1)
			System.out.println("**************************  USING SCALE FACTOR OF "+SCALE_FACTOR);

		// Create performance model instance
		int issueLimit=4;
		PerformanceModels perfModel = new PerformanceModels(igraph,issueLimit);
		perfModel.printParams();

		// Create the plot
		ChartOptions opt = new ChartOptions("Performance of "+algorithm+"/"+kernelName+" on "+deviceName);
		opt.mMinMaxSliders=false;
		opt.mYMin=0;
		opt.mConnectDataPoints=false;

		XYRawData data_real = new XYRawData("Real runtime", "occupancy", "WPC");
		opt.AddData(data_real);
		XYRawData[] data_models=new XYRawData[models.length];
		// Running sums of relative error per model; the absolute sum gives MAPE and the signed sum
		// gives MPE after averaging.
		float[] mape=new float[models.length];
		float[] mpe=new float[models.length];
		for (int m=0;m<models.length;m++) {
			data_models[m]=new XYRawData(models[m].name(), "occupancy", "WPC");
			opt.AddData(data_models[m]);
			mape[m]=0;
			mpe[m]=0;
		}

		// Analyse the experiments
		int nbr_invoc=0;
		// Both bounds are inclusive.
		for (int invocation=invocationMin;invocation<=invocationMax;invocation++) {
			Kernel kernel = new Kernel(db,algorithm,kernelName,invocation);
			Experiment exp = new Experiment(db,algorithm,kernelName,invocation,deviceName);
			if (exp.runtime>0) {
				System.out.println("** invocation "+invocation+" **");

				// For example, global size 65536 and local size 256 give 256 workgroups.
				int nbr_WGs=kernel.global_size / kernel.local_size;
				// With 10 compute units, 256 workgroups give 25 per unit; the floor of 1 covers
				// launches smaller than the unit count.
				int WGs_per_CU=Math.max(1, nbr_WGs/device.NBR_COMPUTE_UNITS);
				// Concurrency is capped by the work-group size limit and by local memory. With a
				// limit of 1024 and a local size of 256 the cap is 4, and zero local memory
				// removes the memory cap.
				int nbrConcWGs=Math.min(
						(int)device.MAX_WORK_GROUP_SIZE/kernel.local_size,
						kernel.local_memory>0 ? (int)device.MAXLOCALMEM/kernel.local_memory : Integer.MAX_VALUE);
				// For example, 25 workgroups per unit at 4 concurrent gives ceil(6.25) = 7 runs.
				int nbrRuns=(int)Math.ceil((double)WGs_per_CU/nbrConcWGs);
				int nbrWarps=kernel.local_size/device.WARP_SIZE;
				// For example, 256 work items over 32-wide warps gives 8 warps per workgroup, and
				// with 4 concurrent workgroups the occupancy is 32.
				int occupancy=nbrWarps*nbrConcWGs;
				// Converts the measured runtime to cycles by scaling it with the clock frequency
				// divided by 1000.
				double cycles=device.CLOCK_FREQUENCY*exp.runtime/1000.0;
				double CPR=cycles/nbrRuns;
				double CPW=cycles/nbrRuns/occupancy;
				// Warps per cycle is the inverse of cycles per warp, where cycles per warp is
				// cycles per run divided by occupancy.
				double WPC=1/CPW;
				// Separates points that share an occupancy but differ in workgroup count:
				// occupancy 32 with 4 workgroups maps to 68, and with 2 workgroups to 66.
				int occ_idx=occupancy*2+nbrConcWGs;
				data_real.add(occ_idx,WPC);
				System.out.println("nbrConcWGs = "+nbrConcWGs+"; occupancy = "+occupancy+"; WGs_per_CU = "+WGs_per_CU+" nbrRuns = "+nbrRuns);
				System.out.println("cycles = "+(int)cycles+" => CPW = "+(int)CPW+" => CPR = "+(int)CPR);

				for (int m=0;m<models.length;m++) {
					// The model result is treated as cycles per warp, so its inverse is compared
					// with the measured WPC.
					float runtime_model=perfModel.runtime(models[m], nbrConcWGs, nbrWarps);
					float cpr=runtime_model*occupancy;
					double wpc_model = 1/runtime_model*SCALE_FACTOR;
					System.out.println("CPW Estimate of "+models[m].name()+": "+(int)runtime_model+" => error = "+Numeric.tr(100*(WPC-wpc_model)/WPC,1)+"%");
					data_models[m].add(occ_idx,wpc_model);
					mape[m]+=  Math.abs((wpc_model-WPC)/WPC);
					// The signed error lets over- and underestimates cancel, while the absolute
					// error above does not.
					mpe[m]+= ((wpc_model-WPC)/WPC);
				}
				nbr_invoc++;
			}
		}
		// The chart is shown before the averaged errors are printed.
		opt.show();

		System.out.println("*********************");
		for (int m=0;m<models.length;m++) {
			// Divides by the number of invocations that had measurements, not by the size of the
			// range, and scales to percent.
			mape[m] = mape[m]*100/nbr_invoc;
			mpe[m] = mpe[m]*100/nbr_invoc;
			System.out.println("MAPE for "+models[m].name()+": "+Numeric.tr(mape[m],2)+"%; MPE = "+Numeric.tr(mpe[m],2)+"%");
		}

	}


	/**
	 * Simulation only: prints the cycles of a single run and then the per-run average for 1 to 9
	 * consecutive runs, at fixed concurrency.
	 */
	@SuppressWarnings("unused")
	PerformanceExperiments(String deviceName,String algorithm,String kernelName) {

		String dbfile="D:\\mycode\\GPU Computing\\rodinia-ocl benchmarks\\rodinia-ocl\\rodinia.db";
		StandardDatabase db = new StandardDatabase(StandardDatabase.DB_TYPE.SQLITE, dbfile);
		ArrayList<InstructionGraph> v = InstructionGraph.readPTX(db, algorithm, kernelName,false);
		InstructionGraph igraph=v.get(0);

		// Set device
		GPUPerfDB.setDatabase(dbfile);
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		OpenCLDevice device = GPUPerfDB.getDeviceInfo(deviceName);

		// Set all the uB's on device to run on
		GPUPerfDB.source = GPUPerfDB.SOURCE.LAMBDAS_TABLE;
		Set<uB> mbList = igraph.setLambdas(device);
		System.out.println("Lambdas of "+device+": ");
		for(uB ub : mbList) {
			System.out.println(ub+": l="+Numeric.tr(ub.lambdas.smallLambda,2)+" L="+Numeric.tr(ub.lambdas.bigLambda,2)+"c");
		}
		System.out.println();

		int nbrConcWGs=3;
		int nbrConcActWarpsPerWG=16;
		int issueLimit=4;

		System.out.println("One run = "+(int)SimulationPanel.onerunWithoutGUI(
				igraph,nbrConcWGs,nbrConcActWarpsPerWG,issueLimit,ExecutionModel.SCHEDULER.DOUBLE_RR)+"c");
		for (int nbrRuns=1;nbrRuns<10;nbrRuns++) {
			// Simulates nbrConcWGs*nbrRuns workgroups in total, then divides by nbrRuns to get the
			// average cycles per run.
			System.out.println(""+nbrRuns+" runs = "+(int)(SimulationPanel.multipleRunsWithoutGUI(igraph, nbrConcWGs*nbrRuns, nbrConcWGs, nbrConcActWarpsPerWG, issueLimit, ExecutionModel.SCHEDULER.DOUBLE_RR)/nbrRuns)+"c");
		}

	}
}
