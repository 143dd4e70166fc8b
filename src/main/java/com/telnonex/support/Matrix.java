package com.telnonex.support;

/**
 * Implementation of a 2 dimensional matrix that makes use of an automatically 
 * resizing 2 dimensional double arrays. Small matrices reuse an internal 6x6 buffer. 
 */
public class Matrix
{
	/**
	 * Used whenever both dimensions are below 6, so matrices up to 5x5 need no allocation. Each
	 * instance owns its own buffer.
	 */
	private final double[][] smallBuffer = new double[6][];
	private double[][]	data;
	private int			rows;
	private int			cols;

	/**
	 * Initialize the buffer used for small array optimizations.
	 */
	{
		for (int i = 0; i < smallBuffer.length; i++) {
			smallBuffer[i] = new double[smallBuffer.length];
		}
	}

	/**
	 * Private default constructor shared by the public constructors.
	 */
	private Matrix() {
	}
	
	/**
	 * Creates a new matrix of the specified dimensions and initializes 
	 * present values with {@code data};
	 * 
	 * @param rows		The number of rows in the matrix.
	 * @param cols		The number of columns in the matrix.
	 * @param data		The data to use to initialize.
	 */
	public Matrix(int rows, int cols, double[][] data) {
		this();
		this.data = smallBuffer;
		
		// A column count of 0 means a square matrix.
		if (cols == 0) {
			cols = rows;
		}

		resize(rows, cols);

		if (data != null) {
			for (int i = 0; i < rows; i++) {
				// data needs at least rows rows of cols values each.
				System.arraycopy(data[i], 0, this.data[i], 0, cols);
			}
		}
	}

	/**
	 * Creates a matrix with the specified number of rows and columns. A column
	 * count of 0 creates a square matrix.
	 * 
	 * @param row	The number of rows in the matrix.
	 * @param col	The number of columns in the matrix.
	 */
	public Matrix(int row, int col) {
		this();
		data = smallBuffer;
		
		resize(row, (col == 0 ? row : col));
	}

	/**
	 * Creates a new matrix from the one specified by copying the contents.
	 * 
	 * @param other		The Matrix object to be copied.
	 */
	public Matrix(Matrix other) {
		this();
		
		assignFrom(other);
	}

	/**
	 * Free all memory associated with the buffer and return the matrix to
	 * it's empty state.
	 */
	public void free() {
		if(data != smallBuffer) {
			data = null;
		}
		rows = cols = 0;
		data = smallBuffer;
		// zero runs over 0 rows here, so the small buffer keeps its old values. resize clears it
		// before reuse.
		zero();
	}
	
