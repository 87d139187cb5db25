package edu.cmu.tetrad.data;

/**
 * Extends the {@link Column} interface to add methods for getting/setting data
 * as a float or integer, etc.
 */
public interface ColumnExt extends Column{
		/**
		 * Setters and adders take int, float and double. Each implementation converts the value to
		 * its own storage type.
		 */
		String name();
		void setName(String name);
		String units();
		void setUnits(String units);
		void setVariable(Variable variable);
		double at(int index);
		float atF(int index);
		int atI(int index);
		void setData(int index, int value);
		void setData(int index, float value);
		void setData(int index, double value);
		void add(int value);
		void add(float value);
		void add(double value);
		void add(int index, int value);
		void add(int index, float value);
		void add(int index, double value);
		ColumnExt deepCopy();
		public String printData();
		/**
		 * max and min return cached bounds; calculateMinMax rebuilds them from the stored values.
		 */
		public double max();
		public double min();
		public void calculateMinMax();		
	}
