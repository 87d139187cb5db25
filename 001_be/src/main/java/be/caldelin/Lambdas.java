/*
 * Holds one set of lambda figures (a small and a big lambda, a peak performance, a ridge point and
 * an optional memory size in KB) and builds them either by parsing a text line or from tables
 * keyed by GPU name. parseString reads lines laid out as toString writes them, and its helpers
 * strip the unit and label that trail each number. knownModels lists the GPU names per vendor that
 * hardcodedLambdas accepts. hardcodedLambdas returns a sorted map from block path, such as
 * "COMP/SP/1", to Lambdas. getAllHardcodedLambdas copies that map onto the uB nodes of a tree from
 * uBType.createHierarchyTree by matching node names to keys.
 */
package be.caldelin;

import be.ac.garvevex.ir.data.ExpData;
import be.ac.garvevex.ir.util.Numeric;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class Lambdas implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Public and not final: a change affects only values set afterwards, through the constructors
	 * and setPeakPerformance, while fields already set keep the figure count used when they were
	 * set.
	 */
	public static int NBR_SIGNIFICANT_FIGURES = 3;

	//the type of the uB
	uB.TYPE type;
	
	//the Lambdas
	public double smallLambda;
	public double bigLambda;
	
	//corresponding max performance
	public double peakPerformance;
	
	//corresponding ridge point
	public int ridgepoint;

	//size of the corresponding memory space, in KB
	public int memorySize;
	
	//the mode: how did we estimate these lambdas?
	public String mode;
	
	ExpData expData;

	/**
	 * 
	 * @param smallLambda > 0, the latency of the uB
	 * @param bigLambda > smallLambda
	 */
	public Lambdas(double smallLambda, double bigLambda){
		// Delegates with peak performance and ridge point 0, which toString prints as "-"; with
		// both lambdas also 0 the result is isEmpty.
		this(smallLambda, bigLambda, 0, 0);
	}
	
	public Lambdas(double smallLambda, double bigLambda, double peakPerformance, int ridgepoint){
		// Memory size 0 means toString leaves out the "mem size" suffix, which it adds only when
		// memorySize > 0.
		this(smallLambda, bigLambda, peakPerformance, ridgepoint, 0);
	}


	public Lambdas(double smallLambda, double bigLambda, double peakPerformance, int ridgepoint, int memorySize){
		// Only the three doubles go through Numeric.roundSignificant; ridgepoint and memorySize
		// are stored as given, and mode stays null on this path.
		this.smallLambda = Numeric.roundSignificant(smallLambda, NBR_SIGNIFICANT_FIGURES);
		this.bigLambda = Numeric.roundSignificant(bigLambda, NBR_SIGNIFICANT_FIGURES);

		this.peakPerformance = Numeric.roundSignificant(peakPerformance, NBR_SIGNIFICANT_FIGURES);
		this.ridgepoint = ridgepoint;
		this.memorySize = memorySize;
	}

	
	/**
	 * WARNING: no check.
	 * 
	 * @param smallLambda > 0, the latency of the uB
	 * @param bigLambda > smallLambda
	 */
	public Lambdas(double smallLambda, double bigLambda, double peakPerformance, int ridgepoint, String mode){
		// Takes no memory size, so memorySize keeps its default 0; parseString builds its result
		// through this constructor.
		this.smallLambda = Numeric.roundSignificant(smallLambda, NBR_SIGNIFICANT_FIGURES);
		this.bigLambda = Numeric.roundSignificant(bigLambda, NBR_SIGNIFICANT_FIGURES);
		
		this.peakPerformance = Numeric.roundSignificant(peakPerformance, NBR_SIGNIFICANT_FIGURES);
		this.ridgepoint = ridgepoint;
		this.mode = mode;
	}
	

	public boolean isEmpty() {
		// Only the three doubles are tested, and only for exact 0; ridgepoint, memorySize and mode
		// play no part, so Lambdas(0, 0) counts as empty.
		if(smallLambda == 0 && bigLambda == 0 && peakPerformance == 0){
			return true;
		}else{
			return false;
		}
	}

	
	public void setPeakPerformance(double peakPerformance){
		// Uses the same figure count as the constructors, so values set later match those set at
		// construction.
		this.peakPerformance = Numeric.roundSignificant(peakPerformance, NBR_SIGNIFICANT_FIGURES);
	}
	
	/*
	 * Parses a line such as:
	 * peak = 5.4GOps l= 4.5c L=145.3c ridge=200
	 * The fourth field (split on '/', ',', ':' and '=') is kept as the mode.
	 */
	public static Lambdas parseString(String text){
		// Any failure below (too few fields, an empty field, a bad number) is caught, printed and
		// rethrown as IllegalArgumentException that carries the input text.
		try{
			
			String[] tokens = text.split("[/,:,=]");
			// Needs at least four fields after the split, otherwise the index fails and is
			// reported through the catch below.
			String mode = tokens[3];
			
			// Tokenizing on '=' alone gives the label before the first '=' and then one value per
			// later '='; for the sample line above they are "peak ", " 5.4GOps l", " 4.5c L",
			// "145.3c ridge" and "200".
			StringTokenizer st = new StringTokenizer(text, "=");
			st.nextToken(); //for instance "peak = ..."
			
			// After trim, subStringUntilAlphabetical drops the unit and the next label: "5.4GOps
			// l" gives "5.4".
			String peakString = st.nextToken().trim();
			float peak_performance = parseFloatAndCheck(peakString);
			
			String l_sring = st.nextToken().trim();
			float small_lambda = parseFloatAndCheck(l_sring);
			
			String L_sring = st.nextToken().trim();
			float big_lambda = parseFloatAndCheck(L_sring);
			
			// The ridge token runs to the next '=' or to the end; a " mem size = 5KB" suffix from
			// toString only adds tokens that are never read, and "200 mem size" still yields 200.
			String ridge_string = st.nextToken().trim();
			int ridge_point = parseIntegerAndCheck(ridge_string);
			
			// The values are floats here and are widened to double by the constructor before
			// rounding.
			return new Lambdas(small_lambda, big_lambda, peak_performance, ridge_point, mode);
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Parse error for extraxting Lambdas from " + text+": "+e);
		}
	}

	/**
	 * Returns 0 for a leading "-" or "NaN", which is how the "-" that toString writes for a zero
	 * value reads back as 0. Otherwise it parses the numeric prefix, so "4.5e4c" gives 45000.0. An
	 * empty string or a prefix that is not a number throws.
	 */
	private static float parseFloatAndCheck(String string) {
		//values starting with "-" or "NaN" are returned as 0
		
		if(!string.startsWith("-") && !string.startsWith("NaN")){
			String substring = subStringUntilAlphabetical(string);
			float value = Float.parseFloat(substring);
			return value;
		}else{
			return 0;
		}
		
	}

	/**
	 * Same prefix rule as parseFloatAndCheck, but Integer.parseInt rejects a decimal point or an
	 * exponent, so "200.5" or "2e3" throws NumberFormatException.
	 */
	private static int parseIntegerAndCheck(String string) {
		//values starting with "-" or "NaN" are returned as 0
		if(!string.startsWith("-") && !string.startsWith("NaN")){
			String substring = subStringUntilAlphabetical(string);
			int value = Integer.parseInt(substring);
			return value;
		}else{
			return 0;
		}
	}

	/**
	 * Scans from the start while a char is neither a letter nor whitespace, or is 'e' or 'E', and
	 * returns the chars before the first stop: "145.3c ridge" gives "145.3". The string must not
	 * be empty, since charAt(0) is read before any length check.
	 */
	public static String subStringUntilAlphabetical(String string) {
		int index = 0;
		char c = string.charAt(index);
		//'e' and 'E' are kept for the exponent notation
		while( ((!Character.isAlphabetic(c)) && (!Character.isWhitespace(c))) 
				|| c == 'e' || c == 'E'){
			index++;
			// Checked before the next charAt, so a string that never stops the loop, such as
			// "200", ends with index equal to length and returns whole instead of reading past its
			// end.
			if(index == string.length()){
				break;
			}
			
			c = string.charAt(index);
		}
		
		// If the first char already stops the loop, index is 0 and the result is empty, so for
		// "GOps" the parse helpers get "" and throw NumberFormatException.
		String substring = string.substring(0, index);
		return substring;
	}
	

	@Override
	public String toString() {
		// Zero values print as "-", which the parse helpers turn back into 0; nonzero numbers go
		// through Numeric.tr with 2 as its second argument.
		return "peak ="+((peakPerformance==0) ? "-" : Numeric.tr(peakPerformance, 2))+"GOps"
			 + " l=" + ((smallLambda==0) ? "-" : Numeric.tr(smallLambda, 2))+"c"
			 + " L=" + ((bigLambda==0) ? "-" : Numeric.tr(bigLambda, 2))+"c"
			 + " ridge=" + ((ridgepoint==0) ? "-" : ridgepoint)
			 + ((memorySize>0) ? " mem size = "+memorySize+"KB" : "");
	}

	public static void main(String[] args) throws IOException {
		// The exponent form "4.5e4" in the l field relies on subStringUntilAlphabetical keeping
		// the 'e'; the small lambda parsed is 45000.
		Lambdas l = Lambdas.parseString("peak = 5.4"+"Gops"+" l= 4.5e4"+"c"+" L=145.3"+"c"+" ridge=200");
		
		System.out.println("Lambdas : "+l);
	}


	/**
	 * Every name returned here, including those from demoDummyModels, matches a branch of
	 * hardcodedLambdas, so passing it there does not reach the unknown-GPU exception.
	 */
	public static String[] knownModels(OpenCLDevice.VENDOR vendor) {

		switch (vendor) {
		case NVIDIA:
			return new String[]{
					"Tesla C2050",
					"GeForce GTX 650 Ti",
					"Quadro K620",
					"GeForce GTX 1060",
					};
		case AMD:
			return new String[]{
					"Tahiti",
					"Tonga"
			};
		case INTEL:
			return new String[]{
					"Intel HD Graphics 5500",
			};
		// Any other vendor constant gets the demo names.
		default:
			return demoDummyModels();
		}

	}
	
	public static String[] knownModels(String vendorName) {
		try{
			// valueOf needs the exact constant name, case included; an unknown name or null
			// throws, and the catch turns that into the demo list.
			OpenCLDevice.VENDOR vendor = OpenCLDevice.VENDOR.valueOf(vendorName);
			return knownModels(vendor);
		}catch(Exception e){
			return demoDummyModels();
		}
	}


	public static String[] demoDummyModels() {
		// Each name is also a gpuName that hardcodedLambdas accepts, where these entries hold
		// simple figures such as 1 and 4.
		return new String[]{
				"Latencies_1_and_4",
				"Latencies_1_and_4_slower_memory",
				"Latencies_1_and_4_faster_memory",
				"MWP = 2, CWP = 4",
				"MWP = 8, CWP = 4",
				"Baghsorki model",
				"GeForce GTX 650",
				};
	}


	public static uBType getAllHardcodedLambdas(String gpuName) {

		//get the manually extracted Lambdas
		Map<String, Lambdas> hardcodedLambdas = hardcodedLambdas(gpuName);

		//add them in the Tree
		uBType root = uBType.createHierarchyTree();
		for(uBType node : root.toListInPreOrder()){
			if(node instanceof uB){
				uB block = (uB) node;
				// Map.get returns null for a name with no entry, so each uB node visited has its
				// lambdas overwritten, with null where this GPU has no figures.
				block.lambdas = hardcodedLambdas.get(block.name);
			}
		}

		return root;
	}


	public static Map<String, Lambdas> hardcodedLambdas(String gpuName) {
		// Keys are block paths and the TreeMap keeps them in string order. gpuName is compared
		// with equalsIgnoreCase, so case does not matter, and a null name throws
		// NullPointerException at the first comparison.
		Map<String, Lambdas> lambdas = new TreeMap<String, Lambdas>();
		
		// Put before the GPU branches, so every map that is returned has this entry.
		lambdas.put("COMP/LDST/1", new Lambdas(1.0, 1.0));
		
		if(gpuName.equalsIgnoreCase("Tesla C2050")){

			// Four-argument entries give small lambda, big lambda, peak performance and ridge
			// point in that order; memorySize stays 0 in all of them.
			lambdas.put("COMP/SP/1", new Lambdas(1.2, 3.0, 578, 10000));
			lambdas.put("COMP/MADD/1", new Lambdas(0.5, 6.0, 1050, 10000));
			lambdas.put("COMP/INT/1", new Lambdas(2.2, 6.0, 560, 10000));
			lambdas.put("COMP/IMADD/1", new Lambdas(2.2, 6.0, 560, 10000));
			
			lambdas.put("COMP/SF/1", new Lambdas(-1, -1, -1, -1));
			
			lambdas.put("COMP/DP/1", new Lambdas(13, 28.0, 129, 10000));
			lambdas.put("COMP/CMP/1", new Lambdas(4.0, 63.0, 155, 10000));
			lambdas.put("COMP/AND/1", new Lambdas(4.0, 63.0, 155, 10000));
			//TODO cos, mul24, exp10, etc and floor
			lambdas.put("COMP/MOV/1", new Lambdas(1.0, 3.0, 578, 10000)); //TODO peak?
			lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(22.0, 430.0, 23.0, 1024));

			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(6.3, 160, 70, 256));
			lambdas.put("MEMORY/Global/Uncoalesced", new Lambdas(105, 900, 70, 256));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(8.3, 94.0, 108, 128));
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(0.26, 153.0, 108, 128));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(0.03, 252.0, 3400, 128));

			
		}else if(gpuName.equalsIgnoreCase("GeForce GTX 650 Ti")){

			lambdas.put("COMP/SP/1", new Lambdas(0.34, 10.78, 390, 2048));
			lambdas.put("COMP/MADD/1", new Lambdas(0.15, 5.83, 861, 2048));

			lambdas.put("COMP/INT/1", new Lambdas(0.52, 5.71, 255, 1024));
			lambdas.put("COMP/IMADD/1", new Lambdas(0.52, 5.71, 255, 1024)); //same as INT
		
			lambdas.put("COMP/DIV/1", new Lambdas(0.98, 29, 135, 1024));
			lambdas.put("COMP/DP/1", new Lambdas(8.12, 8.12, -1, -1));
			lambdas.put("COMP/CMP/1", new Lambdas(0.75, 23.55, 177, 1024)); 
			lambdas.put("COMP/AND/1", new Lambdas(0.75, 23.55, 177, 1024)); //for now same as CMP
			
			lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(7.0, 270, 17, 2048));
			
			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(2.44, 193, 53, 256));
			lambdas.put("MEMORY/Global/Uncoalesced", new Lambdas(40, 980, 70, 256));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(0.91, 52.25, 242, 128));
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(0.61, 230, 214, 128));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(1.35, 128, 97, 128));

			
		}else if(gpuName.equalsIgnoreCase("GeForce GTX 1060")){

			lambdas.put("COMP/SP/1", new Lambdas(0.25, 6, 1750, 2048));
			lambdas.put("COMP/MADD/1", new Lambdas(0.25, 6, 1750, 2048));
			lambdas.put("COMP/INT/1", new Lambdas(0.75, 12, 750, 1024));
			lambdas.put("COMP/IMADD/1", new Lambdas(0.75, 12, 750, 1024));
		
			lambdas.put("COMP/DIV/1", new Lambdas(0.75, 18, 128, 1024));
			lambdas.put("COMP/DP/1", new Lambdas(8, 43, -1, -1));
			lambdas.put("COMP/CMP/1", new Lambdas(0.25, 6, -1, -1));
			lambdas.put("COMP/AND/1", new Lambdas(0.25, 6, -1, -1));
			
			lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(8.5, 329, 17, 2048));

			//TODO address mapping & BYPASS L1??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(12, 345, 156, 256));
			lambdas.put("MEMORY/Global/Uncoalesced", new Lambdas(40f, 980f, 70f, 256));
			
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(1f, 25, 242, 128));
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(1f, 25, 242, 128));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(1f, 25, 242, 128));

			
		}else if(gpuName.equalsIgnoreCase("Quadro K620")){

			lambdas.put("COMP/SP/1", new Lambdas(0.375, 6, -1, -1));
			lambdas.put("COMP/MADD/1", new Lambdas(0.375, 6, -1, -1));
			lambdas.put("COMP/INT/1", new Lambdas(0.875, 12.5, -1, -1));
			lambdas.put("COMP/IMADD/1", new Lambdas(0.375, 6, -1, -1));
		
			lambdas.put("COMP/DIV/1", new Lambdas(7, 105, -1, -1));
			lambdas.put("COMP/DP/1", new Lambdas(7.5, 42, -1, -1));
			lambdas.put("COMP/CMP/1", new Lambdas(0.75, 23.55, 177, 1024)); //same as GTX 650 Ti
			lambdas.put("COMP/AND/1", new Lambdas(0.75, 23.55, 177, 1024)); //for now same as CMP

			lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(7.0, 270, 17, 2048));

			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(18, 440, -1, -1));
			lambdas.put("MEMORY/Global/Uncoalesced", new Lambdas(40, 980, 70, 256)); //same as GTX 650 Ti
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(1, 28, -1, -1));
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(1, 28, -1, -1));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(1, 28, -1, -1));

		}else if(gpuName.equalsIgnoreCase("Intel HD Graphics 5500")){

			lambdas.put("COMP/SP/1", new Lambdas(0.1, 87, 148, 9216));
			lambdas.put("COMP/MADD/1", new Lambdas(0.1, 87, 145.3, 9216));
			lambdas.put("COMP/INT/1", new Lambdas(0.14, 111, 98.6, 9216));
		
			lambdas.put("COMP/SF/1", new Lambdas(0.31, 147, 45.6, 9216));
			
			lambdas.put("COMP/DP/1", new Lambdas(-1, -1, -1, -1));

			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(3.24, 393, 14.3, 1024));
			
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(0.05, -1, 80.2, -1));
				lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(0.53, -1, 7, -1));
				lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(0.12, -1, 31, -1));

		}else if(gpuName.equalsIgnoreCase("Tahiti")){
			
			lambdas.put("COMP/SP/1", new Lambdas(1.08, 2.69, 1460, 194));
			lambdas.put("COMP/MADD/1", new Lambdas(.51, 2.45, 3076, 642));

			lambdas.put("COMP/DIV/1", new Lambdas(2.07, 5.05, 759, 194));
			lambdas.put("COMP/INT/1", new Lambdas(2.1, 4.7, 721, 194));
		
			lambdas.put("COMP/SF/1", new Lambdas(-1, -1, -1, -1));
			lambdas.put("COMP/SFSOFT/1", new Lambdas(-1, -1, -1, -1));
			
			lambdas.put("COMP/DP/1", new Lambdas(11.7, 25.4, 128, 66)); 
			lambdas.put("COMP/CMP/1", new Lambdas(2.7, 6.99, 529, 194)); 
			lambdas.put("COMP/AND/1", new Lambdas(-1, -1, -1, -1)); //TODO
			
			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(6.09, 144, 58.8, -1));
			
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(7.5, 84.4, 610.1, -1));
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(0.010, 225, 38229, -1));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(0.42, 136.75, 620, -1));

			
		}else if(gpuName.equalsIgnoreCase("Tonga")){
			//same as Tahiti, except for the memory values
			
			lambdas.put("COMP/SP/1", new Lambdas(1.08, 2.69, 1460, 194));
			lambdas.put("COMP/MADD/1", new Lambdas(.51, 2.45, 3076, 642));
			lambdas.put("COMP/DIV/1", new Lambdas(2.07, 5.05, 759, 194));
			lambdas.put("COMP/INT/1", new Lambdas(2.1, 4.7, 721, 194));
			lambdas.put("COMP/SF/1", new Lambdas(-1, -1, -1, -1));
			lambdas.put("COMP/SFSOFT/1", new Lambdas(-1, -1, -1, -1));
			lambdas.put("COMP/DP/1", new Lambdas(11.7, 25.4, 128, 66));
			lambdas.put("COMP/CMP/1", new Lambdas(2.7, 6.99, 529, 194)); 
			lambdas.put("COMP/AND/1", new Lambdas(-1, -1, -1, -1)); //TODO

			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(5.08, 144, 90.1, -1));
			
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(7.37, 84.4, 621, -1)); 
			lambdas.put("MEMORY/Private/Float/MainMemory", new Lambdas(0.02,  225, 10240, -1));
			lambdas.put("MEMORY/Constant/Float/MainMemory", new Lambdas(0.23, 136.75, 989, -1));
			
		}else if(gpuName.equalsIgnoreCase("Quadro P520")){

			// This name is accepted here but appears in no knownModels list, so it is reached only
			// when passed in directly.
			lambdas.put("COMP/SP/1", new Lambdas(0.384, 9.840, 373, 160));
			lambdas.put("COMP/MADD/1", new Lambdas(0.193, 5.100, 744, 128));
			
			//TODO address mapping??
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(14.7, 220, 39, -1));
			

			
		}else if(gpuName.equalsIgnoreCase("Latencies_1_and_4")){

			lambdas.put("COMP/INT/1", new Lambdas(1, 4, 1, 1024));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(1, 4, 1, 1024));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(1, 4, 1, 1024));

lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));

			
		}else if(gpuName.equalsIgnoreCase("Latencies_1_and_4_slower_memory")){

			lambdas.put("COMP/INT/1", new Lambdas(1, 4, 1, 1024));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(2, 6, 1, 1024));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(2, 6, 1, 1024));

lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));

			
		}else if(gpuName.equalsIgnoreCase("Latencies_1_and_4_faster_memory")){

			lambdas.put("COMP/INT/1", new Lambdas(1, 4, 1, 1024));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(0.5, 2, 1, 1024));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(0.5, 2, 1, 1024));

lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));
			
		}else if(gpuName.equalsIgnoreCase("MWP = 2, CWP = 4")){

			// Two-argument entries have peak performance and ridge point 0, which toString prints
			// as "-".
			lambdas.put("COMP/INT/1", new Lambdas(1, 1));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(1.5, 3));
lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));

			
		}else if(gpuName.equalsIgnoreCase("MWP = 8, CWP = 4")){

			lambdas.put("COMP/INT/1", new Lambdas(1, 1));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(0.375, 3));

lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));

			
		}else if(gpuName.equalsIgnoreCase("Baghsorki model")){

			lambdas.put("COMP/INT/1", new Lambdas(4, 4));
			lambdas.put("COMP/SP/1", new Lambdas(1, 4, 1, 1024));
			
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(4, 250));
lambdas.put("COMP/SPECIAL/GLOBALID", new Lambdas(1, 4, 1, 1024));

			
		}else if(gpuName.equalsIgnoreCase("GeForce GTX 650")){

			lambdas.put("COMP/MADD/1", new Lambdas(0.15, 2.3));
			lambdas.put("COMP/SP/1", new Lambdas(0.3, 4.5, 1, 1024));
			lambdas.put("MEMORY/Global/Float/MainMemory", new Lambdas(7, 300));
			lambdas.put("MEMORY/Local/Float/MainMemory", new Lambdas(1, 28, 1, 1024));

		}else{
			// Every unmatched name ends here, so the map built so far, holding only COMP/LDST/1,
			// is discarded.
			throw new IllegalArgumentException("Sorry, we do not know the lambdas for GPU "+gpuName);
		}
		
		return lambdas;

	}


}
