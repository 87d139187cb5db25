package be.caldelin;

import org.jocl.CL;
import org.jocl.CLException;

/**
 * Failure of a microbenchmark run: the kernel did not build, the OpenCL command queue failed, the
 * measurements are unrealistic, or another OpenCL error occurred. The type tells the caller what
 * to do (BenchmarkApp restarts the device on a command queue problem).
 */
public class uBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public enum TYPE { BUILD_ERROR, COMMAND_QUEUE_PROBLEM, UNREALISTIC_MEASUREMENTS, OPENCL_ERROR };

	public final TYPE type;

	public uBException(TYPE type, String message) {
		super(type + ": " + message);
		this.type = type;
	}

	/**
	 * An invalid command queue (-36) or an out-of-resources error (-5) leaves the queue unusable;
	 * any other status is an ordinary OpenCL error.
	 */
	public uBException(CLException e) {
		super(e.getMessage() + " (status = " + e.getStatus() + ")", e);
		this.type = (e.getStatus() == CL.CL_INVALID_COMMAND_QUEUE || e.getStatus() == CL.CL_OUT_OF_RESOURCES) ? TYPE.COMMAND_QUEUE_PROBLEM : TYPE.OPENCL_ERROR;
	}
}
