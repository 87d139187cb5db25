package be.caldelin.http;

import be.ac.garvevex.ir.database.StandardDatabase;
import be.ac.garvevex.ir.util.FileReader;
import be.ac.garvevex.ir.util.Pair;
import be.caldelin.Lambdas;
import be.caldelin.OpenCLDevice;
import be.caldelin.ResultType;
import be.caldelin.uB;
import be.caldelin.uBComp;
import be.caldelin.uBMem;
import be.caldelin.uBRunner;
import be.caldelin.uBType;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class allows querying the performance website, from which
 * generic performance data can be retrieved for any GPU and any microbenchmark this tool supports (not all GPUs of course have data for all microbenchmarks).
 * 
 * The usual definition of microbenchmark in this project is captured by {@link uB}.
 *
 * Intended sequence of calls to this class:
 *
 * 	- testSource
 * 	- getVendors, getDevicesFromVendor
 * 	- getDeviceInfo(String device)
 * 	- getMicrobenchmarkData(String device, uB mb)
 *
 * <p>Methods of the class are publicly accessible since they could be useful for additional applications.
 *
 */
public class GPUPerfDB
{

    /** Data can come from 5 sources */
    public static enum SOURCE { HARDCODED, GPUPERFORMANCEDOTORG, DATABASE, PARAMETER_TABLE, LAMBDAS_TABLE };	// the 3 latest are database (standalone application)

    /**
     * Every query method switches on this value; setDatabase and testSource overwrite it.
     */
    public static SOURCE source = SOURCE.GPUPERFORMANCEDOTORG;

    final static String BASE_url1 = "https://benchserver.example/GPUperf/";
    final static String BASE_url2 = "http://10.0.88.40/GPUperf/";
    static String BASE_url = System.getProperty("gpuperf.url1", BASE_url1);

    private final static String COMM_url = "?page=api&action=comJava";
    private final static String ADD_url = "?page=api&action=addResultsJava&";

    public static String reasonOfNoDBConn = "";
    public static boolean connectedToWebsite = false;

    public static StandardDatabase db = null;

	/** When using the database directly it can indicate if a parameter table exists */
	public static boolean lambdasFromParameterTable = false;

	/**
	 * These counters are shared static state. They are reset by results2jsonmap and
	 * results2jsonobject, and addExp reads them right after, so those calls must not interleave.
	 */
	public static int ctr_sent = 0;
	public static int ctr_not_sent_to_db = 0;

    public static void main(String[] args)
    {
		boolean USE_GPU_PERFORMANCE_ORG = true;
		if (!USE_GPU_PERFORMANCE_ORG)
		{
			String dbfile = FileReader.lastFileOrAnotherOne("Choose sqlite", "sqlite", "performance file").getAbsolutePath();
			setDatabase(dbfile);				// (this also sets the source to a database or a parameter table)
			System.out.println("Using sqlite database "+dbfile);
		}

    	System.out.println("Connected to database: "+(hasDBConnection() ? "OK ("+BASE_url+")" : "NOK"));

		String device = "Quadro P520";
		String mb = "COMP/SP/1";

		System.out.println("dev = "+device+" mb = "+mb+":");

		Lambdas l = GPUPerfDB.getLambdas(device, mb);
		System.out.println(" - getLambdas    = "+l+(l == null ? "" : " in mode "+l.mode));
    }

    /** Returns true if a database is set or if the website can be reached */
    public static boolean hasDBConnection()
	{
		if (db != null) return true;

		// Reset to the primary URL on every call, so a fallback chosen earlier does not stick once
		// the primary answers again.
		BASE_url = System.getProperty("gpuperf.url1", GPUPerfDB.BASE_url1);

		DotOrgResponse x = new DotOrgResponse(COMM_url+"&ask=vendors");

		// Reachability is judged only by getting a non-empty answer to the vendors request.
		boolean hasConnection = !x.empty;
		if (!hasConnection)		// fall back on other url?
		{
			BASE_url = System.getProperty("gpuperf.url2", GPUPerfDB.BASE_url2);
			x = new DotOrgResponse(COMM_url+"&ask=vendors");
			hasConnection = !x.empty;
		}

		return hasConnection;
	}

	public static void setDatabase(String dbfile)
	{
		db = new StandardDatabase(StandardDatabase.DB_TYPE.SQLITE, dbfile);
		source = SOURCE.DATABASE;
		// test if the database has a parameter table (otherwise use MB result table)
		try {
			String query = "Select * from parameter_value limit 1";			// test
			db.queryStringsExc(query);
			source = SOURCE.PARAMETER_TABLE;
			System.out.println("Successfully loaded database file "+dbfile+" having a parameter table.");
		}
		catch (SQLException e)
		{
			String error_string = e.getMessage();
			// Only a missing parameter table is tolerated; source then stays DATABASE. Any other
			// SQL error is rethrown as a RuntimeException.
			if (error_string.contains("no such table")) {
				System.out.println("Successfully loaded database file "+dbfile+" (without parameter table).");
			}
			else
				throw new RuntimeException(e.toString());
		}
	}

