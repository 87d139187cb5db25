/*
 * Provides a simulation source node whose byte value the user sets with a spinner on the graph
 * panel. The spinner's change handler stores the value. When a model is attached, it also pushes
 * the value onto each outgoing byte channel and queues a data event for the next time unit.
 * transferFunction emits the same stored value. The handler relies on initialize(GraphModel,
 * JPanel) for the model and on initialEvents for the simulator.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.DESimulator;
import be.ac.garvevex.ir.desimulation.GraphModel;
import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.digital.DataEvent;
import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.util.StandardGraphics;
import be.ac.garvevex.ir.util.interactiveObject.InteractiveObjListener;

import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Input byte in bit representation 
 * 
 * @see ByteOutputUI
 * @see Byte
 * @see BooleanInput
 */
public class ByteInputUI extends DataProcess<Byte> implements ChangeListener{

	private static final int SIZE = 25;
	private static final String DEFAULT_NAME = "Input";
	private static final String TYPE = "ByteInputUI";
	
	private DESimulator mSimulator;
	/**
	 * Set only by initialize(GraphModel, JPanel); while it is null, spinner changes update the
	 * state but are not propagated.
	 */
	private GraphModel mModel;
	private String mName;
	
	/** the current state of this input */
	private SimData<Byte> mState;

	// Swing component that will be added on the layered pane displaying the graph
	private JSpinner mSpinner = null;
	
	public ByteInputUI(){
		this(null, 0,0, 0,DEFAULT_NAME);
	}
	
	public ByteInputUI(Graph g, int x, int y, int id, String name){
		// No inputs and one output, so connector 0 is the single output.
		super(g,x,y,id,0,1,Byte.valueOf((byte) 0));
		mSz = SIZE;
		setName(name);
		Connector conn = getConnector(0);
		conn.setCoordinates(0, 0);
		conn.setIsInput(false);
		conn.setSize(mSz/2 + 5);
		
		mState = new SimData<Byte>(Byte.valueOf((byte) 0));
	}
	
	@Override
	protected void initialiseInputStates(){
		for(int i = 0; i < mInputStates.length; i++)
      mInputStates[i] = new SimData<Byte>(Byte.valueOf((byte) 0));
	}

	@Override
	public void initialize(JPanel panel) {
		
		// Range 0 to 255 in steps of 1; the spinner holds an Integer that stateChanged narrows to
		// a byte.
		mSpinner = new JSpinner(new SpinnerNumberModel(0,0,255,1));
		mSpinner.addChangeListener(this);
		mSpinner.setEditor(new JSpinner.NumberEditor(mSpinner, "000"));
		mSpinner.setLocation(mX0 - 10, mY0 - 10);
		mSpinner.setPreferredSize(new Dimension(40,
				(int)mSpinner.getPreferredSize().getHeight()));
		mSpinner.setSize(mSpinner.getPreferredSize());
		mSpinner.setToolTipText("Use arrows or type number and press enter");
		panel.add(mSpinner);
	}
	
	@Override
	public void initialize(GraphModel m, JPanel modelPanel) {
		initialize(modelPanel);
		mModel = m;
	}

	@Override
	public boolean contains(int x, int y) {
		int xOffset = x - mX0;
		int yOffset = y - mY0;
		int squareSide = mSz/4;
		// The hit test is a circle of radius mSz/4 around the centre. With mSz 25 the radius is 6,
		// so offset (4,4) hits (32 <= 36) and offset (5,5) misses (50 > 36).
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
		g.setColor(this.color());
		StandardGraphics.drawStringRightAligned(gfx, mName, mX0 - 14, mY0 + 4);			
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public ModelEvent[] initialEvents(DESimulator s) {
		mSimulator = s;
		// No initial events are queued, so the value enters the simulation only through spinner
		// changes or transferFunction.
		return null;
	}

	@Override
	protected void reset() {
		super.reset();
		mState.setValue((byte)0);
	}
	
	public void setName(String name) {
		mName = name;
	}

	public void setState(byte value){	
		mState.setValue(value);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		
		if(e.getSource() != mSpinner) return;
			
		// Narrowing keeps the low eight bits, so spinner values above 127 become negative bytes:
		// 200 is stored as -56.
		setState(((Integer) mSpinner.getValue()).byteValue());
				
		if(mModel != null){
			// Each link is cast to ByteChannel, so any other link type attached here would fail
			// the cast.
			for(int i = 0; i < mLinks.size(); i++){
				be.ac.garvevex.ir.desimulation.bytebased.ByteChannel ch
					= (be.ac.garvevex.ir.desimulation.bytebased.ByteChannel)mLinks.get(i);
				if(ch.from() == this){
					SimData<Byte> data = new SimData<Byte>(mState);
					// The channel shows the value at once at the current time, while the event
					// delivers it one time unit later; both use simulationTime truncated to int.
					ch.setState((int)mSimulator.simulationTime(),data);			
					mSimulator.addEvent(new DataEvent<Byte>((int)mSimulator.simulationTime() + 1,
							ch,this,data));
				}
			}
			mSimulator.repaint();
		}
	}

	
	@Override
	public void transferFunction(SimData<Byte>[] input,
			SimData<Byte>[] output) 
	{
		// Output 0 carries the last value set through the spinner or setState, since the node has
		// no inputs.
		output[0] = new SimData<Byte>(mState);	
	}
}
