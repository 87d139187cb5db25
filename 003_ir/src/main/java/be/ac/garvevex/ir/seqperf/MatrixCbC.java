/*
 * Stores the matrix column by column: element (row, col) sits at row + col*rows, so in a 2x3
 * matrix (0,1) is at index 2.
 */
package be.ac.garvevex.ir.seqperf;

class MatrixCbC extends Matrix {

	MatrixCbC(int rows, int cols) {
		super(rows, cols);
	}
	
	int get(int row, int col) {
		return data[row + col * rows];
	}
	void set(int val, int row, int col) {
		data[row + col * rows] = val;
	}
	String method() {
		return "CbC";
	}

}
