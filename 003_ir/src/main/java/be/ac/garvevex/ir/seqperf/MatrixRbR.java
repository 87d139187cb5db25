/*
 * Stores the matrix row by row: element (row, col) sits at row*cols + col, so in a 2x3 matrix
 * (0,1) is at index 1.
 */
package be.ac.garvevex.ir.seqperf;

class MatrixRbR extends Matrix {

	MatrixRbR(int rows, int cols) {
		super(rows, cols);
	}
	
	int get(int row, int col) {
		return data[row * cols + col];
	}
	void set(int val, int row, int col) {
		data[row * cols + col] = val;
	}
	String method() {
		return "RbR";
	}

}