	/** Tests whether there is an internet connection, followed by whether the performance website can be reached.
	 * @param DO_NOT_USE_DATABASE true if we know a priori that the database is not going to be used (thus, only hardcoded devices)
	  */
	public static void testSource(boolean DO_NOT_USE_DATABASE)
	{
		// When a database is already set and this flag is false, source is left untouched. That
		// keeps the DATABASE or PARAMETER_TABLE value chosen by setDatabase.
		if (DO_NOT_USE_DATABASE)
			source = SOURCE.HARDCODED;

		else if (db == null)
		{
			// Internet access is checked before the website, so a missing network is reported as
			// such and not as an unreachable site.
			if (!testInternet())
			{
				System.err.println("No internet connection: using hardcoded performance data");
				source = SOURCE.HARDCODED;
				reasonOfNoDBConn = "Only hardcoded GPUs because of no internet connection";
			}
			else if (!GPUPerfDB.hasDBConnection())
			{
				System.err.println("Website perfsite.example cannot be reached: using hardcoded performance data");
				reasonOfNoDBConn = "Only hardcoded GPUs because perfsite.example cannot be reached";
				source = SOURCE.HARDCODED;
			}
			else source = SOURCE.GPUPERFORMANCEDOTORG;
		}
	}



	public static String sourceType()
	{
		switch(source) {
			case HARDCODED :
				return "hardcoded";
			case GPUPERFORMANCEDOTORG:
				return "perfsite.example";
			case DATABASE :
				return "database";
			case PARAMETER_TABLE :
				return "parameter table";
			case LAMBDAS_TABLE :
				return "lambdas table";
			// default should never happen *.*
			default :
				return "unknown";
		}
	}

	/**
	 * Unlike sourceType, the database cases include the end of the database name, so db must be
	 * set for them.
	 */
	public static String source() {        // source can be the website, db or parameter table
		switch(source) {
			case HARDCODED :
				return "hardcoded";
			case GPUPERFORMANCEDOTORG:
				return "from perfsite.example";
			case DATABASE :
				return db.endOfName();
			case PARAMETER_TABLE :
				return db.endOfName()+" (using parameter table)";
			case LAMBDAS_TABLE :
				return db.endOfName()+" (using lambdas table)";
			// default should never happen *.*
			default :
				return "unknown";
		}
	}

	/** Gets the device vendors */
	public static List<String> getVendors()
	{
		switch(source) {
			case HARDCODED :
				return toStringList(OpenCLDevice.VENDOR.values());
			case GPUPERFORMANCEDOTORG:
					DotOrgResponse x = new DotOrgResponse(COMM_url+"&ask=vendors");
					List<String> list = new ArrayList<>();
					if (!x.empty) {
						// The vendors answer is an object wrapping an "OpenclDevices" array,
						// whereas the gpus answer below is a bare array. An empty response gives
						// an empty list, not null.
						JsonArray jsonList = Json.parse(x.response).asObject().get("OpenclDevices").asArray();
						for (JsonValue key : jsonList) {
							list.add(key.asString());
						}
						return list;
					} else {
						return list;
					}
			case DATABASE :
			case PARAMETER_TABLE :

				String query = "select distinct vendor from opencl_device";
				return db.queryStrings(query);

			case LAMBDAS_TABLE :
				query = "select distinct vendor from devices";
				return db.queryStrings(query);

			// default should never happen *.*
			default :
				return null;
		}
	}


	/** Gets all the devices from the specified vendor */
	public static List<String> getDevicesFromVendor(String vendor)
	{
		switch(source) {
			case HARDCODED :
				return toStringList(Lambdas.knownModels(vendor));
			case GPUPERFORMANCEDOTORG:
					// Only spaces are encoded, e.g. "Quadro P520" becomes "Quadro%20P520".
					DotOrgResponse x = new DotOrgResponse(COMM_url+"&ask=gpus&vendor="+vendor.replaceAll(" ", "%20") );
					List<String> list = new ArrayList<>();
					if (!x.empty) {
						JsonArray jsonList = Json.parse(x.response).asArray();
						for (JsonValue key : jsonList) {
							list.add(key.asString());
						}
						return list;
					} else {
						return list;
					}
			case DATABASE :
			case PARAMETER_TABLE :
				String query = "select distinct name from opencl_device where vendor = '" + escapeSql(vendor) + "'";
				return db.queryStrings(query);
			case LAMBDAS_TABLE :
				query = "select distinct name from devices where vendor = '" + escapeSql(vendor) + "'";
				return db.queryStrings(query);

			// default should never happen *.*
			default :
				return null;
		}
	}

