/*
 * A runnable demo model of six RandomRoutingProces nodes joined by six channels, shown in a
 * SimulationFrame.
 */
package be.ac.garvevex.ir.desimulation;

/**
  * Example of a model, using graphics and Events.
  **/
public class ExampleModel extends GraphModel {
	private static final long serialVersionUID = 1L;
	public static void main (String[] args) {
		new SimulationFrame(new ExampleModel());
	}
	public ExampleModel() {
		super("Simple Example Model");
		final int NBR_PROCESSES = 6;

		// Each process is given this model, two numbers, a running number from 0 to 5 and the
		// total count of six.
		Process p1 = new RandomRoutingProces(this, 100,100,0,NBR_PROCESSES);
		Process p2 = new RandomRoutingProces(this, 200,100,1,NBR_PROCESSES);
		Process p3 = new RandomRoutingProces(this, 300,100,2,NBR_PROCESSES);
		Process p4 = new RandomRoutingProces(this, 400,100,3,NBR_PROCESSES);
		Process p5 = new RandomRoutingProces(this, 100,200,4,NBR_PROCESSES);
		Process p6 = new RandomRoutingProces(this, 200,200,5,NBR_PROCESSES);

		// The channels are not kept in variables. Each one is built with this model and named
		// connectors, so p6 is joined to both p2 and p3.
		new Channel(this ,p1, "east", p2, "west");
		new Channel(this ,p2, "east", p3, "west");
		new Channel(this ,p3, "east", p4, "west");
		new Channel(this ,p1, "south", p5, "north");
		new Channel(this ,p2, "south", p6, "north");
		new Channel(this ,p3, "south", p6, "east");
	}
        public String toString() {
	return ("Example Graph");
	};
}
