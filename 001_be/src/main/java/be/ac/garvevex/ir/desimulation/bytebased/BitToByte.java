/*
 * A circuit block with eight bit inputs and one byte output; it packs the inputs into a signed
 * byte with In1 as the least significant bit. The constructor creates nine connectors and places
 * them on the edge of a box according to the chosen orientation. It then names them In1 to In8 and
 * Out. The draw method paints the box with a caption, and transferFunction maps the input states
 * onto the output state.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

public class BitToByte extends DataProcess<Byte> {
	private static final int CONNECTOR_SIZE = 25;
	private static final int DEFAULT_HEIGHT = 180;
	private static final int DEFAULT_WIDTH = 4 * CONNECTOR_SIZE;
	private static final int INPUTS = 8;
	private static final int OUTPUTS = 1;
	private static final BitToByteOrientation DEFAULT_ORIENTATION = BitToByteOrientation.VerticalInputsLeft;

	/**
	 * False marks the eight inputs and true the single output; the array's length also sets the
	 * connector count used for layout.
	 */
	private static final boolean[] CONNECTOR_TYPES = new boolean[] { false, false, false, false, false, false, false, false, true };
	private static final String TYPE = "BitToByte";
	private static final String[] CONNECTOR_NAMES = new String[] {"In1", "In2", "In3", "In4", "In5", "In6", "In7", "In8", "Out"};
	
	
	public BitToByte() {
		this(null, 0, 0, 0);
	}

	public BitToByte(Graph g, int x, int y, int id) {
		this(g, x, y, id, DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	public BitToByte(Graph g, int x, int y, int id, int width, int height) {
		this(g, x, y, id, width, height, DEFAULT_ORIENTATION);
	}
	
	public BitToByte(Graph g, int x, int y, int id, int width, int height, BitToByteOrientation orientation) {
		super(g, x, y, id, DataProcess.<Byte>createMixedConnectors(INPUTS, OUTPUTS, CONNECTOR_SIZE, CONNECTOR_TYPES), INPUTS, OUTPUTS);

		Point[] positions = new Point[CONNECTOR_TYPES.length];
		int cX = width / 2;
		int cY = height / 2;
		// Spacing divides by all nine connectors, so the eight inputs sit at steps 1 to 8 around
		// the centre; for example, height 180 gives cY 90, nH 20 and input y offsets from -70 to
		// 70.
		int nH = height / (CONNECTOR_TYPES.length);
		int nW = width / (CONNECTOR_TYPES.length);

		switch (orientation) {
		case VerticalInputsLeft:
			for (int i = 0; i < CONNECTOR_TYPES.length - 1; i++) {
				positions[i] = new Point(-cX, (i + 1) * nH - cY);
			}
			positions[CONNECTOR_TYPES.length - 1] = new Point(cX, 0);
			break;
		case HorizontalInputsTop:
			for (int i = 0; i < CONNECTOR_TYPES.length - 1; i++) {
				positions[i] = new Point((i + 1) * nW - cX, -cY);
			}
			positions[CONNECTOR_TYPES.length - 1] = new Point(0, cY);
			break;
		case HorizontalInputsBottom:
			for (int i = 0; i < CONNECTOR_TYPES.length - 1; i++) {
				positions[i] = new Point((i + 1) * nW - cX, cY);
			}
			positions[CONNECTOR_TYPES.length - 1] = new Point(0, -cY);
			break;
		case VerticalOutputsLeftUpsideDown:
			for (int i = 0; i < CONNECTOR_TYPES.length - 1; i++) {
				// This uses the same spacing mirrored, so In1 sits at +70 (the bottom) and In8 at
				// the top.
				positions[i] = new Point(-cX, (cY) - (i + 1) * nH);
			}
			positions[CONNECTOR_TYPES.length - 1] = new Point(cX, 0);
			break;
		// Any orientation value not handled above is rejected.
		default:
			throw new IllegalArgumentException("orientation");
		}

		Connector conn;
		for (int i = 0; i < CONNECTOR_TYPES.length; i++) {
			conn = getConnector(i);
			conn.setCoordinates(positions[i]);
			conn.setName(CONNECTOR_NAMES[i]);
		}

		setLength(height);
		setWidth(width);
	}

	@Override
	protected void initialiseInputStates() {
		for (int i = 0; i < mInputStates.length; i++)
			mInputStates[i] = new SimData<Byte>((byte)0);
	}

	@Override
	public void draw(Graphics2D g) {
		// The rectangle is centred on mX0,mY0 with width mA and height mB, and the inner white
		// fill leaves a 2-pixel coloured border.
		int x = mX0 - mA / 2;
		int y = mY0 - mB / 2;

		g.setColor(color());
		g.fillRect(x, y, mA, mB);
		g.setColor(Color.WHITE);
		g.fillRect(x+2, y+2, mA-4, mB-4);
		g.setColor(Color.BLACK);
		drawConnectors(g);

		g.drawString("Bit", mX0 - 20, mY0 - 30);
		g.drawString("to", mX0 - 20, mY0 - 10);
		g.drawString("byte", mX0 - 20, mY0 + 10);
		g.drawString("convertor", mX0 - 20, mY0 + 30);
		
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public void transferFunction(SimData<Byte>[] input, SimData<Byte>[] output) {
		// Each input's byte value is weighted by 2^i. If In8 is 1, subtracting 256 moves the sum
		// into signed range; for example, In1 and In8 high give 1 + 128 - 256 = -127.
		int k = 0;

		for (int i = 0; i < INPUTS; i++) {
			k += Math.pow(2, i) * input[i].getByteValue();
		}

		if(input[7].getByteValue() == 1)k -= 256;
		
		// A missing output state is created on first use; otherwise the existing object is updated
		// in place.
		if (output[0] == null)
			output[0] = new SimData<Byte>((byte)0);

		output[0].setValue((byte)k); 
	}	
	
}