	/** Gets parameters describing the device (e.g. number of cores, frequency, etc.) */
	public static OpenCLDevice getDeviceInfo(String device)
	{
		switch(source) {
			case HARDCODED :
				return new OpenCLDevice(device);
			case GPUPERFORMANCEDOTORG:
					DotOrgResponse x = new DotOrgResponse(COMM_url+"&ask=gpu&gpuname="+device.replaceAll(" ", "%20"));
					if (!x.empty) {
						JsonObject jsonDev = Json.parse(x.response).asObject();
						return json2device(jsonDev);
					} else {
						return null;			// no information available
					}
			case DATABASE :
			case PARAMETER_TABLE :
				// The column indices used below follow this select list, so reordering it shifts
				// every get().
				String query = "select clock_frequency, nbr_cu, max_local_mem, max_buffer_size, max_wg_size, warp_size, vendor, type from opencl_device where name = '" + escapeSql(device) + "'";
				Vector<String> columns = db.queryColumns(query);

				// defaults, just to be sure
				String platform = "Unknown";        // just for compatibility
				int clock = 0;
				int nbrCU = 0;
				int warpSize = 0;
				long maxMem = 0L;
				long maxWGS = 0L;
				OpenCLDevice.VENDOR vendor = OpenCLDevice.VENDOR.UNKNOWN;
				OpenCLDevice.DEVICE_TYPE type = OpenCLDevice.DEVICE_TYPE.UNKNOWN;

				// wrong use of exceptions (Exception captures NullPointerException as well)
				try {
					clock = Integer.parseInt(columns.get(0));
					nbrCU = Integer.parseInt(columns.get(1));
					maxMem = Long.parseLong(columns.get(2));
					maxWGS = Long.parseLong(columns.get(4));		// since it can be very large
					warpSize = Integer.parseInt(columns.get(5));
					String vendor_str = columns.get(6);
					vendor = OpenCLDevice.VENDOR.valueOf(vendor_str);
					String type_str = columns.get(7);
					type = OpenCLDevice.DEVICE_TYPE.valueOf(type_str);
				}
				catch(Exception e) {}

				return new OpenCLDevice(device, vendor, platform, type, maxMem, nbrCU, maxWGS, clock, warpSize);

			case LAMBDAS_TABLE :
				query = "select clock_freq, nbr_cu, local_mem, max_wg_size, vendor from devices where name = '" + escapeSql(device) + "'";
				columns = db.queryColumns(query);

				// defaults, just to be safe
				platform = "Unknown";        // just for compatibility
				clock = 0;
				nbrCU = 0;
				// The devices table has no warp size or device type column, so 32 and GPU are
				// assumed here, unlike the zero and UNKNOWN defaults above.
				warpSize = 32;
				maxMem = 0L;
				maxWGS = 0L;
				vendor = OpenCLDevice.VENDOR.UNKNOWN;
				type = OpenCLDevice.DEVICE_TYPE.GPU;

				try {
					clock = Integer.parseInt(columns.get(0));
					nbrCU = Integer.parseInt(columns.get(1));
					maxMem = Long.parseLong(columns.get(2));
					maxWGS = Long.parseLong(columns.get(3));		// since it can be very large
					String vendor_str = columns.get(4);
					vendor = OpenCLDevice.VENDOR.valueOf(vendor_str);
				}
				catch(Exception e) {}

				return new OpenCLDevice(device, vendor, platform, type, maxMem, nbrCU, maxWGS, clock, warpSize);

			// default should never happen *.*
			default :
				return null;
		}
	}

	/** Converts the specified JSON with device information to the current device. */
    public static OpenCLDevice json2device(JsonObject jsonDev) {
        // Missing keys fall back to the defaults given. valueOf is case-sensitive, so vendor or
        // type strings that are not exact enum names become UNKNOWN.
        String name = jsonDev.getString("Name","Unknown");
		String platform = jsonDev.getString("Platform","Unknown");		// just for compatibility

		String vendor_str = jsonDev.getString("Vendor","Unknown");
		OpenCLDevice.VENDOR vendor = OpenCLDevice.VENDOR.UNKNOWN;
		try {
			vendor = OpenCLDevice.VENDOR.valueOf(vendor_str);
		}
		catch(Exception e) {}

		String type_str = jsonDev.getString("DeviceType","Unknown");
		OpenCLDevice.DEVICE_TYPE type = OpenCLDevice.DEVICE_TYPE.UNKNOWN;
		try {
			type = OpenCLDevice.DEVICE_TYPE.valueOf(type_str);
		}
		catch(Exception e) {}

		int nbrCU = jsonDev.getInt("NbrCu", 0);
		int clock = jsonDev.getInt("ClockFrequency", 0);
		int warpSize = jsonDev.getInt("WarpSize", 0);

		long maxMem = jsonDev.getLong("MaxLocalMem", 0L);
		long maxWGS = jsonDev.getLong("MaxWgSize", 0L);

        return new OpenCLDevice(name, vendor, platform, type, maxMem, nbrCU, maxWGS, clock, warpSize);
    }

