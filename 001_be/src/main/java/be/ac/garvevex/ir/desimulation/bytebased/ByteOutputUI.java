/*
 * Displays the byte arriving on its single input as a signed decimal label and a coloured ellipse
 * outline. transferFunction stores the input through setState. setState also rewrites the label
 * once initialize has created it. The node has no outputs.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Representation of a Byte
 * 
 * @see ByteInputUI, Byte
 *
 */
public class ByteOutputUI extends DataProcess<Byte>{

	private static final String DEFAULT_NAME = "Output";
	private static final String FONT = "Courier";
	private static final String TYPE = "ByteOutputUI";
	
	/** name of this ByteOutput */
	private String mName;
	
	/** the current state of the ByteOutput */
	private SimData<Byte> mState;
	
	/* Swing component that will be added on the layered pane
	 * displaying the graph 
	 */ 
	private JLabel mLabel;
	
	public ByteOutputUI(){
		this(null, 0,0,0,DEFAULT_NAME);	
	}
	
	public ByteOutputUI(Graph g, int x, int y,int id, String name){
		// One input and no outputs, so connector 0 is the input.
		super(g,x,y,id,1,0,Byte.valueOf((byte) 0));
		mSz = 25;
		setName(name);
		Connector conn = getConnector(0);	
		// The input connector sits 20 pixels right of the node centre.
		conn.setCoordinates(20,0);
		conn.setName("In");

		mState = new SimData<Byte>(Byte.valueOf((byte) 0));
	}
	
	@Override
	protected void initialiseInputStates(){
		for(int i = 0; i < mInputStates.length; i++)
      mInputStates[i] = new SimData<Byte>(Byte.valueOf((byte)0));
	}

	@Override
	public void initialize(JPanel panel) {
		// The label starts as "000" and keeps that text until the first setState, which writes an
		// unpadded value such as "0".
		mLabel = new JLabel("000");
		mLabel.setFont(new Font(FONT,Font.BOLD,18));
		mLabel.setLocation(mX0 - 3, mY0 - 12);
		mLabel.setSize(mLabel.getPreferredSize());
		panel.add(mLabel);
	}
	
	@Override
	public void initialize(GraphModel m, JPanel modelPanel) {
		initialize(modelPanel);
		// Runs after the label exists, so the label is immediately set to "0".
		setState((byte)0);
	}

	@Override
	public boolean contains(int x, int y) {
		int xOffset = x - mX0;
		int yOffset = y - mY0;
		// The hit test is a circle of radius 25/4 = 6 pixels around the centre.
		int squareSide = mSz/4;
		if ((xOffset * xOffset) + (yOffset * yOffset) <= squareSide * squareSide) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void describeAttributes(InteractiveObjListener i) {
		super.describeAttributes(i);
		i.Attribute("State", mState.getValue().byteValue());
	}

	@Override
	public void draw(Graphics2D g) 
	{
		Graphics2D gfx = (Graphics2D)g;
		int x = mX0 - mSz/2;
		int y = mY0 - mSz/2 + 3;
		gfx.setColor(Color.WHITE);
		gfx.fillOval(x, y, mSz, mSz - 5);
		// Red outline for zero, blue for any other value, negatives included.
		gfx.setColor(mState.getValue().byteValue() == 0 ? Color.RED : Color.BLUE);
		gfx.drawOval(x, y, mSz, mSz - 5);
		g.setColor(this.color());		
		// The name starts 2*25 - 5 = 45 pixels right of the centre.
		gfx.drawString(mName, mX0 + 2*mSz - 5, mY0 + 4);		
	}

	@Override
	public String getType() {
		return TYPE;
	}
	
	@Override
	protected void reset() {
		super.reset();
		setState((byte)0);
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public void setState(byte state){
		mState.setValue(state);
		// The label exists only after initialize(JPanel), so earlier calls update just the stored
		// state.
		if(mLabel != null)
			mLabel.setText(Byte.toString(state));
	}

	@Override
	public void transferFunction(SimData<Byte>[] input,
			SimData<Byte>[] output) 
	{
		// Byte.toString gives the signed value, so the bit pattern 11001000 is shown as -56.
		setState(input[0].getValue());
	}
}
