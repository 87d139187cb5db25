package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A ConnectorNode is a data process with one input and output. 
 * This means the state of the input signal is directly mapped to the input of the input connector.
 */
public class ConnectorNode extends DataProcess<Boolean> {

	private static final String TYPE = "ConnectorNode";
	private static final int WIDTH = 10;
	private static final int HEIGHT = 10;
	
	public ConnectorNode() {
		this(null, 0, 0, 0);
	}
	
	public ConnectorNode(Graph g, int x, int y, int id) {
		super(g, x, y, id, 1,1,false);
		mDelay = 0;
		setConnectors();
		setWidth(WIDTH);
		setLength(HEIGHT);
	}

	@Override
	protected void initialiseInputStates() {
		for (int i=0; i<mInputStates.length; i++)
			mInputStates[i] = new SimData<Boolean>(false);		
	}

	public void draw(Graphics2D g) {
		g.setColor(Color.BLACK);
		drawConnectors(g);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	private void setConnectors() {
		Connector conn = (Connector) getConnector(0);
		conn.setName("In");
		conn.setCoordinates(-5, 0);
		
		conn = (Connector) getConnector(1);
		conn.setName("Out");
		conn.setCoordinates(5, 0);
		
	}

	@Override
	public void transferFunction(SimData<Boolean>[] input, SimData<Boolean>[] output) {
		output[0] = new SimData<Boolean>(input[0]);
	}

}
