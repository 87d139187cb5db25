package be.ac.garvevex.ir.desimulation.digital;

import be.ac.garvevex.ir.desimulation.ModelEvent;
import be.ac.garvevex.ir.desimulation.Process;
import be.ac.garvevex.ir.graph.Connector;
import be.ac.garvevex.ir.graph.Graph;
import be.ac.garvevex.ir.graph.Link;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * A (pure virtual) typed simulatable object.
 */
public abstract class DataProcess<Type> extends Process {

	private static final long serialVersionUID = 1L;
	
	protected int mNbrInputs, mNbrOutputs;

	protected SimData<Type>[] mInputStates;
	/* the input and output states are set by f. The output states are remembered
	 * so that only changed outputs produce new events. */
	protected SimData<Type>[] mOutputStates;
	
	private float mTimeOfLastEvent = -1;
	
	/**
	 * Delay added to the timestamp of the events this process sends out.
	 */
	public int mDelay = 5; 
	
	public DataProcess(Graph g, int x, int y, int id) {
		this(g,x,y,id,1,1,null);
	}
	
	/**
	 * Defaults to black.
	 */
	public DataProcess(Graph g, int x, int y, int id, int nbrInputs, int nbrOutputs, Type defaultVal) {
		this(g,x,y,id,createConnectors(nbrInputs, nbrOutputs, 25, defaultVal), nbrInputs, nbrOutputs);
	}

	/**
	 * Defaults to black.
	 */
	public DataProcess(Graph g, int x, int y, int id, Vector<Connector> connectors, int nbrInputs, int nbrOutputs) {
		super(g, x, y, id, connectors);
		mNbrInputs = nbrInputs;
		mNbrOutputs = nbrOutputs;		
		mCheckInAndOutput = true; // we assume the check is necessary by default for DataProcesses.
		mInputStates = new SimData[mNbrInputs];
		mOutputStates = new SimData[mNbrOutputs];
		mSz = 30;
		setColor(Color.black);
		initialiseInputStates();
	}
	
	public int nbrInputs() {
		return mNbrInputs;
	}
	
	public int nbrOutputs() {
		return mNbrOutputs;
	}

	/**
	 * Calls superclass and resets the input states.
	 */
	protected void reset() {
		super.reset();
		initialiseInputStates();
	}
	
	/**
	 * Initialise the local and internal state.
	 */
	protected abstract void initialiseInputStates();

	void getInputStates(DataEvent e) {
		int i = 0;
		System.out.print(this.getType() + " (process " + mID + ") input: ");
		for (Connector c: mConnectors) {
			if (!(c instanceof DataConnector)) {
				System.err.println("Connector " + c.getName() + " of DataProcess <" + this + "> is not a DataConnector, as it should be!");
				return;
			}
			DataConnector conn = (DataConnector)c; 
			if (conn.isInput()) {
				if (i == mNbrInputs) {
					System.err.println("Your DataProcess <" + this + "> has more input connectors than indicated by the constructor");
					return;
				}
				mInputStates[i] = conn.getState();
				System.out.println(mInputStates[i]+" ");
				i++;
			}
		}
	}

	public Iterator<ModelEvent>  f(ModelEvent ev) {
		Vector<ModelEvent> outev = new Vector<ModelEvent>();
		/* events older than the last handled one are ignored. */
		if (mTimeOfLastEvent <= ev.timestamp()) {
			/* TODO: replace cast with proper use of ClassCastException */
			DataEvent<SimData<Type>> e = (DataEvent)ev;
			/* TODO: replace text output with proper status message */
			
			System.out.print("["+ev.timestamp()+" - "+e.getState()+"]");

			getInputStates(e);

			SimData[] new_output_states = new SimData[mNbrOutputs];
			
			try {
				transferFunction(mInputStates, new_output_states);
			}
			catch (Exception ex) {
				System.err.println("Transferfunction in "+ this +"("+this.getClass()+ ") "
									+ "error with "+ this +": "+ ex);
				System.err.println("Event: "+ev);
				ex.printStackTrace();
			}
		 
			System.out.print(" => output: ");
			int o = 0;
			for (Connector c: mConnectors)
			{
				DataConnector conn = (DataConnector)c; 
				if (conn.isOutput()) {
					System.out.print(new_output_states[o] + " ");

					if (new_output_states[o] != null && (mOutputStates[o]==null || (mOutputStates[o].getValue() != new_output_states[o].getValue()))) {	
						// TODO: this states comparison may not always work.
					  	mOutputStates[o] = new_output_states[o];
						Iterator<Link> it = conn.getLinkIterator();	
						while (it.hasNext()) {
							Link l  = it.next();
							DataEvent<Type> d_ev = new DataEvent<Type>(e.timestamp() + mDelay, 
													(DataChannel)l, this, new_output_states[o]);
							outev.add(d_ev);		
						}
					}
					o++;
				}
			}
			mTimeOfLastEvent = ev.timestamp();
		
			System.out.println();
		}
		
		return  outev.iterator();
		
	}

	/**
	 * @return the DataProcess's last computed output states.
	 */
	public SimData<Type>[] outputStates() {
		return mOutputStates;
	}
	
	public void setConnectorNames(String[] connectorNames) {
		if ( (mNbrInputs+mNbrOutputs) == connectorNames.length) {
			for ( int i = 0; i < mNbrInputs+mNbrOutputs; i++) 
				getConnector(i).setName(connectorNames[i]);
		}
		else JOptionPane.showMessageDialog(null, "Nr. of names and nr. of connectors do not match");
	}
	
