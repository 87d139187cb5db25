/*
 * Models a converter node with one byte input and eight one-bit outputs. The constructors place
 * the nine connectors on the edges of a box according to an orientation code. transferFunction
 * splits the incoming byte with byteToBitConvertor and writes 1 or 0 into each output. The
 * instance field i is the loop counter in both the constructor and transferFunction.
 */
package be.ac.garvevex.ir.desimulation.bytebased;

import be.ac.garvevex.ir.desimulation.digital.DataProcess;
import be.ac.garvevex.ir.desimulation.digital.SimData;
import be.ac.garvevex.ir.graph.Graph;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Splits a byte input into eight bit outputs.
 *
 */
public class ByteToBit extends DataProcess<Byte> {

	private static final long serialVersionUID = 1L;
	
	/** Aantal ingangen */
	static final int NBRINPUTS = 1;
	/** Aantal uitgangen */
	static final int NBROUTPUTS = 8;
	/** connector type: true for the byte connector */
	static final boolean[] isByteConnector ={true,false,false,false,false,false,false,false,false};
	/** connector size */
	static final int CONNECTORSIZE = 25;
	
	/**
	 * Reused as the loop counter by the constructor and transferFunction.
	 */
	int i;
	int nHeight;

	public ByteToBit(Graph g, int x , int y, int id, 
			int width, int height, int orientation){
		
		super(g, x, y, id, createMixedConnectors(NBRINPUTS, NBROUTPUTS, CONNECTORSIZE, isByteConnector),NBRINPUTS,NBROUTPUTS);
		getConnector(0).setName("In");
		for(i = 1; i <= NBROUTPUTS; i++)
			getConnector(i).setName("Out"+i);

		// Orientation 0: input on the left, outputs down the right edge. 1: input at the bottom,
		// outputs along the top. 2: input at the top, outputs along the bottom. 3: input on the
		// left, outputs up the right edge in reverse order. Any other value skips the switch and
		// keeps the positions from createMixedConnectors.
		switch(orientation){
			case 0:
				getConnector(0).setCoordinates(-width/2,0);
				for (i = 1; i <= NBROUTPUTS; i++) {
					// The outputs split the edge into ninths: with height 180, height/9 is 20, so
					// Out1 to Out8 sit at y = -70, -50, ..., 70.
					getConnector(i).setCoordinates(width/2,-(height/2) + (i*(height/9)));
				}
				break;
			case 1:
				getConnector(0).setCoordinates(0,height/2);
				for (i = 1; i <= NBROUTPUTS; i++) {
					getConnector(i).setCoordinates(-(width/2) + i*(width/9),-(height/2));
				}
				break;
			case 2:
				getConnector(0).setCoordinates(0,-height/2);
				for (i = 1; i <= NBROUTPUTS; i++) {
					getConnector(i).setCoordinates(-(width/2) + i*(width/9), height/2);
				}
				break;
			case 3:
				getConnector(0).setCoordinates(-width/2, 0);
				for (i = 1; i <= NBROUTPUTS; i++) {
					// The same spacing mirrored: with height 180, Out1 is at y = 70 and Out8 at y
					// = -70.
					getConnector(i).setCoordinates(width/2,(height/2)-i*(height/9));
				}
				break;
		}
		setLength(height);
		setWidth(width);
		
	}
	
	
	
	@Override
	protected void initialiseInputStates(){
		for(int i = 0; i < mInputStates.length; i++)
      mInputStates[i] = new SimData<Byte>(Byte.valueOf((byte)0));
	}
	
	/**
	 * ByteToBit
	 * @param g graph
	 * @param x coordinates
	 * @param y coordinates
	 * @param id id
	 * @param width width
	 * @param height height
	 */
	public ByteToBit(Graph g, int x, int y, int id, 
			int width, int height){
		this(g, x, y, id, width, height, 0);
	}
	/**
	 * ByteToBit
	 * @param g graph
	 * @param x coordinates
	 * @param y coordinates
	 * @param id id
	 */
	public ByteToBit(Graph g, int x, int y,int id){
		// The default box is 100 wide and 180 high, in orientation 0.
		this(g, x, y, id, 100,180);
	}
	
	/**
	 * ByteToBit
	 */
	public ByteToBit(){
		this(null,0,0,0);
	}
	
	@Override
	public String getType() {
		String type = "ByteToBit";
		return type;
	}
	
		public static boolean[] byteToBitConvertor(byte Element){
			byte mEl=Element;
			boolean bits[]=null;

			try {
				// Bit 7 goes to index 0 and bit 0 to index 7. A negative byte is sign-extended to
				// int, but each mask tests one of the low eight bits, so -56 (11001000) gives
				// true, true, false, false, true, false, false, false.
				bits=new boolean[]{
						(mEl & 128)>0,
						(mEl & 64)>0,
						(mEl & 32)>0,
						(mEl & 16)>0,
						(mEl & 8)>0,
						(mEl & 4)>0,
						(mEl & 2)>0,
						(mEl & 1)>0};
			}
			catch(ArrayIndexOutOfBoundsException e){System.out.println("Illegale invoer");}
			return bits;
		}
				


	@Override
	public void transferFunction(SimData<Byte>[] input,
			SimData<Byte>[] output) 
	{
		
		byte in = input[0].getValue();
		boolean bits[]=byteToBitConvertor(in);
		// Because of the reversal, output 0 carries the least significant bit: an input of 5 sets
		// outputs 0 and 2 to 1 and the rest to 0.
		for (i = 0; i < bits.length; i++) 
		{ 
			// Output holders are created on first use and updated in place afterwards.
			if (output[bits.length-i-1] == null) {
				output[bits.length-i-1] = new SimData<Byte>((byte)0);
			}
			output[bits.length-i-1] .setValue(bits[i] ? (byte)1 : (byte)0);	//bits.length-i-1: msb goes to the last output
	     }
	}
	

	@Override
	public void draw(Graphics2D g) {
		g.setColor(this.color());
		// The outer rectangle in the node colour and the white one inset by 2 pixels leave a
		// 2-pixel coloured border.
		g.fillRect(mX0 - width()/2,
				   mY0 - height()/2,
				   width(),
				   height());
		g.setColor(Color.white);
		g.fillRect(mX0 - width()/2 + 2,
				   mY0 - height()/2 + 2,
				   width() - 4,
				   height() -4);
		g.setColor(Color.black);
		drawConnectors(g);
		g.drawString("Byte", mX0 - 20, mY0 - 30);
		g.drawString("to", mX0 - 20, mY0 - 10);
		g.drawString("bit", mX0 - 20, mY0 + 10);
		g.drawString("convertor", mX0 - 20, mY0 + 30);
	}
}
