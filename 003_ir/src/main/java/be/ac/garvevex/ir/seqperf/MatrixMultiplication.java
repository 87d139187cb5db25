/*
 * Times square matrix products for sizes 10, 20, 40, 80, 160 and 320, with ten products per size,
 * and plots the mean time divided by size cubed. measure fills both operands and then times only
 * the product. multiplication is the standard triple loop over get and set, so its access pattern
 * follows the storage order of the Matrix subclasses passed in.
 */
package be.ac.garvevex.ir.seqperf;

import be.ac.garvevex.ir.data.Chart;
import be.ac.garvevex.ir.data.ChartOptions;
import be.ac.garvevex.ir.data.XYRawData;
import be.ac.garvevex.ir.util.Chrono;

import edu.cmu.tetrad.data.LongColumn;

import java.util.Random;

public class MatrixMultiplication {

	public static void main(String[] args) {
		final int N = 100;
		final int EXPS = 10;
		
		System.out.println("  == " + N + " X " + N + " Matrices " + EXPS + " exps == ");

		XYRawData data = new XYRawData("size", "#", "compT", "us");
		for (int size = 10; size < 500; size *= 2) {
			LongColumn col2 = new LongColumn("times");
			for (int i=0; i< EXPS; i++)
			// measure
			col2.add(measure(
					new MatrixRbR(size, size), 
					new MatrixRbR(size, size)));
			// The triple loop performs size^3 multiply-adds (512,000 for size 80), so this value
			// is the time per multiply-add.
			data.add(size, (float) col2.mean() / (size*size*size));
		}
		Chart graph = new Chart(new ChartOptions(data));
		graph.showInFrame().setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	}
	
	public static long measure(Matrix A, Matrix B) {
		A.fillRandomly();
		B.fillRandomly();
		Chrono c = new Chrono();
		multiplication(A,B);
		return c.stop(); // microseconds: the small sizes take less than a millisecond
	}
	public static long measureBis(Matrix A, Matrix B) {
		A.fillRandomly();
		B.fillRandomly();
		Chrono c = new Chrono();
		multiplicationBis(A,B);
		c.stop();
		System.out.println("MultBis " + A.method() + " with " + B.method() + ": " + c);
		return c.elapsedtime();
	}

	public static Matrix multiplication(Matrix A, Matrix B) {
		if (A.cols != B.rows) throw new IllegalArgumentException("A and B should match");
		// The result is always row-major, whatever layouts A and B use.
		Matrix C = new MatrixRbR(A.rows, B.cols);
		
		for (int r = 0; r < A.rows; r++)
			for (int c = 0; c < B.cols; c++) {
				int sum = 0;
				for (int k = 0; k < A.cols; k++)
					sum = sum + (A.get(r, k) * B.get(k, c));
				C.set(sum, r, c);
			}
		return C;
	}
	
	public static Matrix multiplicationBis(Matrix A, Matrix B) {
		if (A.cols != B.rows) throw new IllegalArgumentException("A and B should match");
		Matrix C = new MatrixRbR(A.rows, B.cols);
		
		for (int r = 0; r < A.rows; r++)
			for (int c = 0; c < B.cols; c++) {
				int sum = 0;
				for (int k = 0; k < A.cols; k++)
					sum = sum + (A.get((r + k*B.cols) % 128) * B.get((k*A.rows + c) % 128));
				C.set(sum, r, c);
			}
		return C;
	}
	
	public static void fillRandomly(Matrix m) {
		Random rand = new Random();
		// Values lie in -50000..49999, and a new Random is created on each call.
		for (int r = 0; r < m.rows; r++) {
			for (int c = 0; c < m.cols; c++)
				m.set(rand.nextInt(100000) - 50000, r, c);
		}
	}

}