	/** Converts the current device to a JSON object. This is used in sending back the measured lambdas to the website. */
    public static JsonObject json2device(OpenCLDevice currentDevice) {
		// The keys mirror those read by json2device(JsonObject), plus FK_arch. FK_arch is an enum
		// ordinal, so reordering that enum changes the value sent.
		JsonObject jsonDevice = Json.object()
                .add("Name", currentDevice.deviceName)
                .add("Platform", currentDevice.platformName)
                .add("Vendor", String.valueOf(currentDevice.vendor))
                .add("DeviceType", currentDevice.deviceType.toString())
                .add("ClockFrequency", currentDevice.CLOCK_FREQUENCY)
                .add("MaxWgSize", currentDevice.MAX_WORK_GROUP_SIZE)
                .add("WarpSize", currentDevice.WARP_SIZE)
                .add("MaxLocalMem", currentDevice.MAXLOCALMEM)
                .add("NbrCu", currentDevice.NBR_COMPUTE_UNITS)
				.add("FK_arch", currentDevice.architecture.ordinal());
		return jsonDevice;
	}

	/** Gets the characteristics for all microbenchmarks (which we call the lambdas) for the specified device (either standalone or embedded). */
	public static List<uB> getAllLambdas(OpenCLDevice gpu)
	{
		// The hardcoded case builds a fresh list and leaves gpu.mbList alone. Other sources cache
		// into gpu.mbList and only query microbenchmarks whose lambdas are still null, so repeated
		// calls do not refetch.
		switch (source) {
			case HARDCODED :
				return Lambdas.getAllHardcodedLambdas(gpu.deviceName).toListOfMicrobenchmarks();
			default :
				// create list if not present
				if (gpu.mbList == null)
					gpu.mbList = uBType.createHierarchyTree().toListOfMicrobenchmarks();

				for (uB mb : gpu.mbList)
				{
					if (mb.lambdas == null) {

						mb.lambdas = GPUPerfDB.getLambdas(gpu.deviceName, mb.name);
						try {
							// The mode is left unchanged when no lambdas were found or their mode
							// string is not an exact MODE name.
							mb.mode = uBRunner.MODE.valueOf(mb.lambdas.mode);
						} catch(Exception e) { }
					}
				}
		}
		return gpu.mbList;
	}

	/** Gets the lambdas (horizontal asymptote, performance, and 2 slants) for the specified microbenchmark (or instruction).
	 * Note that not all GPUs have lambda values for all instructions - then this function returns null */
	public static Lambdas getLambdas(String device, uBComp.INSTRUCTION_TYPE itype, int indInstr)
	{	return GPUPerfDB.getLambdas(device, "COMP/"+itype+"/"+indInstr);
	}

	/** Convenience function for getting the lambdas via DB
	 * For a memory instruction, we return here the main memory values (not ideal *.*) */
	public static Lambdas getLambdas(String device, uBMem.MEMORY_TYPE itype)
	{		return GPUPerfDB.getLambdas(device, "MEMORY/"+itype+"/Float/MainMemory");
	}

	/** Note that not all GPUs have lambda values for all instructions - then this function returns null */
	public static Lambdas getLambdas(String device, String itype)
	{
		Lambdas lambdas;
		switch (source)
		{
			case HARDCODED:
				// Hardcoded lambdas are not served here; getAllLambdas reads them from Lambdas
				// directly.
				return null;

			case GPUPERFORMANCEDOTORG:
				lambdas = getLambdasViaLastResult(device, itype);
				break;

			case DATABASE:
			case PARAMETER_TABLE:
				lambdas = null;
				// The parameter table is tried first, even for plain DATABASE. A missing table or
				// an unsupported microbenchmark type falls back to the result table.
				try {
					lambdas = getLambdasViaParameterTable(device, itype);
				}
				catch (SQLException e)
				{
					String error_string = e.getMessage();
					if (error_string.contains("no such table")) {
						lambdas = getLambdasViaMBResultTable(device, itype);
					}
					else
						throw new RuntimeException("Error when retrieving lambdas for "+itype+ " of "+device+": "+e.getMessage());
				}
				catch(UnsupportedOperationException ex)
				{	// e.g. no database or a microbenchmark type the parameter table does not support
					lambdas = getLambdasViaMBResultTable(device, itype);
				}
				break;

			case LAMBDAS_TABLE:
				String query = "select smallLambda, bigLambda from lambdas where device = '"+escapeSql(device)+"' AND instruction = '"+escapeSql(itype)+"' ";
				// The lambdas table stores only the small and big lambda; everything else is left
				// to the two-argument constructor.
				Pair<Float,Float> p = db.queryPairOfFloats(query);
				lambdas = new Lambdas( p.first(), p.second() );
				break;

			default:
				return null;
		}

		return lambdas;
	}

	/** @return the lambdas of the last result of the specified microbenchmark on the website, or null */
	private static Lambdas getLambdasViaLastResult(String device, String itype)
	{
		Lambdas l = null;
		String response = GPUPerfDB.getLastResult(device, itype);

		if (response != null &&!response.isEmpty())
		{
			try {
				//Json.parse throws some runtime exceptions in wrong cases
				JsonObject json = Json.parse(response).asObject();
				// ResultsArray holds a JSON document encoded as a string, so it is parsed a second
				// time. Any parse or cast failure returns null rather than partial lambdas.
				JsonValue v = json.get("ResultsArray");
				JsonObject json2 = Json.parse(v.asString()).asObject();
				l = json2lambdas(json2);
				l.mode = json.getString("Mode", "Unknown");
			} catch(Exception e) {
				return null;
			}
		}
		else
		{
			return null;
		}
		return l;
	}

