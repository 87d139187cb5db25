/*
 * Records each (time, value) pair unchanged as an XYRawData point, with the x axis named "tijd" in
 * seconds. Test builds a nine-point sample probe.
 */
package be.ac.garvevex.ir.data;

public class PlainProbe extends XYRawData implements Probe {
	private static final long serialVersionUID = 1L;

	public PlainProbe(String name) {
		super("tijd", "s", "", "");
		SetName(name);
	}	
	
	public void PointAdded(float time, float value) {
		super.add(time, value);
	}
	
	public void DataHasChanged() {
	}
	
	public void Reset() {
	}
	
	/**
	 * Prints only the header, without points or a line break.
	 */
	public void PrintData() {
		System.out.print("Probe " + mName + ":");
	}
	
	public static PlainProbe Test() {
		PlainProbe probe= new PlainProbe("Test");
		probe.PointAdded(1,4);
		probe.PointAdded(2,6);
		probe.PointAdded(3,3);
		probe.PointAdded(4,7);
		probe.PointAdded(5,11);
		probe.PointAdded(6,2);
		probe.PointAdded(7,4);
		probe.PointAdded(8,9);
		probe.PointAdded(9,13);
		probe.PrintData();
		
		return probe;
	}


}
