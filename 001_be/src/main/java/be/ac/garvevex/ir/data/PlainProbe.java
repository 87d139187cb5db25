/*
 * A named Probe kept as an XYRawData series with fixed axis label strings. Each reported point is
 * appended unchanged, while change notification and Reset do nothing.
 */
package be.ac.garvevex.ir.data;

public class PlainProbe extends XYRawData implements Probe{

	private static final long serialVersionUID = 1L;

	public PlainProbe(String name) {
		super("tijd", "s","","");

		SetName(name);
	}
	
	
	public void PointAdded(float time, float value) {
		super.add(time, value);
	}
	
	public void DataHasChanged() { 
	}
	
	public void PrintData() {
		System.out.print("Probe " + mName + ":");
	}

	
	//test
	public static PlainProbe Test(){
		// Builds a nine-point sample with x from 1 to 9; PrintData then prints only the name
		// header, not the points.
		PlainProbe p = new PlainProbe("Test");
		p.PointAdded(1,4);
		p.PointAdded(2,6);
		p.PointAdded(3,3);
		p.PointAdded(4,7);
		p.PointAdded(5,11);
		p.PointAdded(6,2);
		p.PointAdded(7,4);
		p.PointAdded(8,9);
		p.PointAdded(9,13);
		p.PrintData();
		return p;
	}


	@Override
	public void Reset() {} //niets te resetten

}