	/** This function performs the required POST to the REST API of the website */
	private static String getLastResult(String currentDevice, String mb_name)
	{
		Map<String, String> map = new HashMap<>();
		map.put("gpu", currentDevice);
		map.put("mbcode", mb_name);
		map.put("ask", "lastResult");
		DotOrgResponse resp = new DotOrgResponse(COMM_url, map);
		// Any positive error code is reported as null, the same as having no result.
		if (resp.error > 0)
			return null;
		else
			return resp.response;
	}

	/** This function retrieves the lambdas from the most recent matching result in the microbenchmark result table */
	static Lambdas getLambdasViaMBResultTable(String device, String itype)
	{
		// The ordering puts mode first (ascending), then newest mb_version, then newest
		// created_at, and limit 1 keeps one row. A lower mode therefore wins over a newer version.
		String query = "select microbenchmark_result.results_array from microbenchmark_result, opencl_device where opencl_device.name = '" + escapeSql(device) + "'"
				+ " and microbenchmark_result.fk_device = opencl_device.id_device and microbenchmark_result.FK_mb_name = '" + escapeSql(itype) + "'"
				+ " order by microbenchmark_result.mode, microbenchmark_result.mb_version desc, microbenchmark_result.created_at desc limit 1";
		String resultsarray_string = db.queryFirst(query);
		if (resultsarray_string == null || resultsarray_string.isEmpty())
			return null;

		JsonObject json = Json.parse(resultsarray_string).asObject();
		return json2lambdas(json);
	}

	/** Only COMP and MEM microbenchmarks are supported: for other types an UnsupportedOperationException is thrown */
	private static Lambdas getLambdasViaParameterTable(String device, String itype) throws SQLException
	{
		if (db == null)
			throw new UnsupportedOperationException("No database selected, cannot query lambdas via parameter table");

		// These are prefix checks, so names such as "MEMORY/..." match the MEM branch.
		if (itype.startsWith("COMP"))
		{
			double smallLambda = getDoubleParameterValue(device, itype, "SmallLambda");
			double bigLambda = getDoubleParameterValue(device, itype, "BigLambda");
			double peakPerformance = getDoubleParameterValue(device, itype, "MaximalPerformance");
			int ridgepoint = getIntParameterValue(device, itype, "RidgePoint");
			return new Lambdas(smallLambda, bigLambda, peakPerformance, ridgepoint);
		}
		else
		if (itype.startsWith("MEM"))
		{
			double smallLambda = getDoubleParameterValue(device, itype, "SmallLambda");
			double bigLambda = getDoubleParameterValue(device, itype, "BigLambda");
			double peakPerformance = getDoubleParameterValue(device, itype, "MaximalBandwidth");
			int ridgepoint = getIntParameterValue(device, itype, "RidgePoint");
			int memorySize = getIntParameterValue(device, itype, "MemorySize");
			return new Lambdas(smallLambda, bigLambda, peakPerformance, ridgepoint, memorySize);
		}
		else
		{	// as of now we have no lambda values for other mbs
			throw new UnsupportedOperationException("Microbenchmarks of type '" + itype+"' are not supported when retrieving lambdas via parameter table");
		}
	}

	/** Convenience function for getting double parameter values */
	private static double getDoubleParameterValue(String device, String itype, String parameter) throws SQLException
	{
		String s = getParameterValue(device, itype, parameter);
		// A missing parameter yields 0 instead of an exception, so absent values are
		// indistinguishable from stored zeros.
		if (s == null) return 0; else return Double.parseDouble(s);
	}

	/** Convenience function for getting integer parameter values */
	private static int getIntParameterValue(String device, String itype, String parameter) throws SQLException
	{
		String s = getParameterValue(device, itype, parameter);
		// The value is parsed as a double and truncated, so "1024.0" gives 1024 and "2.9" gives 2.
		if (s == null) return 0; else return (int)Double.parseDouble(s);		// !!
	}

	/** Returns the first value of the parameter for the device and microbenchmark, or null if there is none */
	private static String getParameterValue(String device, String itype, String parameter) throws SQLException
	{
		String query = "select parameter_value.value from parameter_value, opencl_device, parameter where parameter.parametername = '"+escapeSql(parameter)+"'"
				+ " AND parameter.id_parameter = parameter_value.FK_parameter AND opencl_device.name = '"+escapeSql(device)+"'"
				+ " AND parameter_value.FK_device = opencl_device.id_device AND parameter_value.FK_mb_name = '"+escapeSql(itype)+"' ";

		// there can be multiple values
		Vector<String> values = db.queryStringsExc(query);
		if (values.size() == 0)
			return null;
		else if (values.size() > 1)
			System.err.println("WARNING: multiple values in parameter table for parameter "+parameter+" of "+itype+" of "+device+" (first one is selected)");
		return values.get(0);
	}

