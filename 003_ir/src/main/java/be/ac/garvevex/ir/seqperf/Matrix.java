package be.ac.garvevex.ir.seqperf;

import java.util.Random;

/**
 * An int matrix of rows x cols held in one flat array; the subclasses choose the layout
 * (MatrixRbR row by row, MatrixCbC column by column).
 */
abstract class Matrix {
	final int rows, cols;
	final int[] data;

	Matrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		data = new int[rows * cols];
	}

	/** Element (row, col). */
	abstract int get(int row, int col);

	abstract void set(int val, int row, int col);

	/** Name of the layout. */
	abstract String method();

	/** Element at position index of the flat array, whatever the layout. */
	int get(int index) {
		return data[index];
	}

	/** Fills every element with a random value in [-50000, 50000[. */
	void fillRandomly() {
		Random rand = new Random();
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				set(rand.nextInt(100000) - 50000, r, c);
	}
}
