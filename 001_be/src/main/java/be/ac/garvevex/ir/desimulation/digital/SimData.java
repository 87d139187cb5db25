package be.ac.garvevex.ir.desimulation.digital;

/**
 * Simple placeholder for simulation state to wrap a value.
 */

public class SimData<T> {

	private T value;
	
	public SimData(T initialvalue) { 
		value = initialvalue;
	}

	// initialization from another simdata (a copy of its value)
	public SimData(SimData<T> data) { 
		value = data.getValue();
	}

	public T getValue() {
		return value;
	}
	
	public Byte getByteValue() {
		if (value instanceof Byte) return (Byte)value;
		if (value instanceof Boolean) return (Boolean)value ? (byte)1 : (byte)0;
		else throw new UnsupportedOperationException();
	}
	
	public void setValue(T val) {
		value = val;
	}

	public String toString() {
		return value == null ? "null" : value.toString();
	}
	
}