	/** Doubles single quotes so the value can be used inside a quoted SQL literal */
	private static String escapeSql(String s)
	{
		// A null value passes through unchanged. For example, O'Neil becomes O''Neil.
		return s == null ? null : s.replace("'", "''");
	}

	/** Tries to get all microbenchmark data for the specified device and fills out the microbenchmark instances
	 *
	 * @return the root of the microbenchmark hierarchy
	 * @param maxExpertLevel is to restrict the hierarchy to the desired depth
	  */
	public static uBType getAllMicrobenchmarks(String deviceName, int maxExpertLevel)
	{
		uBType mb_root = uBType.createHierarchyTree(maxExpertLevel);
		// Pre-order traversal visits inner type nodes too; only uB leaves are filled.
		for (uBType ubt : mb_root.toListInPreOrder())
		{
			if (ubt instanceof uB)
			{
				uB mb = (uB) ubt;
				GPUPerfDB.getMicrobenchmarkData(deviceName, mb);
				try {
					// Exceptions are swallowed, so mode is kept when lambdas are null or carry an
					// unknown mode string.
					mb.mode = uBRunner.MODE.valueOf(mb.lambdas.mode);
				} catch(Exception e) { }
			}
		}
		return mb_root;
	}

	/** Tries to get microbenchmark data for the specified device and fills out the microbenchmark instance
	 *  (of some mbtype):
	 *  This is a lambda in the comp and mem case, performance or bandwidth in the flop and opt case.
	 * */
	public static void getMicrobenchmarkData(String device, uB mb)
	{
		// These defaults make the final parse fail quietly when nothing was read, leaving mb
		// unchanged.
		String resultsarray_string = "";
		String mode_string = "";
		String created_string = "";
		float mbVersion = -1;

		switch (source) {
			case HARDCODED :
				return;

			case GPUPERFORMANCEDOTORG:

				String response = GPUPerfDB.getLastResult(device, mb.name);
				if (response == null || response.isEmpty()) return;
				//  this structure has keys ["CreatedAt","MbVersion","Mode","ResultsArray"]
				try {
					JsonObject json = Json.parse(response).asObject();
					JsonValue v = json.get("ResultsArray");
					resultsarray_string = v.asString();
					mode_string = json.getString("Mode","Unknown");
					// Keeps the first ten characters. ResultsArray and Mode are read before this,
					// so a shorter CreatedAt only loses the date and version, not the results.
					created_string = json.getString("CreatedAt","Unknown").substring(0,10);
					mbVersion = json.getFloat("MbVersion", 0);
				} catch(Exception e) { }
				break;

			case DATABASE :
			case PARAMETER_TABLE :

					String query = "select microbenchmark_result.results_array, microbenchmark_result.mode," +
							" microbenchmark_result.FK_mb_name, opencl_device.name, microbenchmark_result.mb_version, microbenchmark_result.created_at" +
							" from microbenchmark_result, opencl_device where opencl_device.name = '" + escapeSql(device) + "'"
							+ " and microbenchmark_result.fk_device = opencl_device.id_device and microbenchmark_result.FK_mb_name = '" + escapeSql(mb.name) + "'"
							+ " order by microbenchmark_result.mode, microbenchmark_result.mb_version desc, microbenchmark_result.created_at desc limit 1";
					Vector<String> columns = db.queryColumns(query);
					// Fewer than six columns means no matching row; the select lists six.
					if (columns == null || columns.size() < 6) return;		// no (complete) result found

					resultsarray_string = columns.get(0);
					mode_string = columns.get(1);
					String mb_version_str = columns.get(4);
					mbVersion = Float.parseFloat(mb_version_str);
					created_string = columns.get(5);
					break;

			default :		// the lambdas table holds no microbenchmark data
				return;
		}

		try {
			// "null" is how a missing mode is stored (see toJson), so such results are not
			// applied.
			if (mode_string.equals("null"))
				return;
			uBRunner.MODE mode = uBRunner.MODE.valueOf(mode_string);
			JsonObject json2 = Json.parse(resultsarray_string).asObject();
			mb.setResults(mode, json2);
			System.out.println("Lambdas for "+device+" and "+mb+": mode="+mode_string+" version="+mbVersion+" date="+created_string);
		}
		catch (Exception e) {}
	}