	/**
	 * Should be implemented for all concrete library processes such as NAND, Clock, Counter...<br>
	 * It must implement the type-specific behaviour, i.e. a function that accepts an array of DataStates and 
	 * produces an array of DataStates.
	 * 
	 */
	public abstract void transferFunction(
			SimData<Type>[] input, SimData<Type>[] output);

	/**
	 * Should be implemented for all concrete library-processes.
	 * It must give record that name for naming and storing purposes. 
	 */
	public abstract String getType();
	
	public static Vector<Connector> createMixedConnectors(int x, int y, String[] inputNamesByte, String[] inputNamesBool, String[] outputNamesByte, String[] outputNamesBool) {
		Vector<Connector> connectors = new Vector<Connector>();

		int nbrInputsByte, nbrInputsBool, nbrOutputsByte, nbrOutputsBool;  
		nbrInputsByte = inputNamesByte.length;
		nbrInputsBool = inputNamesBool.length;
		nbrOutputsByte = outputNamesByte.length;
		nbrOutputsBool = outputNamesBool.length;
		
		Connector c;

		for (int i=0; i<nbrInputsByte; i++) {
			c = new DataConnector<Byte>(
				i,
				inputNamesByte[i], 
				x, 
				y, 
				true,
				(byte)0
			);
			connectors.add(c);
		}
		
		for (int i=0; i<nbrInputsBool; i++) {
			c = new DataConnector<Boolean>(
				nbrInputsByte+i,
				inputNamesBool[i], 
				x, 
				y, 
				true,
				false
			);
			connectors.add(c);
		}

		for (int i=0; i<nbrOutputsByte; i++) {
			c = new DataConnector<Byte>(
				nbrInputsByte+nbrInputsBool+i,
				outputNamesByte[i], 
				x, 
				y, 
				false,
				(byte)0
			);
			connectors.add(c);
		}

		for (int i=0; i<nbrOutputsBool; i++) {
			c = new DataConnector<Boolean>(
				nbrInputsByte+nbrInputsBool+nbrOutputsByte+i,
				outputNamesBool[i], 
				x, 
				y, 
				false,
				false
			);
			connectors.add(c);
		}

	
		
		return connectors;
	}
	
	/**
	 * Creates nbrInputs input connectors and nbrOutputs output connectors, all holding initVal.
	 * @param nbrInputs number of input connectors
	 * @param nbrOutputs number of output connectors
	 * @param size half the width of the process
	 * @param initVal initial value of every connector
	 * @return the created connectors, inputs first
	 */
	static <DataType> Vector<Connector> createConnectors(
			int nbrInputs, 
			int nbrOutputs,
			int size, 
			DataType initVal) {

		Vector<Connector> v = new Vector<Connector>();
		
		for (int i=0; i<nbrInputs; i++) {
			int first_y = -size +(size/nbrInputs);
			Connector c;
			if ( nbrInputs == 1 ) c = new DataConnector<DataType>(
					i,
					"In", 
					-size-1, 
					0,
					true,
					initVal
			);
			else c = new DataConnector<DataType>(
					i,
					"In"+(i+1),
					-size-1,
	                first_y + size*i/(nbrInputs-1),
					true,
					initVal
			);
			v.add(c);
		}
		for (int i=0; i<nbrOutputs; i++) {
			int first_y = -size +(size/nbrOutputs);
			Connector c;
			if ( nbrOutputs == 1 ) c = new DataConnector<DataType>(
					nbrInputs+i,
					"Out", 
					size-1, 
					0,
					false,
					initVal
			);
			else c = new DataConnector<DataType>(
					nbrInputs+i,
					"Out"+(i+1),
					size-1,
					first_y + size*i/(nbrOutputs-1),
					false,
					initVal
			);
			v.add(c);
		}
		
		return v;
	}
	
	public static Vector<Connector> createMixedConnectors(int nbrInputs,
			int nbrOutputs, int size, boolean[] isByteConnector) {
		Vector<Connector> v = new Vector<Connector>();

		Connector c;
		for (int i = 0; i < nbrInputs; i++) {
			int first_y = -size + (size / nbrInputs);
			if (nbrInputs == 1) {
				if (isByteConnector[i])
					c = new DataConnector<Byte>(i, "In", -size - 1, 0, true,
							(byte) 0);
				else
					c = new DataConnector<Boolean>(i, "In", -size - 1, 0, true,
							false);
			} else {
				if (isByteConnector[i])
					c = new DataConnector<Byte>(i, "In" + (i + 1), -size - 1,
							first_y + size * i / (nbrInputs - 1), true,
							(byte) 0);
				else
					c = new DataConnector<Boolean>(i, "In" + (i + 1), -size - 1,
							first_y + size * i / (nbrInputs - 1), true,
							false);
			}
			v.add(c);
		}
		for (int i = 0; i < nbrOutputs; i++) {
			int first_y = -size + (size / nbrOutputs);
			if (nbrOutputs == 1) {
				if (isByteConnector[i + nbrInputs])
					c = new DataConnector<Byte>(nbrInputs + i, "Out", size - 1,
							0, false, (byte) 0);
				else
					c = new DataConnector<Boolean>(nbrInputs + i, "Out", size
							- 1, 0, false, false);
			} else {
				if (isByteConnector[i + nbrInputs])
					c = new DataConnector<Byte>(nbrInputs + i, "Out" + (i + 1),
							size - 1, first_y + size * i
									/ (nbrOutputs - 1), false, (byte) 0);
				else
					c = new DataConnector<Boolean>(nbrInputs + i, "Out"
							+ (i + 1), size - 1, first_y + size * i
							/ (nbrOutputs - 1), false, false);
			}
			v.add(c);
		}

		return v;
	}
}