	/**
	 * Zeroes out all the values of the matrix.
	 */
	public void zero() {
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				data[r][c] = 0;
			}
		}
	}
	
	/**
	 * Resize internal storage according to the new dimensions
	 * specified by the parameters. The contents are cleared.
	 * 
	 * @param row	The number of rows to resize to.
	 * @param col	The number of columns to resize to.
	 */
	public void resize(int row, int col) {
		// Release the current storage.
		data = null;

		// Update stored dimensions.
		this.rows = row;
		this.cols = col;

		// Initialize to internal storage if appropriate. 
		if(row < smallBuffer.length && col < smallBuffer.length) {			
			// The test is strictly below 6, so a 6x6 matrix gets fresh arrays. The reused buffer
			// must be zeroed because it still holds earlier values, while fresh arrays start at
			// zero. Rows of this buffer are 6 long whatever cols is.
			data = smallBuffer;
			zero();
		} else {
			// Allocate new storage.
			data = new double[row][];
			for (int r = 0; r < row; r++) {
				data[r] = new double[col];
			}
		}
	}

	/**
	 * Return if the caller has the same dimensions.
	 * 
	 * @param other	The matrix to compare it to.
	 * @return		{@code true} if the dimensions are the same otherwise {@code false}.
	 */
	private boolean sameShape(Matrix other) {
		return other.getRows() == rows && other.getCols() == cols;
	}

	/**
	 * Replaces the current matrix values with those of the specified
	 * matrix (other). 
	 * 
	 * @param other	The matrix to copy (source).
	 */
	public void assignFrom(Matrix other) {
		// Self-assignment is skipped because resize would clear the source before the copy.
		if(this != other) {
			if (!sameShape(other)) {
				resize(other.getRows(), other.getCols());
			}
	
			for (int i = 0; i < rows; i++) {
				// Copies only cols entries, since a row from the small buffer can be longer than
				// the matrix.
				System.arraycopy(other.row(i), 0, this.data[i], 0, this.cols);
			}
		}
	}

	/**
	 * Adds the specified matrix to the current one. Cannot perform unless both matrices have identical
	 * dimensions.
	 * 
	 * @param other
	 *            The matrix to add to the current one. Must have identical dimensions.
	 * @return A Matrix object that is the result, or {@code null} if the dimensions differ.
	 */
	public Matrix add(Matrix other) {
		if (this.sameShape(other)) {

			// The copy has the same shape as this, and every cell is then overwritten.
			Matrix result = (new Matrix(this));
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					result.set(r, c, this.data[r][c] + other.get(r, c));
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Subtract the specified matrix from the current one. Cannot perform unless both matrices have identical
	 * dimensions.
	 * 
	 * @param other
	 *            The matrix to subtract from the current one. Must have identical dimensions.
	 * @return A Matrix object that is the result, or {@code null} if the dimensions differ.
	 */
	public Matrix subtract(Matrix other) {
		if (this.sameShape(other)) {

			Matrix result = (new Matrix(this));
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					result.set(r, c, this.data[r][c] - other.get(r, c));
				}
			}

			return result;
		}

		return null;
	}

	/**
	 * Multiples the current matrix by the specified one.
	 * 
	 * @param other
	 *            The matrix to multiply the current one by. The columns of the current matrix
	 *            {@code cols} must equal the rows of the specified matrix.
	 * 
	 * @return A Matrix object that is the result.
	 */
	public Matrix multiply(Matrix other) {
		// Cannot perform operation unless left side matrix column count
		// is equal to right side matrix row count.
		if (cols != other.getRows()) {
			// A size mismatch returns null rather than throwing.
			return null;
		}

		// The new matrix starts at zero, so the sums need no reset.
		Matrix result = new Matrix(rows, other.getCols());
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < other.getCols(); c++) {
				for (int i = 0; i < other.getRows(); i++) {
					result.set(r, c, result.get(r, c) + this.data[r][i] * other.get(i, c));
				}
			}
		}

		return result;
	}

	/**
	 * Returns the current matrix scaled by the given factor.
	 * 
	 * @param factor
	 *            The factor to scale by.
	 * 
	 * @return A matrix that is the result of the scaling.
	 */
	public Matrix scale(double factor) {
		Matrix result = new Matrix(this);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				result.set(r, c, this.data[r][c] * factor);
			}
		}
		return result;
	}

	/**
	 * Returns the current matrix where all the values have been negated.
	 * 
	 * @return A matrix that is the result of the negation.
	 */
	public Matrix negate() {
		Matrix result = new Matrix(this);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				result.set(r, c, -this.data[r][c]);
			}
		}
		return result;
	}

	/**
	 * Returns the current matrix transposed.
	 * 
	 * @return A Matrix object that is the result.
	 */
	public Matrix transpose() {
		Matrix result = new Matrix(cols, rows);

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				result.set(c, r, this.data[r][c]);
			}
		}

		return result;
	}

	/**
	 * Creates a new square identity matrix with the dimensions specified by {@code dimensions}.
	 * 
	 * @param dimensions
	 *            The number of rows and columns in the resulting matrix.
	 * 
	 * @return An identity matrix
	 */
	public static Matrix identity(int dimensions) {
		Matrix result = new Matrix(dimensions, dimensions);
		for (int i = 0; i < dimensions; i++) {
			result.set(i, i, 1);
		}

		return result;
	}

	/**
	 * Puts ones on the main diagonal up to the smaller dimension. A 2x3 matrix gets ones at (0,0)
	 * and (1,1).
	 */
	public static Matrix identityRectangular(int rows, int columns) {
		Matrix result = new Matrix(rows, columns);
		int lowerdimension = (rows <= columns) ? rows : columns;
		for (int i = 0; i < lowerdimension; i++) {
			result.set(i, i, 1);
		}

		return result;
	}

	/**
	 * Create a diagonal matrix where the values are taken from the specified column vector. All
	 * other values are zeroed.
	 * 
	 * @param values
	 *            The vector to set the diagonal values from.
	 * 
	 * @return A matrix where the diagonal elements are populated from the specified vector.
	 */
	public static Matrix diagonal(double[] values) {
		return diagonal(values, values.length);
	}

	/**
	 * Create a diagonal matrix where the values are taken from the specified column vector. All
	 * other values are zeroed.
	 * 
	 * @param values
	 *            The vector to set the diagonal values from.
	 * @param dimensions
	 *            Number of rows in square matrix.
	 * @return A matrix where the diagonal elements are populated from the specified vector.
	 */
	public static Matrix diagonal(double[] values, int dimensions) {
		// values must have at least dimensions entries; any extra entries are ignored.
		Matrix result = new Matrix(dimensions, dimensions);

		for (int i = 0; i < dimensions; i++) {
			result.set(i, i, values[i]);
		}

		return result;
	}

	/**
	 * Creates a zeroed out Nx1 Vector for use in matrix operations.
	 * 
	 * @param rows
	 *            The number of rows in the Nx1 Vector.
	 * 
	 * @return An Nx1 Column Vector
	 */
	public static Matrix vector(int rows) {
		return new Matrix(rows, 1);
	}

	/**
	 * Returns the value at the specified row, col.
	 * 
	 * @param row
	 *            The row to get the value from (zero-based).
	 * @param col
	 *            The column to get the value from (zero-based).
	 * 
	 * @return The value at the specified row, col.
	 */
	public double get(int row, int col) {
		return data[row][col];
	}

	/**
	 * Set the value at (row, col) to the specified value.
	 * 
	 * @param row
	 *            The row to set the value of (zero-based).
	 * @param col
	 *            The column to set the value of (zero-based).
	 * @param val
	 *            The value to set.
	 */
	public void set(int row, int col, double val) {
		data[row][col] = val;
	}

	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @return the cols
	 */
	public int getCols() {
		return cols;
	}

	/**
	 * Creates a sub-matrix of up to rowCount rows and colCount columns.
	 * 
	 * @param startrow
	 *            The row to start reading at (zero based.)
	 * @param startcol
	 *            The column to start reading at(zero based.)
	 * @param rowcount
	 *            The number of rows in the sub-matrix (may be smaller if we run out of
	 *            matrix).
	 * @param colcount
	 *            The number of columns in the sub matrix (may be smaller if we run out of
	 *            matrix).
	 * 
	 * @return The new sub-matrix.
	 */
	private Matrix subMatrix(int startrow, int startcol, int rowcount, int colcount) {
		// Counts are trimmed to what remains. Asking for 5 rows from row 3 of a 6-row matrix gives
		// 3.
		if (startrow + rowcount > this.rows) {
			rowcount = this.rows - startrow;
		}
		if (startcol + colcount > this.cols) {
			colcount = this.cols - startcol;
		}

		Matrix result = new Matrix(rowcount, colcount);
		for (int r = 0; r < rowcount; r++) {
			for (int c = 0; c < colcount; c++) {
				result.set(r, c, this.data[r + startrow][c + startcol]);
			}
		}

		return result;
	}

	/**
	 * Returns the internal storage of the {@code ndx}th row.
	 * 
	 * @param ndx
	 *            The index of the row to retrieve.
	 * 
	 * @return The row values.
	 */
	private double[] row(int ndx) {
		// The returned array is the live storage and may be longer than cols.
		return this.data[ndx];
	}

	/**
	 * Takes the specified Matrix and appends it to the right side of the current
	 * Matrix (i.e. right hand side of same rows). The new matrix will be
	 * stored in the caller.
	 * 
	 * @param right
	 *            The Matrix object to append to the caller.
	 */
	void appendColumns(Matrix right) {
		if (this.rows == right.getRows()) {
			// Copied first because resize discards the storage, or zeroes it in place when it is
			// the small buffer.
			Matrix temp = new Matrix(this);
			this.resize(rows, cols + right.getCols());

			for (int r = 0; r < rows; r++) {
				System.arraycopy(temp.row(r), 0, this.data[r], 0, temp.getCols());
				System.arraycopy(right.row(r), 0, this.data[r], temp.getCols(), right.getCols());
			}
		}
	}

	/**
	 * Appends the specified matrix to the current one (i.e. the current
	 * matrix will be the top part of result). The new matrix will be
	 * stored in the caller. 
	 * 
	 * @param bottom
	 *            The matrix to append to the caller.
	 */
	private void appendRows(Matrix bottom) {
		if (this.cols == bottom.getCols()) {
			// Copied first for the same reason as in appendColumns.
			Matrix temp = new Matrix(this);
			this.resize(rows + bottom.getRows(), cols);

			for (int r = 0; r < temp.getRows(); r++) {
				System.arraycopy(temp.row(r), 0, this.data[r], 0, this.cols);
			}
			for (int r = 0; r < bottom.getRows(); r++) {
				System.arraycopy(bottom.row(r), 0, this.data[temp.getRows() + r], 0, this.cols);
			}
		}
	}

	/**
	 * Uses a partitioned matrix method to find the inverse of the matrix.
	 * 
	 * @return A new Matrix holding the inverse, or {@code null} if the matrix is not square.
	 */
	public Matrix invert() {
		// Cannot perform to non-square matricies.
		if (this.rows != this.cols) {
			return null;
		}

		Matrix result;

		// The 1x1 and 2x2 cases are solved directly and end the
		// recursion of the partitioned inversion.
		//
		if (rows == 1) {
			// A zero entry yields infinity rather than an exception.
			double single = 1.0 / this.data[0][0];
			result = new Matrix(1, 1, new double[][] {
				{ single }
			});
		} else if (rows == 2) {
			double aa = this.data[0][0];
			double ab = this.data[0][1];
			double ba = this.data[1][0];
			double bb = this.data[1][1];
			// This is the reciprocal of the determinant; for [[4,7],[2,6]] it is 1/10.
			double k = 1.0 / (aa * bb - ab * ba);
			double[][] d = { { bb * k, -ab * k }, { -ba * k, aa * k } };

			result = new Matrix(2, 2, d);
		} else {
			// Splits the matrix into a k1 block and a k2 block. A size of 5 gives 3 and 2, and 3
			// gives 2 and 1, so both blocks are at least 1.
			int k1 = (rows >> 1) + 1;
			int k2 = rows - k1;

			Matrix A = subMatrix(0, 0, k1, k1);
			Matrix B = subMatrix(0, k1, k1, k2);
			Matrix C = subMatrix(k1, 0, k2, k1);
			Matrix D = subMatrix(k1, k1, k2, k2);

			// Apply the formula to get the upper left.
			Matrix invD = D.invert();
			// The top-left of the inverse is the inverse of the Schur complement A - B·D⁻¹·C. Both
			// D and that complement must be invertible.
			result = (A.subtract(B.multiply(invD).multiply(C))).invert();

			// Now get the other three parts.
			Matrix upperright = (result.negate()).multiply(B).multiply(invD);
			Matrix bottomleft = (invD.negate()).multiply(C).multiply(result);
			// The bottom-right is D⁻¹ + D⁻¹·C·S·B·D⁻¹.
			Matrix bottomright = invD.add(invD.multiply(C).multiply(result).multiply(B).multiply(invD)); 

			// Append the individual results together to get the answer.
			result.appendColumns(upperright);
			bottomleft.appendColumns(bottomright);
			result.appendRows(bottomleft);
		}


		return result;
	}
}