	/** After running a series of microbenchmarks, this method can be used to format a result <b>Map</b>
	 * for all of the results, to be sent to the website.
	 * Only the microbenchmarks which were ran as experiments (not just tested) are reported.
	 * With onlyChanges, results already sent to the database are skipped.
	 *
	 * @param results the microbenchmarks
	 * @param currentDevice the OpenCL device settings the results were measured on
	 * @param username the name of the user
	 * @param benchmarksVersion the version number of the benchmark suite
	 * @param onlyChanges whether we only send the newly measured data (true) or all data (false)
	 * @return a Map containing Key-Value pairs, or null if there is nothing to send
	 */
	public static Map<String, String> results2jsonmap(List<uB> results, OpenCLDevice currentDevice, String username, float benchmarksVersion, boolean onlyChanges) {
		JsonObject jsonDevice = GPUPerfDB.json2device(currentDevice);

 		System.out.println(jsonDevice.toString());

		JsonArray array = new JsonArray();

		// number of results sent to database
		ctr_sent = 0;
		ctr_not_sent_to_db = 0;

		// Skipped are results already in the database when onlyChanges is set, results with
		// neither data nor an error log, and TEST runs.
		for (uB result : results) {
			// skip if results were already sent to database or if they are not available
			if ( (onlyChanges && result.resultsInDatabase) ||
					(!result.hasResults() && result.errorLog.isEmpty()) ||
					result.mode == uBRunner.MODE.TEST ) {
				// Only skipped results that were already sent and actually hold data or errors are
				// counted as not sent.
				if (onlyChanges && result.resultsInDatabase &&  (result.hasResults() || !result.errorLog.isEmpty()) ) { ctr_not_sent_to_db ++; }
				continue;
			}

			array.add(toJson(result));
			// A result is flagged as sent as soon as it is added to the array. A later call with
			// onlyChanges skips it even if the map is never posted.
			result.resultsInDatabase = true;
			ctr_sent++;
		}
		// return early if no results were found
		if (ctr_sent == 0) return null;

		Map<String, String> map = new HashMap<>();
		map.put("username", username);
		map.put("gpu", jsonDevice.toString());
		map.put("results", array.toString());
		map.put("version", String.valueOf(benchmarksVersion));
		map.put("platform", currentDevice.platformName);		// just for compatibility, 1 platform per device
		if (currentDevice.CL_DRIVER_VERSION != null) {
			map.put("driverVersion",
					currentDevice.CL_DRIVER_VERSION.length() <= 32 ? currentDevice.CL_DRIVER_VERSION : currentDevice.CL_DRIVER_VERSION.substring(0, 32));
		}
		return map;
	}


	/** After running a series of microbenchmarks, this method sends the new results to the website.
	 * @return the number of microbenchmarks sent */
	public static int addExp(List<uB> results, OpenCLDevice currentDevice, String username, float benchmarksVersion)
	{
		// Always sends only changes, relying on the resultsInDatabase flags.
		Map<String, String> map = results2jsonmap(results, currentDevice, username, benchmarksVersion, true);
		if (map == null) {

			if (ctr_not_sent_to_db > 0)
				System.out.println("No results were sent to database for device "+currentDevice+" (current measurements were already sent to database previously).");

			return 0;
		}

		// The response is not inspected; ctr_sent is reported regardless.
		new DotOrgResponse(ADD_url, map);

		System.out.println("Results of "+ctr_sent+" microbenchmarks for device '"+currentDevice+"' were sent to database wwww.perfsite.example, thank you!");
		return ctr_sent;
	}


	//	uses the global ctr_sent ... *.*
	/** Same as results2jsonmap above, but then in a JsonObject */
	public static JsonObject results2jsonobject(List<uB> results, OpenCLDevice currentDevice, String username, float benchmarksVersion, boolean onlyChanges)
	{
		// Unlike results2jsonmap, this skips error-only results, keeps TEST runs, leaves
		// resultsInDatabase untouched and ctr_not_sent_to_db as it was. It also nests the device
		// and results as JSON instead of strings.
		JsonObject jsonDevice = GPUPerfDB.json2device(currentDevice);
		JsonArray array = new JsonArray();

		ctr_sent = 0;
		for (uB result : results) {
			// skip if results were already sent to database or if they are not available
			if (onlyChanges && result.resultsInDatabase || !result.hasResults() ) continue;

			array.add(GPUPerfDB.toJson(result));
			ctr_sent++;
		}

		JsonObject map = Json.object();
		map.add("username", username);
		map.add("gpu", jsonDevice);
		map.add("results", array);
		map.add("version", benchmarksVersion);
		map.add("platform", currentDevice.platformName);        // just for compatibility, 1 platform per device
		if (currentDevice.CL_DRIVER_VERSION != null)
			map.add("driverVersion", currentDevice.CL_DRIVER_VERSION);
		return map;
	}

