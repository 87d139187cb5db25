package be.caldelin.test;

import static org.jocl.CL.clGetDeviceInfo;
import static org.jocl.CL.clGetPlatformInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jocl.CL;
import org.jocl.CLException;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.jocl.cl_device_id;
import org.jocl.cl_platform_id;

/**
 * Queries of OpenCL platform and device information through JOCL.
 */
public class JOCLDeviceQuery {

	/**
	 * The value of a string parameter of a platform. Other parameters are returned as their raw
	 * bytes, one char per byte, without the last byte.
	 */
	public static String getString(cl_platform_id platform, int paramName) {
		long size[] = new long[1];
		check(clGetPlatformInfo(platform, paramName, 0, null, size));
		byte buffer[] = new byte[(int) size[0]];
		check(clGetPlatformInfo(platform, paramName, buffer.length, Pointer.to(buffer), null));
		return bytes2String(buffer);
	}

	/**
	 * The value of a string parameter of a device. Other parameters are returned as their raw
	 * bytes, one char per byte, without the last byte: for CL_DEVICE_TYPE, charAt(0) is the low
	 * byte of the type (2 = CPU, 4 = GPU).
	 */
	public static String getString(cl_device_id device, int paramName) {
		long size[] = new long[1];
		check(clGetDeviceInfo(device, paramName, 0, null, size));
		byte buffer[] = new byte[(int) size[0]];
		check(clGetDeviceInfo(device, paramName, buffer.length, Pointer.to(buffer), null));
		return bytes2String(buffer);
	}

	/**
	 * A query the platform or device does not know (e.g. a vendor-specific parameter) throws a
	 * CLException, also when JOCL's own exceptions are not enabled.
	 */
	private static int check(int status) {
		if (status != CL.CL_SUCCESS) throw new CLException(CL.stringFor_errorCode(status), status);
		return status;
	}

	private static String bytes2String(byte[] buffer) {
		char[] chars = new char[Math.max(buffer.length - 1, 0)];
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (buffer[i] & 0xFF);
		return new String(chars);
	}

	public static int getInt(cl_device_id device, int paramName) {
		int values[] = new int[1];
		check(clGetDeviceInfo(device, paramName, Sizeof.cl_int, Pointer.to(values), null));
		return values[0];
	}

	public static long getLong(cl_device_id device, int paramName) {
		long values[] = new long[1];
		check(clGetDeviceInfo(device, paramName, Sizeof.cl_long, Pointer.to(values), null));
		return values[0];
	}

	/** A size_t parameter (4 or 8 bytes, depending on the platform). */
	public static long getSize(cl_device_id device, int paramName) {
		ByteBuffer buffer = ByteBuffer.allocate(Sizeof.size_t).order(ByteOrder.nativeOrder());
		check(clGetDeviceInfo(device, paramName, Sizeof.size_t, Pointer.to(buffer), null));
		return Sizeof.size_t == Sizeof.cl_long ? buffer.getLong(0) : buffer.getInt(0);
	}
}
