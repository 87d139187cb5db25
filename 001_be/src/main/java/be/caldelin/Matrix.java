package be.caldelin;

/**
 * An int matrix of rows x cols held in one flat array; the subclasses choose the layout
 * (MatrixRbR row by row, MatrixCbC column by column).
 */
abstract class Matrix
{
   final int rows, cols;
   final int[] data;

   Matrix(int rows, int cols)
   {
      this.rows = rows;
      this.cols = cols;
      data = new int[rows * cols];
   }

   /** Element (row, col). */
   abstract int get(int row, int col);

   abstract void set(int val, int row, int col);

   /** Adds val to element (row, col). */
   abstract void add(int val, int row, int col);

   /** Name of the layout. */
   abstract String method();

   /** Element at position index of the flat array, whatever the layout. */
   int get(int index)
   {
      return data[index];
   }

   /** Fills every element with a random value in [-50000, 50000[. */
   void fillRandomly()
   {
      MatrixMultiplication.fillRandomly(this);
   }

   /** Equal when both have the same dimensions and the same element at every (row, col), whatever their layouts. */
   @Override
   public boolean equals(Object obj)
   {
      if (!(obj instanceof Matrix))
         return false;
      Matrix m = (Matrix) obj;
      if (m.rows != rows || m.cols != cols)
         return false;
      for (int r = 0; r < rows; r++)
         for (int c = 0; c < cols; c++)
            if (get(r, c) != m.get(r, c))
               return false;
      return true;
   }
}