	/** tests whether we have an internet connection */
	public static boolean testInternet()
	{
		// Connecting uses a three-second timeout, and the socket is closed on every path.
		Socket sock = new Socket();
		InetSocketAddress addr = new InetSocketAddress(System.getProperty("gpuperf.probe.host", "www.google.com"), Integer.getInteger("gpuperf.probe.port", 80));

		try {
			sock.connect(addr, 3000);
		} catch (IOException e) {
			try {
				sock.close();
				return false;
			} catch (IOException e1) {
				return false;
			}
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				// A failure closing the socket also yields false, overriding the result of the try
				// block.
				return false;
			}
		}
		return true;
	}

	// =========================================================================
	// 	utils
	// =========================================================================

	/** Convenience function to open a URL in a default browser window. 	 */
	public static void openInBrowser(String f)
	{
		try {
			Desktop.getDesktop().browse(new URI(f));

		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public static List<String> toStringList(Object[] arr)
	{
		ArrayList<String> list = new ArrayList<>();
		// Each element is converted with its own toString, keeping the array's order.
		for (Object o : arr)
			list.add(o.toString());
		return list;
	}

	// =========================================================================
	// 	json conversion
	// =========================================================================

	/**	Converts a JSON array of microbenchmark results into the microbenchmark data of the device
	 * @return the number of microbenchmarks that were filled out
	 */
	public static int json2microbenchmarks(JsonArray json, OpenCLDevice device, boolean ommitDoubles)
	{
		// lazy initialisation of mbList
		if (device.mbList == null)
			device.mbList = uBType.createHierarchyTree().toListOfMicrobenchmarks();	// the entire tree of mbs is computed

		int ctr = 0;
		for (JsonValue o : json)
		{
			// Each element must be a JSON object. Anything else throws, is caught below, and that
			// element is skipped.
			JsonObject obj = (JsonObject) o;
			try {
				String ubName = obj.getString("mb", "Unknown");

				// Matching by name against the device's own list updates those instances in place,
				// so ctr counts updated entries.
				uBType ub_type = uB.findInList(device.mbList, ubName);
				if (ub_type == null) {
					System.err.println("Unknown type in json list: " + ubName + " (GPUPerfDB.json2microbenchmarks) ");
				} else if (ub_type instanceof uB) {

					uB ub = (uB) ub_type;		// get mb object from mb list (same one)

					// 1. set result array
					GPUPerfDB.setData(ub, obj);
					ub.setDevice(device);
					ctr++;
				} else {
					System.err.println("Microbenchmark "+ubName+" is not of type uB (GPUPerfDB.json2microbenchmarks) ");
				}

			} catch (Exception e) {
				System.err.println("Warning: error when parsing "+o+": "+e);		// we skip this one..
				continue;
			}
		}
		return ctr;
	}

	/** Sets mode, results and database flag of the microbenchmark from the JSON object */
	private static void setData(uB ub, JsonObject json)
	{
		String mode_str = json.getString("mode","TEST");
		// A missing mode defaults to TEST and "null" in any case gives no mode. Any other string
		// must be an exact MODE name or valueOf throws.
		uBRunner.MODE mode = (mode_str != null && !mode_str.equalsIgnoreCase("null")) ?
				uBRunner.MODE.valueOf(mode_str) : null;
		// results_array must be a JSON object; anything else throws here.
		JsonObject resultList = (JsonObject) json.get("results_array");

		// set values according to kind of microbenchmark (includes setting mode)
		ub.setResults(mode, resultList);

		ub.resultsInDatabase = json.getBoolean("resultsInDatabase", false);
	}

	/** Converts a JSON object into a microbenchmark object of the correct type (uB or derivatives), including the information in its fields  */
	public static uB json2microbenchmark(JsonObject json)
	{
		String ubName = json.getString("mb", "Unknown");
		uB ub = uB.parseBenchmark(ubName);

		// set result array
		GPUPerfDB.setData(ub, json);

		return ub;
	}

	// =================================================================================
	// Results to and from JSON
	// =================================================================================

	public static JsonObject toJson(uB ub)
	{
		return toJson(ub.name, ub.mode, ub.labels, ub.resultList(), ub.confidenceList(), ub.errorLog, ub.resultsInDatabase);
	}

	public static JsonObject toJson(String ubName, uBRunner.MODE mode, ResultType[] labels, JsonObject values, List<String> confidence, String error_log, boolean resultsInDatabase)
	{
		JsonObject obj = new JsonObject();
		// Only a null confidence list is accepted; toJson(uB) therefore requires confidenceList()
		// to return null.
		if (confidence != null)
			throw new UnsupportedOperationException("confidence2json not implemented yet in ToolboxDB()");

		obj.add("mb", ubName);
		obj.add("results_array", values == null ? new JsonObject() : values);
		// A null mode is written as the string "null", which setData and getMicrobenchmarkData
		// read back as no mode.
		obj.add("mode", mode == null ? "null" : mode.toString());		// sent to the database as String
		obj.add("error_log", error_log);
		obj.add("resultsInDatabase", resultsInDatabase);
		return obj;
	}

	/** This returns lambdas, but note that actually it assumes there is only a single kernel in play. */
	public static Lambdas json2lambdas( JsonObject json)
	{
		double peakPerformance = json.getDouble(ResultType.Performance.toString(), 0);

		// Memory microbenchmarks report Bandwidth instead of Performance, so it is used when
		// Performance is missing or zero.
		if (peakPerformance == 0)
			peakPerformance = json.getDouble(ResultType.Bandwidth.toString(), 0);
		double smallLambda = json.getDouble(ResultType.SmallLambda.toString(), 0);
		double bigLambda = json.getDouble(ResultType.BigLambda.toString(), 0);

		// Ridge point and memory size are stored as doubles and truncated to int.
		int ridgepoint = (int) json.getDouble(ResultType.RidgePoint.toString(), 0);
		int memorySize = (int) json.getDouble(ResultType.MemorySize.toString(), 0);
		Lambdas l = new Lambdas( smallLambda, bigLambda, peakPerformance, ridgepoint, memorySize);

		return l;
	}

}
