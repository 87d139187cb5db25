/*
 * Abstract base for microbenchmarks, which extends uBType with kernel code, result labels and an
 * element data type. A caller starts a run with run(mode, device, listener). That method stores
 * the three values and then calls the subclass's abstract run(). Results live in a JsonObject
 * keyed by each ResultType's toString(). Static helpers convert curves between XYRawData,
 * ChartOptions and a JSON layout of title, xlog, ylog and a series array. Other helpers read
 * integer or float #define constants from OpenCL kernel sources, either from disk or through
 * KernelFiles when KernelLauncher.READ_OPENCL_FROM_JAVA_FILE is set.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import edu.cmu.tetrad.data.ColumnExt;
import edu.cmu.tetrad.data.DoubleColumn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class describes a microbenchmark. All microbenchmarks should extend this
 * class.
 * Fields can be used to indicate the expert level of the benchmark.
 */

public abstract class uB extends uBType implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	public String			        kernelCode;
	/**
	 * The order of these labels fixes the order of entries in results2NiceString, and each label's
	 * toString() is the key of its value in resultList().
	 */
	public ResultType[]				labels;
	public uBMem.DATA_TYPE          dataType;

	public boolean                  resultsInDatabase = false;
	public boolean                  doMeasure = true;
	public Lambdas                  lambdas = null;

	/**
	 * The parent constructor gets null for three of its parameters; only name, description,
	 * expertLevel, depth and maxExpertLevel are passed on from here.
	 */
	protected uB(String name, String description, int expertLevel, String kernelCode,
                  ResultType[] labels,
                  uBMem.DATA_TYPE data_type, int depth, int maxExpertLevel) {

		super(name, description, null, expertLevel, null, null, depth, maxExpertLevel);
		this.kernelCode  = kernelCode;
                this.labels = labels;
                this.dataType = data_type;       
	}

        /**
         * INT maps to Int and DP maps to Double. Any other value, including SP and null (null
         * fails both == tests), maps to Float.
         */
        static public uBMem.DATA_TYPE dataType(uBComp.INSTRUCTION_TYPE instruction_type) {
            return (instruction_type == uBComp.INSTRUCTION_TYPE.INT ? uBMem.DATA_TYPE.Int :
                    instruction_type == uBComp.INSTRUCTION_TYPE.DP  ? uBMem.DATA_TYPE.Double :
                                                                      uBMem.DATA_TYPE.Float /*SP*/ );
        }

	public abstract String toLabel();

	public enum TYPE { COMPUTATION, MEMORY };

        public enum SPECIAL {
            KERNEL,
            WORKGROUP,
            THREAD
        };

        // To be implemented for each kernel
        protected abstract void run();

        /**
         * The default is 15 seconds; subclasses may override it.
         */
        public int maxWaitingTimeSeconds() { return 15; }

        public abstract JsonObject resultList();
  
        public abstract boolean hasResults();
  
        /**
         * The base class returns null; subclasses that have confidence data override it.
         */
        public List<String> confidenceList() { return null; }

        /**
         * Walks the labels in order and keeps those whose expertLevel is at most the given level,
         * whose key is present in resultList() and whose type is not ARRAY. For example, with A
         * (level 0, unit "GB/s") = 12.5 and B (level 2) = 3 at expertLevel 1, the result is "A =
         * 12.5 GB/s".
         */
        public String results2NiceString(int expertLevel)
        {
	    JsonObject objResult = resultList();
            // With no results at all, the method returns the empty string instead of failing.
            if (objResult == null) return "";
            StringBuffer buffer = new StringBuffer();
            // The first flag puts ", " between entries but never before the first one.
            boolean first = true;
            for (int i = 0; i < labels.length; i++) {
                JsonValue value = objResult.get(labels[i].toString());
                if(labels[i].expertLevel <= expertLevel && value != null && labels[i].valueType != ResultType.TYPE.ARRAY) {
                    if (first) { first = false; }
                    else { buffer.append(", "); }
                    buffer.append(labels[i].label);
                    buffer.append(" = ");
                    // FIXME: refactor as a result has a name, a datatype and a value
                    switch (labels[i].valueType) {
                        case INTEGER: buffer.append(value); break;
                        case FLOAT  :
                        case DOUBLE : buffer.append(value); break;
                        case XYRAWDATA:
                        case ARRAY:
                            break;                        
                        // Any value type not listed above aborts the whole string with an
                        // IllegalArgumentException.
                        default: throw new IllegalArgumentException("Datatype " + labels[i].valueType + " not yet suported in uB.resultNiceString");
                    }
                    // The unit must be non-null; an empty unit adds no trailing space.
                    if (!labels[i].unit.isEmpty()) {
                        buffer.append(" ");
                        buffer.append(labels[i].unit);
                    }
                }
            }
            return buffer.toString();
        }

        /**
         * Print each value of the results list to a String
         */
        public String resultList2String() { return resultList().toString(); }

        /**
         * Parses a String to a list of results
         */
        public JsonObject string2ResultList(String s) { return Json.parse(s).asObject(); }
        
        /**
         * Convert a single array [x0, y0, x1, y1,... ] to a 2D list of data as XYRawData
         * objects as used for plotting by class {@link ChartOptions}.
         */
        public XYRawData singleArrayToData(double[] dataflat, String label1, String label2) {
            // An odd length is rejected. An empty array is accepted and gives two empty columns.
            if (dataflat.length % 2 == 1) { throw new IllegalArgumentException("Array should have an even number of elements (now #=" + dataflat.length + ")"); }
            double x[] = new double[ dataflat.length / 2 ];
            double y[] = new double[ dataflat.length / 2 ];
            // Even indices go to x and odd indices go to y, so [1, 10, 2, 20] gives x = [1, 2] and
            // y = [10, 20].
            for (int i = 0; i < dataflat.length; i += 2) {
                x[ i / 2 ] = dataflat[ i ];
                y[ i / 2 ] = dataflat[ i + 1 ];
            }
            return new XYRawData(label1, x, label2, y);
        }
        

        public abstract int nbrPhasesPerExperiment(OpenCLDevice dev, uBRunner.MODE mode);

        /**
         * Implemented by subclasses to show the data in some graph or table
         */
        public abstract void showData(int phase);
        
        public abstract void setResults(uBRunner.MODE mode, JsonObject resultlist);

        // Set by run() and setDeviceAndMode(), null otherwise
        public uBRunner.MODE mode = null;

        /**
         * Run the benchmark for the given mode on the given device
         * @param m mode to run
         * @param dev device to run the benchmark on
         */
        public void run(uBRunner.MODE m, OpenCLDevice dev) {
            run(m, dev, null);
        }
        
        /**
         * The listener, mode and device are stored before run() is called so that the subclass's
         * run() can read them. The listener may be null, as the two-argument overload passes.
         */
        public void run(uBRunner.MODE m, OpenCLDevice dev, PhaseListener phaseListener) {
            this.phaseListener = phaseListener;
            this.mode  = m;
            this.device  = dev;
            run();
        }
        
        public void setDevice(OpenCLDevice dev_) {
            this.device  = dev_;
        }
        
        /**
         * Sets the context without running anything, for example before calling setResults or
         * showData on results loaded from elsewhere.
         */
        public void setDeviceAndMode(uBRunner.MODE mode_, OpenCLDevice dev_) {
            this.mode    = mode_;
            this.device  = dev_;
        }
                
        /**
         * These two fields are package-private and are filled by run() or by the setters above.
         */
        PhaseListener phaseListener = null;
        OpenCLDevice  device  = null;
        public String errorLog = "";
        
        /**
         * Builds a subtree from the hierarchical name and requires exactly one leaf
         * microbenchmark. Zero matches or several matches throw IllegalArgumentException.
         */
        static public uB parseBenchmark(String name) {
            uBType root = createSubTree(name, 10);
            ArrayList<uB> benchmarks = root.toListOfMicrobenchmarks();
            if (benchmarks.size() != 1) { throw new IllegalArgumentException("Expecting a single benchmark when parsing " + name); }
            return benchmarks.get(0);
        }
        
        /**
         * The microbenchmark of the list with that hierarchical name (e.g. COMP/SP/1), null if none.
         */
        static public uB findInList(List<uB> list, String name) {
            // This is a linear scan on exact name equality; with duplicate names, the first one in
            // list order wins.
            for (uB ub : list)
                if (ub.name.equals(name)) return ub;
            return null;
        }

        /**
         * The microbenchmarks of the list whose hierarchical name starts with the prefix (e.g. COMP).
         */
        static public List<uB> filterOnPrefix(List<uB> list, String prefix) {
            // List order is kept. An empty prefix matches every entry.
            List<uB> filtered = new ArrayList<uB>();
            for (uB ub : list)
                if (ub.name.startsWith(prefix)) filtered.add(ub);
            return filtered;
        }

        /**
         * Produces the layout that json2xydata and showDataSeries read back. Null or empty series
         * are skipped, and ids count only the series that are kept, starting at 1. For example,
         * (a, null, b) gives ids 1 and 2.
         */
        static public JsonObject toJson(String name, boolean logx, boolean logy, XYRawData ... xydatas) {
            JsonObject root = new JsonObject();
            root.add("title", name);
            root.add("xlog", logx);
            root.add("ylog", logy);
            JsonArray dataArr = new JsonArray();
            int index = 1;
            for (XYRawData xydata : xydatas) {
                if (xydata == null || xydata.GetNbrData() <= 0) {
                    // Skip empty data
                    continue;
                }
                JsonObject obj = new JsonObject();
                obj.add("id", index);
                obj.add("name", xydata.GetName());
                obj.add("x", toJsonArray(xydata.xData()));
                obj.add("labelx", xydata.xData().name());
                obj.add("unitx", xydata.xData().units());
                obj.add("y", toJsonArray(xydata.yData()));
                obj.add("labely", xydata.yData().name());
                obj.add("unity", xydata.yData().units());
                // The "conf" array is written only when standard deviations exist; readers treat
                // its absence as no confidence data.
                if (xydata.mStddevs != null) {
                    obj.add("conf", toJsonArray(xydata.mStddevs));
                }
                index++;
                dataArr.add(obj);                
            }
            root.add("series", dataArr);
            return root;
        }

        /**
         * Copies the column's values in index order into a JSON number array.
         */
        static public JsonArray toJsonArray(ColumnExt arr) {
            JsonArray jsonelem = new JsonArray();
            for (int i = 0; i < arr.size(); i++) {
                jsonelem.add(arr.at(i));
            }
            return jsonelem;
        }

        static public XYRawData fromJson(JsonObject jsonResult, ResultType curve, int index) {
            return fromJson(jsonResult, curve, index, null);
        }
        /**
         * Reads the object stored under curve.toString(). If that object has a "series" array, the
         * method returns entry number index, a zero-based position, through json2xydata. Otherwise
         * it reads a single curve with "x", "y" and optional "conf" arrays.
         */
        static public XYRawData fromJson(JsonObject jsonResult, ResultType curve, int index, ResultType curve2) {
            // Get json series from results using a label
            JsonObject jsonCurve = (JsonObject) jsonResult.get(curve.toString());
            JsonArray jsonSeries = (jsonCurve == null ? null : (JsonArray) jsonCurve.get("series"));
            if (jsonSeries == null) {
                // No series: read a single curve, optionally stored under the second label
                if (curve2 != null) {           
                    // When curve2 is given, its object replaces whatever was found under curve,
                    // even if that was a series-less object. If curve2's key is absent, the result
                    // is null.
                    jsonCurve = (JsonObject) jsonResult.get(curve2.toString());
                }
                if (jsonCurve == null) return null;
                JsonArray xaxis = (JsonArray) jsonCurve.get("x");
                JsonArray yaxis = (JsonArray) jsonCurve.get("y");
                JsonArray conf = (JsonArray) jsonCurve.get("conf");
                // In the single-curve path, axis names and units come from curve and not from the
                // JSON, and both "x" and "y" are expected to be present.
                ColumnExt xdata = jsonArray2col(curve.curveLabelX(), curve.curveUnitX(), xaxis);
                ColumnExt ydata = jsonArray2col(curve.curveLabelY(), curve.curveUnitY(), yaxis);
                XYRawData xyData = new XYRawData(xdata, ydata);
                if (conf != null) {
                    xyData.mStddevs = jsonArray2col("stddev", conf); 
                }
                xyData.SetName(curve.label);
                return xyData;
            } else { 
                // An index at or past the series count is reported on stderr and yields null
                // instead of throwing.
                if (jsonSeries.size() <= index) {
                    String title = jsonCurve.getString("title", curve.label);
                    System.err.println("Curve " + title + " index " + index + " not present in jsonarray (only " + jsonSeries.size() + " curves) ");
                    return null;
                }
                jsonCurve = (JsonObject) jsonSeries.get(index);
                XYRawData xyData = json2xydata(jsonCurve, curve);
                return xyData;                
            }
        }
        
        /**
         * The result object must hold an object under curve.toString(), because showDataSeries
         * reads its "series" array directly.
         */
        static public ChartOptions getDataSeries(JsonObject jsonResult, ResultType curve) {
            JsonObject jsonData = (JsonObject) jsonResult.get(curve.toString());
            ChartOptions chartOptions = showDataSeries(jsonData, curve);
            return chartOptions;  
        }
        
        /**
         * The title falls back to the curve's label, or to "" when curve is null. Both axes start
         * at 0, and every series entry becomes one data set in the chart, in array order.
         */
        static public ChartOptions showDataSeries(JsonObject jsonData, ResultType curve) {
            JsonArray jsonSeries = (JsonArray) jsonData.get("series");        
            String title = jsonData.getString("title", curve == null ? "" : curve.label);
            boolean xlog = jsonData.getBoolean("xlog", false);
            boolean ylog = jsonData.getBoolean("ylog", false);
            ChartOptions chart = new ChartOptions(title);
            chart.mShowCorrelation = false;
            chart.mMinMaxSliders = false;
            chart.mLogarithmicX = xlog;            
            chart.mXMin = 0;
            chart.mYMin = 0;
            for (int i = 0; i < jsonSeries.size(); i++) {
                JsonObject jsonCurve = (JsonObject) jsonSeries.get(i);
                XYRawData xyData = json2xydata(jsonCurve, curve);
                chart.AddData(xyData);
            }
            return chart;
        }
        
        /**
         * Axis labels, units and the curve name are taken from the JSON fields written by toJson.
         * The values of curve are used only as fallbacks, and when curve is null the fallback is
         * "".
         */
        static public XYRawData json2xydata(JsonObject jsonCurve, ResultType curve) {
            JsonArray xaxis = (JsonArray) jsonCurve.get("x");
            JsonArray yaxis = (JsonArray) jsonCurve.get("y");
            JsonArray conf  = (JsonArray) jsonCurve.get("conf");
            ColumnExt xdata = jsonArray2col(
                    jsonCurve.getString("labelx",
                            curve == null ? "" : 
                                    curve.curveLabelX()), 
                            jsonCurve.getString("unitx",  
                                    curve == null ? "" : curve.curveUnitX()), 
                                    xaxis);
            ColumnExt ydata = jsonArray2col(
                    jsonCurve.getString("labely",  
                            curve == null ? "" : curve.curveLabelY()), 
                            jsonCurve.getString("unity", 
                                    curve == null ? "" : curve.curveUnitY()), 
                                    yaxis);
            XYRawData xyData = new XYRawData(xdata, ydata);
            if (conf != null) {
                xyData.mStddevs = jsonArray2col("stddev", conf); 
            }
            xyData.SetName(jsonCurve.getString("name", curve == null ? "" : curve.label));
            return xyData;
        }

        /**
         * Shorthand for a column with no units.
         */
        static public ColumnExt jsonArray2col(String name, JsonArray jsonArr) {
            return jsonArray2col(name, "", jsonArr);
        }

        static public ColumnExt jsonArray2col(String name, String units, JsonArray jsonArr) {
            // The array is sized from the element count. Each element must be numeric, or asDouble
            // fails.
            double[] arr = new double [ jsonArr.values().size() ];
            int i = 0;
            for (JsonValue v : jsonArr) {                
                arr[i++] = v.asDouble();
            }
            return new DoubleColumn(name, units, arr);
        }

        // Sets the axis names and units of the XYRawData object
        protected void setNames(XYRawData xydata, ResultType yresultLabel) { 
            setNames(xydata, yresultLabel, null);
        }

        // Sets the axis names and units, and the curve name with an optional suffix
        protected void setNames(XYRawData xydata, ResultType yresultLabel, String suffixName) { 
            // Axis units and names are copied from the ResultType. The curve name is the label,
            // plus a space and the suffix when the suffix is non-empty, so "Bandwidth" with suffix
            // "local" gives "Bandwidth local".
            xydata.xData().setUnits(yresultLabel.curveUnitX()); 
            xydata.xData().setName (yresultLabel.curveLabelX());
            xydata.yData().setUnits(yresultLabel.curveUnitY()); 
            xydata.yData().setName (yresultLabel.curveLabelY());
            xydata.SetName(yresultLabel.label + (suffixName == null || suffixName.isEmpty() ? "" : " " + suffixName));
        }
  
        /**
         * Appends one record with single-quoted fields. When parent is set, a leading ",\n" is
         * written so that successive records appended to the same buffer come out comma-separated.
         */
        public void toJson(StringBuffer b) {
            if (parent != null) b.append(",\n");
            b.append("{\n");
            b.append("'mb_name' : '");
            b.append(name);
            b.append("',\n");
            b.append("'mb_descr' : '");
            b.append(description);
            b.append("',\n");
            b.append("'kernel_code' : '");
            b.append(kernelCode);
            b.append("',\n");
            b.append("'element_type' : '");
            b.append(dataType);
            b.append("',\n");
            b.append("'results_labels' : '");
            // The labels are written as a single string in Arrays.toString form, for example "[A,
            // B]", not as a list.
            b.append(Arrays.toString(labels));
            b.append("',\n");
            b.append("'expert_level' : '");
            b.append(expertLevel);
            b.append("',\n");
            b.append("'FK_mb_type' : '");
            b.append(parent.name);
            b.append("'\n");
            b.append("}\n");
        }

        /**
         * Test of the tree data structure
         */
	public static void main(String[] args) 
                throws IOException
	{
            uBMem ub = new uBMem();
            System.out.println("microbenchmark = " + ub);
            
            // test parsing string
            int sp = 10;
            String instructionString = "COMP/LALA";
            uBType root = createSubTree(instructionString, sp);
            ArrayList<uB> children = root.toListOfMicrobenchmarks();
            System.out.println("List of Microbenchmarks: ");
            for (uBType ubType : children) {
                System.out.println(" - " + ubType);
            }
	}

        /**
         * Any failure is swallowed and the default is returned, whether the file is missing, the
         * constant is absent or the value is malformed.
         */
        static public int readIntDefinedConstant(String filename, String constantName, int defaultValue) {
            int value = defaultValue;
            try {
                value = readIntDefinedConstant(filename, constantName);
            } catch (Exception e) {
                // keep the default value
            }
            return value;
        }

        /**
         * The flag selects the source: kernel text from KernelFiles, wrapped in a StringReader, or
         * the file on disk.
         */
        static public int readIntDefinedConstant(String filename, String constantName) throws IOException {
            if (KernelLauncher.READ_OPENCL_FROM_JAVA_FILE) {
                return readIntDefinedConstant(filename, new StringReader(KernelFiles.readFile(filename)), constantName);
            }
            return readIntDefinedConstant(new File(filename), constantName);
        }

        /**
         * A failure to open the file is rethrown with a clearer message. The reader is closed in
         * the finally block even when parsing throws.
         */
        static public int readIntDefinedConstant(File file, String constantName) throws IOException {
            int value = 0;
            FileReader fr = null;
            try {
                fr = new FileReader(file);
            } catch (IOException e1) {
                throw new IOException("OpenCL file " + file + " cannot be found on the system for parsing the parameter.");
            }
            try {
                value = readIntDefinedConstant(file.getName(), fr, constantName);
            } finally {
                fr.close();
            }
            return value;
        }

        // Looks for a line "#define <constantName> <value>" and parses the value as an integer
        static public int readIntDefinedConstant(String fileName, Reader reader, String constantName) throws IOException {
            String line = null;
            int nbrLines = 0;
            int value = 0;
            boolean found = false;
            try {
                BufferedReader in = new BufferedReader(reader);
                // The loop stops after the first match, so a later #define of the same name is
                // ignored.
                while ((line = in.readLine()) != null && !found) {
                    String[] tokens = line.split(" ");
                    if (tokens.length > 2 && tokens[0].equalsIgnoreCase("#define") && tokens[1].equals(constantName)) {
                        try {
                            value = Integer.parseInt(tokens[2]);
                            found = true;
                        } catch (NumberFormatException e) {
                            // Line numbers in these messages count from zero.
                            throw new NumberFormatException("Unable to parse the value of constant " + constantName + ": value <" + tokens[2] + "> seems not to be an integer on line " + nbrLines + ".");
                        }
                        // Extra text after the value must be empty or start a comment. For
                        // "#define N 256  // x", the double space makes token 3 empty, so the line
                        // is accepted.
                        if (tokens.length > 3 && !(tokens[3].isEmpty() || tokens[3].startsWith("//") || tokens[3].startsWith("/*"))) {
                            throw new NumberFormatException("Found constant " + constantName + " (value <" + tokens[2] + "> but expected comment on the rest of line " + nbrLines + ".");
                        }
                    }
                    nbrLines++;
                }
                in.close();
            } catch (IOException e) {
                // Read errors are rethrown with the line count and the last line read, which is
                // null if the failure came on the first read.
                throw new IOException("IO Error when reading line " + nbrLines + " from file " + fileName + ": " + line + "\n" + e.getMessage());
            }
            if (!found) {
                // An absent constant raises IllegalArgumentException, not IOException; the
                // defaulting overload catches it as well.
                throw new IllegalArgumentException("Defined constant " + constantName + " cannot be found in file " + fileName);
            }
            return value;
        }

        /**
         * As in the int variant, any exception leaves the default in place.
         */
        static public float readFloatDefinedConstant(String filename, String constantName, float defaultValue) {
            float value = defaultValue;
            try {
                value = readFloatDefinedConstant(filename, constantName);
            } catch (Exception e) {
                // keep the default value
            }
            return value;
        }

        /**
         * Source selection works as in readIntDefinedConstant.
         */
        static public float readFloatDefinedConstant(String filename, String constantName) throws IOException {
            if (KernelLauncher.READ_OPENCL_FROM_JAVA_FILE) {
                return readFloatDefinedConstant(filename, new StringReader(KernelFiles.readFile(filename)), constantName);
            }
            return readFloatDefinedConstant(new File(filename), constantName);
        }

        /**
         * The reader is closed in the finally block whether the parse succeeds or throws.
         */
        static public float readFloatDefinedConstant(File file, String constantName) throws IOException {
            FileReader fr = null;
            try {
                fr = new FileReader(file);
            } catch (IOException e1) {
                throw new IOException("OpenCL file " + file + " cannot be found on the system for parsing the parameter.");
            }
            float value;
            try {
                value = readFloatDefinedConstant(file.getName(), fr, constantName);
            } finally {
                fr.close();
            }
            return value;
        }

        // Looks for a line "#define <constantName> <value>" and parses the value as a float
        static public float readFloatDefinedConstant(String fileName, Reader reader, String constantName) throws IOException {
            float value = 0.0F;
            boolean found = false;
            BufferedReader in = new BufferedReader(reader);
            String line = null;
            int nbrLines = 0;
            try {
                while ((line = in.readLine()) != null && !found) {
                    String[] tokens = line.split(" ");
                    if (tokens.length > 2 && tokens[0].equalsIgnoreCase("#define") && tokens[1].equals(constantName)) {
                        try {
                            value = Float.parseFloat(tokens[2]);
                            found = true;
                        } catch (NumberFormatException e) {
                            throw new NumberFormatException("Unable to parse the value of constant " + constantName + ": value <" + tokens[2] + "> seems not to be a float on line " + nbrLines + ".");
                        }
                        // Trailing text after the value must be empty or a comment, or the line is
                        // rejected as in the int parser.
                        if (tokens.length > 3 && !(tokens[3].isEmpty() || tokens[3].startsWith("//") || tokens[3].startsWith("/*"))) {
                            throw new NumberFormatException("Found constant " + constantName + " (value <" + tokens[2] + "> but expected comment on the rest of line " + nbrLines + ".");
                        }
                    }
                    nbrLines++;
                }
            } catch (IOException e) {
                throw new IOException("IO Error when reading line " + nbrLines + " from file " + fileName + ": " + line + "\n" + e.getMessage());
            }
            in.close();
            // A missing constant raises IllegalArgumentException, which the defaulting overload
            // turns into its default value.
            if (!found) {
                throw new IllegalArgumentException("Defined constant " + constantName + " cannot be found in file " + fileName);
            }
            return value;
        }
}
