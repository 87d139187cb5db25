package be.ac.garvevex.ir.mpi.example;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads command line options in the style of getopt: the option string lists the option
 * letters, a letter followed by ':' takes a parameter (for "vn:": -v, and -n with a value,
 * given as "-n 2000" or "-n2000"). Several letters may share one dash ("-vn 2000").
 * As GNU getopt does, arguments that are not options (such as those an MPI runtime puts before
 * the program's own) are passed over, and reading stops at "--". As getopt does, an
 * unknown option or a missing value is reported on System.err and left out.
 */
public class GetOpt {

	private final Map<Character, String> mOptions = new HashMap<Character, String>();

	public GetOpt(String optionString, String[] args) {
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("--"))
				break;
			if (!arg.startsWith("-") || arg.length() == 1)
				continue;
			for (int j = 1; j < arg.length(); j++) {
				char c = arg.charAt(j);
				int idx = optionString.indexOf(c);
				if (c == ':' || idx < 0) {
					System.err.println("illegal option -- " + c);
					continue;
				}
				if (idx + 1 < optionString.length() && optionString.charAt(idx + 1) == ':') {
					String param;
					if (j + 1 < arg.length())
						param = arg.substring(j + 1);
					else if (i + 1 < args.length)
						param = args[++i];
					else {
						System.err.println("option requires an argument -- " + c);
						break;
					}
					mOptions.put(c, param);
					break;
				}
				mOptions.put(c, null);
			}
		}
	}

	public boolean hasOption(char option) {
		return mOptions.containsKey(option);
	}

	/** The value given with the option, or null when the option was not given. */
	public String getOptionParam(char option) {
		return mOptions.get(option);
	}
}
