package be.caldelin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.jocl.CL;
import org.jocl.Pointer;
import org.jocl.Sizeof;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The kernel sources shipped with the microbenchmarks: what the launchers name exists and computes what its name says. */
class KernelsTest {

	static OpenCLDevice device;

	@BeforeAll
	static void openDevice() {
		device = new OpenCLDevice(0, 0);
		uBRunner.PRINT_DETAILS = false;
	}

	static float[] readFloats(KernelLauncher k, int n) {
		float[] dst = new float[n];
		CL.clEnqueueReadBuffer(device.commandQueue, k.memObjects[1], CL.CL_TRUE, 0, (long) n * Sizeof.cl_float, Pointer.to(dst), 0, null, null);
		return dst;
	}

	/** A kernel that is not in the file fails with a build error (the launcher reports CL_INVALID_KERNEL_NAME) */
	@Test
	void unknownKernel() {
		KernelLauncher k = new KernelLauncher(device, "microbenchmarks_comp_kernels.ocl");
		uBException e = assertThrows(uBException.class, () -> k.setKernel(1024, 64, "independent3sp", uBMem.DATA_TYPE.Float));
		assertEquals(uBException.TYPE.BUILD_ERROR, e.type);
		assertTrue(e.getMessage().contains("status = -46"), e.getMessage());
		k.finalize();
	}

	@Test
	void vectorOperations() {
		int n = 256;
		KernelLauncher k = new KernelLauncher(device, "microbenchmarks_app_kernels.ocl");
		k.setKernel(1024, 2 * n, "vector_addition_float", uBMem.DATA_TYPE.Float);
		k.launchKernel(n, 64, n);
		float[] c = readFloats(k, n);
		for (int i = 0; i < n; i++) assertEquals(1.0f / (i + 1) + 1.0f / (n + i + 1), c[i], 1e-6, "element " + i);
		k.setKernel(1024, 2 * n, "vector_multiplication_with_factor_float", uBMem.DATA_TYPE.Float);
		k.launchKernel(n, 64, n);
		c = readFloats(k, n);
		assertEquals(3.0f / 8, c[7], 1e-6);
		k.finalize();
	}

	/** The three tiled multiplications give the product of the one from global memory */
	@Test
	void matrixMultiplications() {
		int n = 32;
		KernelLauncher k = new KernelLauncher(device, "microbenchmarks_app_kernels.ocl");
		k.setKernel(4096, 2 * n * n, "multiplication_float_global", uBMem.DATA_TYPE.Float);
		k.launchKernel(new long[] { n, n }, new long[] { 16, 16 }, n);
		float[] expected = readFloats(k, n * n);
		float sum = 0;
		for (int kk = 0; kk < n; kk++) sum += 1.0f / (2 * n + kk + 1) * (1.0f / (n * n + kk * n + 5 + 1));
		assertEquals(sum, expected[2 * n + 5], 1e-6); // C[2][5]
		for (int el : new int[] { 1, 2, 4 }) {
			k.setKernel(4096, 2 * n * n, "multiplication_float_local" + el, uBMem.DATA_TYPE.Float);
			k.launchKernel(new long[] { n / el, n }, new long[] { 16 / el, 16 }, n);
			assertArrayEquals(expected, readFloats(k, n * n), 1e-5f, "local" + el);
		}
		k.finalize();
	}

	/** The array walks follow the walk array and stay within the output array when there are more work items than elements */
	@Test
	void arrayWalk() {
		int size = 16;
		KernelLauncher k = new KernelLauncher(device, "microbenchmarks_comm_kernels.ocl");
		k.setKernel(4096, size, "arraywalk", uBMem.DATA_TYPE.Int);
		k.setArray(uBMem.setStridedWalkArray(size, 3));
		k.launchKernel(64, 16, size); // 64 work items, 16 elements
		int[] out = k.readIntDstArrayFromGPU();
		// 16 x 8 steps of +3 modulo 16 bring every work item back to its start
		for (int i = 0; i < size; i++) assertEquals(i, out[i]);
		k.finalize();
	}
}
